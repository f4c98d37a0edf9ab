package caltemex;

import static caltemex.PlayerFixture.await;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Every channel's frames are drawn in its area, with its title and the frame's time. */
public class LiveViewJobTest {
    private final PlayerFixture fixture;

    public LiveViewJobTest() throws Exception {
        fixture = new PlayerFixture("--channels", "4");
    }

    @Test
    public void eachAreaPaintsItsChannelsFrame() throws Exception {
        fixture.live();
        VideoArea screen = field(fixture.window, "videoScreen");
        // An area holds the logo image until its first frame arrives. The identity checks wait
        // until all four are replaced.
        BufferedImage[] shown = field(screen, "m_scaledAreaImages");
        Object logo = field(screen, "m_scaledLogoImage");
        await(() -> shown[0] != logo && shown[1] != logo && shown[2] != logo && shown[3] != logo);

        // Painting into an off-screen image lets the pixels be read back.
        BufferedImage painted = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> screen.paint(painted.getGraphics()));
        Dimension[] at = field(screen, "m_areaPositions");
        Date[] times = field(screen, "m_areaTimestamps");
        for (int channel = 0; channel < 4; channel++) {
            // the stand-in paints each channel a flat colour of its own, with text on the left
            Color expected = Color.getHSBColor(channel / 4f, 0.7f, 0.7f);
            // The sample point, at nine tenths of the width and half the height, stays clear of
            // the text. For a 320 wide area that is x = 288.
            Color seen = new Color(painted.getRGB(at[channel].width + shown[channel].getWidth() * 9 / 10,
                    at[channel].height + shown[channel].getHeight() / 2));
            // The summed difference of the three colour parts must stay under 40, which allows
            // small colour shifts.
            assertTrue("channel " + (channel + 1) + ": " + seen, Math.abs(seen.getRed() - expected.getRed())
                    + Math.abs(seen.getGreen() - expected.getGreen()) + Math.abs(seen.getBlue() - expected.getBlue()) < 40);
            // Each frame's time must lie within a minute of now.
            assertTrue(Math.abs(times[channel].getTime() - System.currentTimeMillis()) < 60000);
        }
        assertArrayEquals(new String[] {"CAM1", "CAM2", "CAM3", "CAM4"}, (String[]) field(screen, "m_areaTitles"));
    }

    @After
    public void close() {
        fixture.close();
    }
}
