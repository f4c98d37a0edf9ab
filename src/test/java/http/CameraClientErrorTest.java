package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import parser.Bookmark;
import standin.StandInDvr;
import status.ErrorCodes;

// The error codes CameraClient maps from the DVR's answers, each against a tiny server.
public class CameraClientErrorTest {
	private static final String LOGIN_BODY = "ID=[4711]MODEL_ID=[8]BRAND_ID=[1]CHANNELS=[4]TOTAL_PPS=[120]";
	private HttpServer server;
	private StandInDvr dvr;

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
		if (dvr != null)
			dvr.stop();
	}

	private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
		byte[] b = body.getBytes();
		// A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
		// any length.
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	// A server on a free port of 127.0.0.1; a bookmark pointing at it.
	private Bookmark serve(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, which is read back once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return bookmark(server.getAddress().getPort());
	}

	private static Bookmark bookmark(int port) {
		Bookmark mark = new Bookmark();
		mark.setAddress("127.0.0.1");
		mark.setPort(port);
		mark.setUsername("admin");
		mark.setPassword("secret");
		return mark;
	}

	// Basic login first; then the body of loginBody, and status for every other request.
	private static HttpHandler dvrAnswering(String loginBody, int status) {
		return ex -> {
			// Only /auth/login is challenged, and every other path answers with status and an
			// empty body.
			if (!ex.getRequestURI().getPath().equals("/auth/login"))
				reply(ex, status, "");
			else if (ex.getRequestHeaders().getFirst("Authorization") == null) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DVR\"");
				reply(ex, 401, "");
			} else
				reply(ex, 200, loginBody);
		};
	}

	private static String message(int code) {
		ErrorCodes.clearError();
		ErrorCodes.mapCode(code);
		return ErrorCodes.getMessage();
	}

	@Test
	public void loginAnswersMappedToTheirCodes() throws Exception {
		// 401 without a WWW-Authenticate header
		Bookmark mark = serve(ex -> reply(ex, 401, ""));
		assertEquals(21, new CameraClient().login(mark, false));
		// The first server is stopped here, and serve then replaces it, so @After stops only the
		// second.
		stop();
		// the DVR refuses more logins
		mark = serve(dvrAnswering("connecting full", 200));
		// A 200 whose body is "connecting full" must still count as a refusal, code 25.
		assertEquals(25, new CameraClient().login(mark, false));
		assertEquals("Connection full.", message(25));
	}

	@Test
	public void xDigestChallengeAnsweredWithXDigest() throws Exception {
		Bookmark mark = serve(ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.startsWith("X-Digest "))
				reply(ex, 200, LOGIN_BODY);
			else {
				ex.getResponseHeaders().set("WWW-Authenticate", "X-Digest realm=\"DVR\", nonce=\"1\", qop=\"auth\"");
				reply(ex, 401, "");
			}
		});
		// The server accepts only an answer in the X-Digest scheme, and 0 means the login
		// succeeded.
		assertEquals(0, new CameraClient().login(mark, false));
	}

	@Test
	public void forbiddenCommandGives47() throws Exception {
		CameraClient client = new CameraClient();
		// The login succeeds, and only the commands after it get 403.
		assertEquals(0, client.login(serve(dvrAnswering(LOGIN_BODY, 403)), false));
		assertEquals(47, client.setBandwidth("HIGH"));
		assertEquals("No privilege to access this operation.", message(47));
	}

	@Test
	public void titleRequestErrors() throws Exception {
		assertEquals(12, new CameraClient().getCameraTitle(serve(ex -> reply(ex, 404, "")), false));
		stop();
		// This is cleared so that @After does not stop this server a second time.
		server = null;
		int port;
		// The port has just been freed by the closed socket, so nothing listens on it and the
		// request fails to connect, giving code 2.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		int code = new CameraClient().getCameraTitle(bookmark(port), false);
		assertEquals(2, code);
		assertTrue(message(code).startsWith("HTTP connection failed"));
	}

	@Test
	public void digestAndBasicLoginAgainstStandIn() throws Exception {
		for (String scheme : Arrays.asList("Digest", "Basic")) {
			dvr = scheme.equals("Basic") ? StandInDvr.start("--basic", "--user", "U", "--password", "P")
					: StandInDvr.start("--user", "U", "--password", "P");
			Bookmark mark = bookmark(dvr.port());
			mark.setUsername("U");
			mark.setPassword("P");
			CameraClient client = new CameraClient();
			assertEquals(scheme, 0, client.login(mark, false));
			assertEquals(scheme, 4, client.getLoginState().getChannelCount());
			// the video stream carries the login's Authorization; closing ends a blocked reader
			InputStream in = client.getVideoStream(-1, false).getStream();
			// 0x40 is the first byte of a frame descriptor, so the stream was authorized and has
			// started.
			assertEquals(0x40, in.read());
			Thread reader = new Thread(() -> {
				try {
					while (in.read() != -1) ;
				} catch (java.io.IOException e) {
					// closed
				}
			});
			reader.start();
			// refreshSession is what closes the stream here. join waits at most 5 seconds, and a
			// reader still alive after that fails the test.
			client.refreshSession();
			reader.join(5000);
			assertFalse(scheme, reader.isAlive());
			dvr.stop();
		}
	}
}
