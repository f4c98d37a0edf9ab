package caltemex;

import static caltemex.PlayerFixture.await;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertFalse;

import java.awt.Component;

import org.junit.After;
import org.junit.Test;

/** The Live label stops playback, hides the play-mode panel and live frames return. */
public class BackToLiveJobTest {
    private PlayerFixture fixture;

    @Test
    public void liveLabelReturnsToLive() throws Exception {
        fixture = new PlayerFixture().live();
        long start = fixture.playFromSlider(175);
        // Playback must have reached the slider time, within 30 s, before Live can be tested as
        // leaving it.
        await(() -> Math.abs(fixture.shownTime() - start) < 30);

        fixture.click("liveLabel");
        fixture.awaitRequest("/Playback.set?STOP&THREAD_ID=");
        assertFalse(((Component) field(fixture.window, "playModePanel")).isVisible());
        // Local seconds, the same scale shownTime() uses.
        long now = utility.TimeZoneUtils.dateToLocalMillis(new java.util.Date()) / 1000;
        await(() -> Math.abs(fixture.shownTime() - now) < 30);
    }

    @After
    public void close() {
        fixture.close();
    }
}
