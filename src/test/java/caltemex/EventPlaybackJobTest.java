package caltemex;

import static caltemex.PlayerFixture.awaitMessage;
import static caltemex.PlayerFixture.awaitWindow;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import parser.EventListParser;

/** The event list pages through the DVR's events and plays back from the selected one. */
public class EventPlaybackJobTest {
    private PlayerFixture fixture;

    @Test
    public void selectedEventIsPlayedBack() throws Exception {
        // 25 events on the DVR.
        fixture = new PlayerFixture("--events", "25").live();
        fixture.click("searchLabel");
        EventListFrame list = awaitWindow(EventListFrame.class);
        JButton next = field(list, "m_nextButton"), play = field(list, "m_playButton");
        JTable table = field(list, "m_tableAllEvents");
        SwingUtilities.invokeAndWait(next::doClick);
        fixture.awaitRequest("/event.get?NEXT&THREAD_ID=");
        // After one Next the first row is event 11, so the first page ended at 10. The leading
        // space is part of the cell text.
        assertEquals(" 11", table.getValueAt(0, 0));

        // Play with no row selected only warns.
        SwingUtilities.invokeAndWait(play::doClick);
        awaitMessage("Warning", "None of Event is selected");

        SwingUtilities.invokeAndWait(() -> {
            // The third row, whose event's timestamp must be sent as StartTime.
            table.setRowSelectionInterval(2, 2);
            play.doClick();
        });
        EventListParser events = field(list, "m_events");
        // The trailing & matches the timestamp whole, not as the prefix of a longer number.
        fixture.awaitRequest("/Playback.set?START&StartTime=" + events.events[2].timestamp + "&");
    }

    @Test
    public void noEventsShowsFailed() throws Exception {
        // With no events, Search shows Failed instead of the list.
        fixture = new PlayerFixture("--events", "0").live();
        fixture.click("searchLabel");
        awaitMessage("Failed", "No event video for playback.");
    }

    @After
    public void close() {
        fixture.close();
    }
}
