package caltemex;

import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Closing the VideoPlayer window stops the stream, logs out and ends the program. */
public class ExitJobTest {
    private final PlayerFixture fixture;

    public ExitJobTest() throws Exception {
        // JUnit makes a new instance for each test, so each test gets its own DVR.
        fixture = new PlayerFixture();
    }

    /** The program, in a process of its own: connects to the address in args[0] and closes the window once live. */
    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            AddressInputFrame input = new AddressInputFrame();
            JTextField address = field(input, "addressField");
            address.setText(args[0]);
            address.postActionEvent();
        });
        // Up to 300 rounds of 100 ms, about 30 s. After that main returns without closing
        // anything.
        for (int i = 0; i < 300; i++) {
            // Each pass answers any shown login window with admin/admin.
            for (Window w : Window.getWindows())
                if (w instanceof LoginFrame && w.isShowing())
                    SwingUtilities.invokeAndWait(() -> {
                        ((JTextField) field(w, "m_userNameField")).setText("admin");
                        ((JTextField) field(w, "m_passwordField")).setText("admin");
                        ((JButton) field(w, "m_submitButton")).doClick();
                    });
                else if (w instanceof VideoPlayerWindow && ((VideoPlayerWindow) w).loginStage == 3) {
                    Thread.sleep(1000);
                    SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
                    return;
                }
            Thread.sleep(100);
        }
    }

    @Test
    public void closingTheWindowLogsOutAndEnds() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The same JVM and class path. The export opens the motif look-and-feel package, which
        // java.desktop does not export, to class-path code.
        Process program = new ProcessBuilder(java, "--add-exports", "java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), ExitJobTest.class.getName(), "127.0.0.1:" + fixture.dvr.port())
                .inheritIO().start();
        // waitFor gives false if the child still runs after 60 s.
        assertTrue("the program did not end", program.waitFor(60, TimeUnit.SECONDS));
        // 0 means the program ended normally.
        assertEquals(0, program.exitValue());
        // The logout must carry the THREAD_ID of the video session: the substring from
        // "THREAD_ID=" to the end of the line.
        String session = fixture.awaitRequest("/video.vdo");
        fixture.awaitRequest("/Forcekick.set?ITSELF&" + session.substring(session.indexOf("THREAD_ID=")));
    }

    @After
    public void close() {
        fixture.close();
    }
}
