package caltemex;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import parser.Bookmark;
import standin.StandInDvr;
import utility.TimeZoneUtils;

/** The stand-in DVR and a VideoPlayerWindow started on it as AddressInputFrame starts one. */
final class PlayerFixture {
    final StandInDvr dvr;
    VideoPlayerWindow window;

    PlayerFixture(String... dvrArgs) throws Exception {
        dvr = StandInDvr.start(dvrArgs);
    }

    /** Opens the player on the DVR as user admin with this password. */
    PlayerFixture open(String password) throws Exception {
        Bookmark mark = new Bookmark();
        mark.setAddress("127.0.0.1");
        mark.setPort(dvr.port());
        mark.setUsername("admin");
        mark.setPassword(password);
        // The window is built on the event thread. The session is started from the test thread.
        SwingUtilities.invokeAndWait(() -> window = new VideoPlayerWindow());
        window.startSession(mark);
        return this;
    }

    /** Opens the player logged in, once the video stream is asked for. */
    PlayerFixture live() throws Exception {
        open("admin").awaitRequest("/video.vdo");
        return this;
    }

    /** Waits for a request line holding part, and returns it. */
    String awaitRequest(String part) throws InterruptedException {
        // 200 rounds of 50 ms, about 10 s.
        for (int i = 0; i < 200; i++) {
            // Scans a copy, as the DVR's threads add requests while this loop runs.
            for (String line : new ArrayList<>(dvr.requests))
                if (line.contains(part))
                    return line;
            Thread.sleep(50);
        }
        fail("the DVR was not asked for " + part + ": " + dvr.requests);
        // Never reached, since fail throws.
        return null;
    }

    /** Waits for a shown window of type. */
    static <T extends Window> T awaitWindow(Class<T> type) throws InterruptedException {
        return type.cast(await(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return w;
            return null;
        }));
    }

    /** Waits for a shown message window titled title that says text. */
    static void awaitMessage(String title, String text) throws InterruptedException {
        await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof MessageFrame && w.isShowing() && title.equals(((MessageFrame) w).getTitle())
                        && text.equals(((JTextArea) field(w, "messageArea")).getText()))
                    return w;
            return null;
        });
    }

    /**
     * Null and Boolean.FALSE mean "not yet", and anything else is returned, so boolean probes and
     * finders share one loop of 200 × 50 ms.
     */
    static Object await(java.util.function.Supplier<Object> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Object found = probe.get();
            if (found != null && !Boolean.FALSE.equals(found))
                return found;
            Thread.sleep(50);
        }
        fail("waited in vain");
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Unchecked: a wrong T fails with ClassCastException at the caller's assignment.
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the player's component named by its field, as a mouse would. */
    void click(String name) throws Exception {
        // The point 5,5 lies inside the component.
        click((Component) field(window, name), 5, 5);
    }

    static void click(Component c, int x, int y) throws Exception {
        // Events sent before the component shows would not reach a shown component.
        await(c::isShowing);
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
                new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false)));
    }

    /** Presses the Playback window's slider at x and plays back from there; returns that time. */
    long playFromSlider(int x) throws Exception {
        click("playLabel");
        PlaybackFrame playback = awaitWindow(PlaybackFrame.class);
        JSlider slider = field(playback, "timeSlider");
        JButton ok = field(playback, "okButton");
        // Pressing at x moves the slider. The time it selects is read once this has run on the
        // event thread.
        SwingUtilities.invokeAndWait(() -> slider.dispatchEvent(
                new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 5, 1, false)));
        long time = field(playback, "currentTime");
        SwingUtilities.invokeAndWait(ok::doClick);
        // The trailing & matches the whole time, not a prefix.
        awaitRequest("/Playback.set?START&StartTime=" + time + "&");
        return time;
    }

    /** The time of the frame the player's first area shows, in the DVR's seconds. */
    long shownTime() {
        Date[] times = field(field(window, "videoScreen"), "m_areaTimestamps");
        // Local milliseconds divided by 1000 give the DVR's seconds.
        return TimeZoneUtils.dateToLocalMillis(times[0]) / 1000;
    }

    void close() {
        // Turned off before the windows are disposed, since closing the player otherwise ends the
        // program.
        if (window != null)
            window.playerControl.setExitWhenDone(false);
        for (Window w : Window.getWindows())
            w.dispose();
        dvr.stop();
        // let the playback end, so that the error it ends with does not reach the next test
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals(PlaybackController.class.getName()) && e.getMethodName().equals("run"))
                    try {
                        // Waits up to 10 s for each thread running PlaybackController.run. An
                        // interrupt ends the waiting.
                        t.join(10000);
                    } catch (InterruptedException stop) {
                        return;
                    }
    }
}
