package caltemex;

import static caltemex.PlayerFixture.awaitMessage;
import static caltemex.PlayerFixture.awaitWindow;
import static caltemex.PlayerFixture.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import parser.Bookmark;

/** The typed address opens the VideoPlayer window, which reads the camera titles; a refusing device shows why. */
public class ConnectJobTest {
    private PlayerFixture fixture;

    private void type(String address) throws Exception {
        // The frame is built and driven on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            AddressInputFrame input = new AddressInputFrame();
            input.setVisible(true);
            JTextField field = field(input, "addressField");
            field.setText(address);
            // Fires the field's action as Enter would.
            field.postActionEvent();
        });
    }

    @Test
    public void fourChannelsLeaveOnlyTheTwoByTwoModeAndFourCameras() throws Exception {
        fixture = new PlayerFixture("--channels", "4");
        type("127.0.0.1:" + fixture.dvr.port());
        VideoPlayerWindow window = awaitWindow(VideoPlayerWindow.class);
        fixture.awaitRequest("/info.get?CAMERA_TITLE");
        // Waiting for the login window orders the layout checks after the titles were read.
        awaitWindow(LoginFrame.class); // the titles are in, login has begun
        JPanel modes = field(window, "modeIconPanel");
        // With 4 channels only the 2x2 mode label is left.
        assertArrayEquals(new Object[] {field(window, "mode2x2Label")}, modes.getComponents());
        JPanel columnA = field(window, "cameraColumnA"), columnB = field(window, "cameraColumnB");
        // Column A holds the odd cameras and column B the even ones.
        assertArrayEquals(new Object[] {field(window, "cameraLabel1"), field(window, "cameraLabel3")}, columnA.getComponents());
        assertArrayEquals(new Object[] {field(window, "cameraLabel2"), field(window, "cameraLabel4")}, columnB.getComponents());
        VideoArea screen = field(window, "videoScreen");
        assertArrayEquals(new String[] {"CAM1", "CAM2", "CAM3", "CAM4"}, (String[]) field(screen, "m_areaTitles"));
    }

    @Test
    public void unreachableAddressShowsConnectionFailed() throws Exception {
        fixture = new PlayerFixture();
        int closed;
        // Port 0 takes a free port. Closing the socket when the try ends leaves a port with no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        type("127.0.0.1:" + closed);
        String failed = "HTTP connection failed. Please check the address and port of the target device.";
        awaitMessage(failed, failed);
    }

    @Test
    public void refusedStreamOfAnotherDeviceTypeFreesTheNextStart() throws Exception {
        fixture = new PlayerFixture(); // it answers "/" with 404
        SwingUtilities.invokeAndWait(() -> fixture.window = new VideoPlayerWindow());
        // A default bookmark's serialized form with DEVICE_TYPE changed from [0] to [2].
        Bookmark jpeg = new Bookmark(new Bookmark().getSerialized().replace("DEVICE_TYPE=[0]", "DEVICE_TYPE=[2]"));
        jpeg.setAddress("127.0.0.1");
        jpeg.setPort(fixture.dvr.port());
        fixture.window.playerControl.start(jpeg, null);
        awaitMessage("Error", "Error occurs while opening video stream.");
        // A daemon thread, so a start that never returns cannot keep the JVM running. After 5 s
        // the thread must have ended.
        Thread next = new Thread(() -> fixture.window.playerControl.start(jpeg, null));
        next.setDaemon(true);
        next.start();
        next.join(5000);
        assertFalse("the next start waits", next.isAlive());
    }

    @After
    public void close() {
        fixture.close();
    }
}
