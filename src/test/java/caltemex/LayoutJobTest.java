package caltemex;

import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Mode labels page through the channels and ask for them, camera labels and double-clicks show one. */
public class LayoutJobTest {
    private PlayerFixture fixture;

    @Test
    public void modesCamerasAndDoubleClickChangeTheAreas() throws Exception {
        fixture = new PlayerFixture("--channels", "16").live();
        VideoArea screen = field(fixture.window, "videoScreen");
        fixture.click("mode2x2Label");
        // The first 2x2 click shows channels 1-4, the second pages on to 5-8.
        fixture.awaitRequest("/showch.set?ch1=1&ch2=1&ch3=1&ch4=1&THREAD_ID=");
        fixture.click("mode2x2Label");
        fixture.awaitRequest("/showch.set?ch5=1&ch6=1&ch7=1&ch8=1&THREAD_ID=");
        assertEquals(5, screen.getFirstAreaNumber());
        fixture.click("mode3x3Label");
        fixture.awaitRequest("/showch.set?ch1=1&ch2=1&ch3=1&ch4=1&ch5=1&ch6=1&ch7=1&ch8=1&ch9=1&THREAD_ID=");
        fixture.click("mode3x3Label");
        // The second 3x3 page starts at 8, not 10: pages end with the last channel, so 8-16 fill
        // the nine areas.
        fixture.awaitRequest("/showch.set?ch8=1&");
        // the bottom left area of the page of cameras 8-16
        int x = screen.getInnerOrigin().width + screen.getInnerWidth() / 6;
        int y = screen.getInnerOrigin().height + screen.getInnerHeight() * 5 / 6;
        // Two single clicks at one point. On the page 8-16, rows 8-10, 11-13 and 14-16, the bottom
        // left area is 14.
        PlayerFixture.click(screen, x, y);
        PlayerFixture.click(screen, x, y);
        assertEquals(14, screen.getFirstAreaNumber());
        SwingUtilities.invokeAndWait(() -> {
            // Three scale changes bring the view back to area 1.
            for (int i = 0; i < 3; i++)
                screen.changeScale(1);
        });
        assertEquals(1, screen.getFirstAreaNumber());

        fixture.click("cameraLabel10");
        assertEquals(10, screen.getFirstAreaNumber());
        assertEquals(11, screen.getLastAreaNumber());
        PlayerFixture.click(screen, screen.getWidth() / 2, screen.getHeight() / 2);
        PlayerFixture.click(screen, screen.getWidth() / 2, screen.getHeight() / 2);
        assertEquals(11, screen.getFirstAreaNumber());
    }

    @Test
    public void modesAskForNoChannelBeyondTheDevice() throws Exception {
        fixture = new PlayerFixture("--channels", "12").live();
        fixture.click("mode4x4Label");
        // 4x4 with 12 channels asks for ch1-ch12 only, not 16.
        fixture.awaitRequest("/showch.set?ch1=1&ch2=1&ch3=1&ch4=1&ch5=1&ch6=1&ch7=1&ch8=1&ch9=1&ch10=1&ch11=1&ch12=1&THREAD_ID=");
    }

    @Test
    public void nineCamerasPageWithinTheirAreas() throws Exception {
        fixture = new PlayerFixture("--channels", "9").live();
        VideoArea screen = field(fixture.window, "videoScreen");
        fixture.click("mode3x3Label");
        assertEquals(1, screen.getFirstAreaNumber());
        // With 9 channels, 2x2 pages go 1-4, then 5-8, then 6-9.
        for (int i = 0; i < 3; i++)
            fixture.click("mode2x2Label");
        // the last page ends with the last area: cameras 6-9
        fixture.awaitRequest("/showch.set?ch6=1&ch7=1&ch8=1&ch9=1&THREAD_ID=");
        // A fourth click wraps back to the first page.
        fixture.click("mode2x2Label");
        assertEquals(1, screen.getFirstAreaNumber());
    }

    @After
    public void close() {
        fixture.close();
    }
}
