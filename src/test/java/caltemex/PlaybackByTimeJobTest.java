package caltemex;

import static caltemex.PlayerFixture.await;
import static caltemex.PlayerFixture.awaitMessage;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;


import org.junit.After;
import org.junit.Test;

import GUI.DateComboBox;
import GUI.TimePicker;
import utility.TimeZoneUtils;

/** Job 5: the Playback window plays back from the time chosen on its slider, date box and time picker. */
public class PlaybackByTimeJobTest {
    private PlayerFixture fixture;

    @Test
    public void sliderTimeIsPlayedBack() throws Exception {
        fixture = new PlayerFixture("--range", "86400").live();
        long time = fixture.playFromSlider(175);
        PlaybackFrame window = fixture.window.playbackTask;
        long start = field(window, "startTime"), end = field(window, "endTime");
        assertEquals(86400, end - start);
        assertTrue(time > start + 3600 && time < end - 3600);
        DateComboBox day = field(window, "timeDisplay");
        TimePicker clock = field(window, "offsetInput");
        assertEquals(time, TimeZoneUtils.dateToUtcMillis(day.getDayStart()) / 1000 + clock.getSecondsOfDay());

        await(() -> ((Component) field(fixture.window, "playModePanel")).isVisible());
        await(() -> Math.abs(fixture.shownTime() - time) < 30);
    }

    @Test
    public void emptyRecordedRangeIsRefused() throws Exception {
        fixture = new PlayerFixture("--range", "0").live();
        fixture.click("playLabel");
        awaitMessage("Error", "Wrong Playback Time records");
    }

    @After
    public void close() {
        fixture.close();
    }
}
