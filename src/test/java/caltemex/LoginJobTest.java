package caltemex;

import static caltemex.PlayerFixture.awaitMessage;
import static caltemex.PlayerFixture.awaitWindow;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** A refused Digest login opens the Login window, and its credentials log in; a third refusal ends it. */
public class LoginJobTest {
    private final PlayerFixture fixture;

    public LoginJobTest() throws Exception {
        // The DVR takes only "secret", so open("admin") is refused and the login window opens.
        fixture = new PlayerFixture("--password", "secret");
    }

    /** Answers the Login window with admin and this password. */
    private static void answerLogin(String secret) throws Exception {
        LoginFrame login = awaitWindow(LoginFrame.class);
        JTextField user = field(login, "m_userNameField"), password = field(login, "m_passwordField");
        JButton ok = field(login, "m_submitButton");
        SwingUtilities.invokeAndWait(() -> {
            user.setText("admin");
            password.setText(secret);
            ok.doClick();
        });
    }

    @Test
    public void wrongPasswordAsksAndTheRightOneLogsIn() throws Exception {
        fixture.open("admin");
        answerLogin("secret");
        String video = fixture.awaitRequest("/video.vdo");
        String session = fixture.awaitRequest("/bandwidth.set?HIGH&THREAD_ID=");
        // The bandwidth request and the video stream carry the same THREAD_ID, so they belong to
        // one session.
        assertEquals(session.substring(session.indexOf("THREAD_ID=")), video.substring(video.indexOf("THREAD_ID=")));
    }

    @Test
    public void threeRefusedLoginsEndInTheErrorMessage() throws Exception {
        fixture.open("admin");
        // The refusal of open("admin") and these two wrong answers make three refusals.
        answerLogin("wrong");
        answerLogin("wrong");
        String refused = "HTTP authentication error. Please check the login account and password.";
        awaitMessage(refused, refused);
        // Once the login has ended, no video stream may have been asked for.
        assertFalse(fixture.dvr.requests.toString().contains("/video.vdo"));
    }

    @After
    public void close() {
        fixture.close();
    }
}
