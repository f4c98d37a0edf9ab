package caltemex;

import static caltemex.PlayerFixture.await;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** Rewind, pause, resume and forward are sent to the DVR and the frames' times follow. */
public class PlaybackControlsJobTest {
    private PlayerFixture fixture;

    @Test
    public void controlsDriveThePlaybackTime() throws Exception {
        fixture = new PlayerFixture().live();
        long start = fixture.playFromSlider(175);
        await(() -> Math.abs(fixture.shownTime() - start) < 30);

        fixture.click("pauseLabel");
        fixture.awaitRequest("/Playback.set?PAUSE&THREAD_ID=");
        // While paused, the label shows the play icon.
        assertSame(fixture.window.playUpIcon, ((JLabel) field(fixture.window, "pauseLabel")).getIcon());
        // A second lets frames already sent arrive. After that the time must not move for 2 s.
        Thread.sleep(1000);
        long paused = fixture.shownTime();
        Thread.sleep(2000);
        assertEquals(paused, fixture.shownTime());

        fixture.click("pauseLabel");
        fixture.awaitRequest("/Playback.set?RESUME&THREAD_ID=");
        fixture.click("forwardLabel");
        fixture.awaitRequest("/Playback.set?FastForward&THREAD_ID=");
        // Fast forward must move more than 6 s past the paused time.
        await(() -> fixture.shownTime() > paused + 6);

        fixture.click("backwardLabel");
        fixture.awaitRequest("/Playback.set?FastBackward&THREAD_ID=");
        long back = fixture.shownTime();
        // Fast backward must go more than 6 s below the time seen when it was pressed.
        await(() -> fixture.shownTime() < back - 6);
        assertTrue(fixture.window.playerControl.isPaused() == false);
    }

    @After
    public void close() {
        fixture.close();
    }
}
