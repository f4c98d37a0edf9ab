package caltemex;

import static caltemex.PlayerFixture.await;
import static caltemex.PlayerFixture.awaitWindow;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The Menu label opens the Setup window, which Confirm and Cancel close. */
public class SetupJobTest {
    private PlayerFixture fixture;

    @Test
    public void menuOpensSetupAndItsButtonsCloseIt() throws Exception {
        fixture = new PlayerFixture().live();
        // Each button gets its own pass, so the Menu label has to open a fresh Setup window after
        // the previous one has closed.
        for (String button : new String[] {"confirmButton", "cancelButton"}) {
            fixture.click("menuLabel");
            SetupFrame setup = awaitWindow(SetupFrame.class);
            JTabbedPane tabs = field(setup, "tabs");
            assertEquals("SystemSetup", tabs.getTitleAt(0));
            assertEquals("CameraSetup", tabs.getTitleAt(1));
            JButton close = field(setup, button);
            // The click runs on the event dispatch thread, as Swing requires, and invokeAndWait
            // returns only after it has run.
            SwingUtilities.invokeAndWait(close::doClick);
            await(() -> !setup.isShowing());
        }
    }

    @After
    public void close() {
        fixture.close();
    }
}
