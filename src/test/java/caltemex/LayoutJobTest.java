package caltemex;

import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 4: mode labels page through the channels and ask for them, camera labels and double-clicks show one. */
public class LayoutJobTest {
    private final PlayerFixture fixture;

    public LayoutJobTest() throws Exception {
        fixture = new PlayerFixture("--channels", "16");
    }

    @Test
    public void modesCamerasAndDoubleClickChangeTheAreas() throws Exception {
        fixture.live();
        VideoArea screen = field(fixture.window, "videoScreen");
        fixture.click("mode2x2Label");
        fixture.awaitRequest("/showch.set?ch1=1&ch2=1&ch3=1&ch4=1&THREAD_ID=");
        fixture.click("mode2x2Label");
        fixture.awaitRequest("/showch.set?ch5=1&ch6=1&ch7=1&ch8=1&THREAD_ID=");
        assertEquals(5, screen.getFirstAreaNumber());
        fixture.click("mode3x3Label");
        fixture.awaitRequest("/showch.set?ch1=1&ch2=1&ch3=1&ch4=1&ch5=1&ch6=1&ch7=1&ch8=1&ch9=1&THREAD_ID=");

        fixture.click("cameraLabel10");
        assertEquals(10, screen.getFirstAreaNumber());
        assertEquals(10, screen.getLastAreaNumber());
        PlayerFixture.click(screen, screen.getWidth() / 2, screen.getHeight() / 2);
        PlayerFixture.click(screen, screen.getWidth() / 2, screen.getHeight() / 2);
        assertEquals(11, screen.getFirstAreaNumber());
    }

    @Test
    public void modesAskForNoChannelBeyondTheDevice() throws Exception {
        PlayerFixture nine = new PlayerFixture("--channels", "9");
        try {
            nine.live();
            nine.click("mode4x4Label");
            nine.awaitRequest("/showch.set?ch1=1&ch2=1&ch3=1&ch4=1&ch5=1&ch6=1&ch7=1&ch8=1&ch9=1&THREAD_ID=");
        } finally {
            nine.close();
        }
    }

    @After
    public void close() {
        fixture.close();
    }
}
