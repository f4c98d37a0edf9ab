package caltemex;

import static caltemex.PlayerFixture.await;
import static caltemex.PlayerFixture.awaitMessage;
import static caltemex.PlayerFixture.awaitWindow;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import GUI.DateComboBox;
import GUI.TimePicker;
import utility.TimeZoneUtils;

/** The Playback window plays back from the time chosen on its slider, date box and time picker. */
public class PlaybackByTimeJobTest {
    private PlayerFixture fixture;

    @Test
    public void sliderTimeIsPlayedBack() throws Exception {
        // 86400 s, one day of recordings.
        fixture = new PlayerFixture("--range", "86400").live();
        long time = fixture.playFromSlider(175);
        PlaybackFrame window = fixture.window.playbackFrame;
        long start = field(window, "startTime"), end = field(window, "endTime");
        assertEquals(86400, end - start);
        // The slider time lies more than an hour inside both ends.
        assertTrue(time > start + 3600 && time < end - 3600);
        DateComboBox day = field(window, "dateInput");
        TimePicker clock = field(window, "offsetInput");
        // Day start in local seconds plus the picker's seconds of the day must give the slider
        // time, e.g. 1000000 + 45000 = 1045000.
        assertEquals(time, TimeZoneUtils.dateToLocalMillis(day.getDayStart()) / 1000 + clock.getSecondsOfDay());

        await(() -> ((Component) field(fixture.window, "playModePanel")).isVisible());
        await(() -> Math.abs(fixture.shownTime() - time) < 30);
    }

    @Test
    public void secondThreeByThreePagePlaysFromItsTopLeftArea() throws Exception {
        fixture = new PlayerFixture("--channels", "16").live();
        fixture.click("mode3x3Label");
        fixture.click("mode3x3Label");
        // On 16 channels the second 3x3 page starts at channel 8.
        fixture.awaitRequest("/showch.set?ch8=1&");
        fixture.playFromSlider(175);
        // Playback asks for the same page, from ch8.
        fixture.awaitRequest("/showpbch.set?ch8=1&");
        await(() -> ((Component) field(fixture.window, "playModePanel")).isVisible());
        VideoArea screen = field(fixture.window, "videoScreen");
        Dimension[] positions = field(screen, "m_areaPositions");
        // Area 8, index 7, sits at the inner origin, the top left.
        assertEquals(screen.getInnerOrigin(), positions[7]);
    }

    @Test
    public void nineChannelsRefuseFourByFourAndStillPlay() throws Exception {
        fixture = new PlayerFixture("--channels", "9").live();
        // 9 channels refuse 4x4, and playback must still start.
        fixture.click("mode4x4Label");
        fixture.playFromSlider(175);
        await(() -> ((Component) field(fixture.window, "playModePanel")).isVisible());
    }

    @Test
    public void emptyRecordedRangeIsRefused() throws Exception {
        // A range of 0 s leaves no recorded time.
        fixture = new PlayerFixture("--range", "0").live();
        fixture.click("playLabel");
        awaitMessage("Error", "Wrong Playback Time records");
    }

    @Test
    public void calendarMarksTheRecordedDaysUnderTheirWeekdays() throws Exception {
        fixture = new PlayerFixture().live();
        fixture.click("playLabel");
        DateComboBox day = field(awaitWindow(PlaybackFrame.class), "dateInput");
        Locale locale = Locale.getDefault();
        // Set before the popup is built and restored in finally, so other tests keep the default
        // locale.
        Locale.setDefault(Locale.FRANCE); // weeks start on Monday
        try {
            // recordings from 2025-02-20 to 2025-03-03; 2025-03-01 is a Saturday
            SwingUtilities.invokeAndWait(() -> {
                day.setRange(new GregorianCalendar(2025, Calendar.FEBRUARY, 20).getTime(),
                        new GregorianCalendar(2025, Calendar.MARCH, 3, 12, 0).getTime(),
                        new GregorianCalendar(2025, Calendar.MARCH, 1).getTime());
                day.setPopupVisible(true);
            });
        } finally {
            Locale.setDefault(locale);
        }
        // Once shown, the popup is the first element of the selected menu path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        Component[] days = ((Container) ((BorderLayout) popup.getLayout()).getLayoutComponent(BorderLayout.CENTER)).getComponents();
        assertEquals("Mon", ((JLabel) days[0]).getText());
        // Seven weekday headers come first. A 1st on a Saturday follows five empty cells, Monday
        // to Friday, and the 20th is 19 cells later.
        JLabel first = (JLabel) days[7 + 5], twentieth = (JLabel) days[7 + 5 + 19];
        assertEquals("1", first.getText());
        // Days inside the recorded range are red. The 20th of this month lies after the range
        // ends.
        assertEquals(Color.RED, first.getForeground());
        assertNotEquals(Color.RED, twentieth.getForeground());
    }

    @After
    public void close() {
        fixture.close();
    }
}
