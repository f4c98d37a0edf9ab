// A stand-in for the DVR device, for running and testing CalteMex on this machine.
// It listens on 127.0.0.1 only and answers the conversation of ../shared/DVR-PROTOCOL.md:
// camera titles, a Digest (or Basic) login, the session's commands, the event list, the
// recorded range and the video stream (JPEG pictures drawn here, or the pictures of an
// MPEG-4 Part 2 or H.264 elementary stream). Times are the DVR's local wall-clock seconds.
//
//   java stubs/dvr/standin/StandInDvr.java [--port N] [--channels N] [--user U] [--password P]
//        [--basic] [--events N] [--range SECONDS] [--mpeg4 FILE | --h264 FILE] [--version 54|50]
//
// Tests start it in-process: StandInDvr dvr = StandInDvr.start("--channels", "2"); ... dvr.stop();
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StandInDvr implements HttpHandler {
	private static final String REALM = "DVR";
	private static final String OPTIONS = " --port --channels --user --password --events --range --mpeg4 --h264 --version ";
	private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC);

	/** Every request line answered, e.g. "GET /showch.set?ch1=1&THREAD_ID=4711". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer server;
	private final int channels, events, version, codec;
	private final long range;
	private final String user, password;
	private final boolean basic;
	private final List<byte[]> pictures; // null: JPEG pictures drawn per frame
	private final Set<String> nonces = Collections.synchronizedSet(new HashSet<>());
	private final Random random = new Random();
	private volatile boolean stopped;

	// state the commands change, guarded by this
	private String session;
	private boolean[] liveShown, playbackShown;
	private boolean playback;
	private long playbackBase, wallBase;
	private int speed;
	private int page;

	/** Starts a stand-in on the port of --port (absent or 0: a free port). */
	public static StandInDvr start(String... args) throws IOException {
		return new StandInDvr(args, 0);
	}

	public static void main(String[] args) throws IOException {
		StandInDvr dvr = new StandInDvr(args, 8080);
		System.out.println("Stand-in DVR listening on 127.0.0.1:" + dvr.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		stopped = true;
		server.stop(0);
	}

	private StandInDvr(String[] args, int defaultPort) throws IOException {
		Map<String, String> o = new HashMap<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--basic"))
				o.put(args[i], "");
			else if (OPTIONS.contains(" " + args[i] + " ") && i + 1 < args.length)
				o.put(args[i], args[++i]);
			else
				throw new IllegalArgumentException("unknown option or missing value: " + args[i]);
		}
		channels = Integer.parseInt(o.getOrDefault("--channels", "4"));
		events = Integer.parseInt(o.getOrDefault("--events", "25"));
		range = Long.parseLong(o.getOrDefault("--range", "259200"));
		version = Integer.parseInt(o.getOrDefault("--version", "54"));
		user = o.getOrDefault("--user", "admin");
		password = o.getOrDefault("--password", "admin");
		basic = o.containsKey("--basic");
		if (version != 54 && version != 50)
			throw new IllegalArgumentException("--version is 54 or 50");
		if (o.containsKey("--mpeg4")) {
			codec = 0xE;
			pictures = split(Files.readAllBytes(Path.of(o.get("--mpeg4"))), false);
		} else if (o.containsKey("--h264")) {
			codec = 0xF;
			pictures = split(Files.readAllBytes(Path.of(o.get("--h264"))), true);
		} else {
			codec = 0xD;
			pictures = null;
		}
		liveShown = new boolean[channels];
		Arrays.fill(liveShown, true);
		playbackShown = liveShown.clone();
		int port = Integer.parseInt(o.getOrDefault("--port", String.valueOf(defaultPort)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
		String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
		requests.add(line);
		System.out.println(line);
		Map<String, String> q = new HashMap<>();
		if (query != null)
			for (String p : query.split("&")) {
				int eq = p.indexOf('=');
				q.put(eq < 0 ? p : p.substring(0, eq), eq < 0 ? "" : p.substring(eq + 1));
			}

		switch (path) {
		case "/info.get":
			if (q.containsKey("CAMERA_TITLE")) {
				StringBuilder b = new StringBuilder();
				for (int c = 1; c <= channels; c++)
					b.append("CAM").append(c).append(',');
				reply(ex, 200, "CAMERA_TITLE=[" + b + "]");
			} else if (q.containsKey("PBTime")) {
				long now = dvrNow();
				reply(ex, 200, "StartTime=[" + (now - range) + "]EndTime=[" + now + "]");
			} else
				reply(ex, 404, "");
			return;
		case "/auth/login":
			if (authorized(ex))
				reply(ex, 200, login());
			else
				challenge(ex);
			return;
		case "/video.vdo":
			if (!q.getOrDefault("THREAD_ID", "").equals(session()))
				reply(ex, 403, "");
			else if (!authorized(ex))
				challenge(ex);
			else {
				ex.sendResponseHeaders(200, 0); // no Content-Length: chunked, endless
				String sid = session();
				new Thread(() -> stream(ex, sid), "stand-in DVR stream").start();
			}
			return;
		case "/bandwidth.set": case "/showch.set": case "/showpbch.set": case "/Playback.set":
		case "/event.set": case "/event.get": case "/Forcekick.set":
			break;
		default:
			reply(ex, 404, "");
			return;
		}
		synchronized (this) {
			if (session == null || !session.equals(q.get("THREAD_ID"))) {
				reply(ex, 403, "");
				return;
			}
			String body = "";
			switch (path) {
			case "/showch.set":
			case "/showpbch.set":
				boolean[] shown = new boolean[channels];
				for (int c = 0; c < channels; c++)
					shown[c] = "1".equals(q.get("ch" + (c + 1)));
				if (path.equals("/showch.set"))
					liveShown = shown;
				else
					playbackShown = shown;
				break;
			case "/Playback.set":
				if (q.containsKey("START"))
					play(Long.parseLong(q.get("StartTime")), 1);
				else if (q.containsKey("STOP"))
					playback = false;
				else if (playback)
					play(frameTime(), q.containsKey("PAUSE") ? 0 : q.containsKey("FastForward") ? 4
							: q.containsKey("FastBackward") ? -4 : 1);
				break;
			case "/event.set":
				int n = Integer.parseInt(q.getOrDefault("Index", "1"));
				play(eventTime(Math.max(0, Math.min(events - 1, n - 1)), dvrNow()), 1);
				break;
			case "/event.get":
				page = q.containsKey("NEXT") ? Math.min(page + 1, Math.max(0, (events - 1) / 10))
						: q.containsKey("PRE") ? Math.max(page - 1, 0) : 0;
				body = eventPage();
				break;
			case "/Forcekick.set":
				session = null;
				break;
			default: // /bandwidth.set
				break;
			}
			reply(ex, 200, body);
		}
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private void challenge(HttpExchange ex) throws IOException {
		String nonce = Long.toHexString(random.nextLong());
		nonces.add(nonce);
		ex.getResponseHeaders().set("WWW-Authenticate", basic ? "Basic realm=\"" + REALM + "\""
				: "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=\"MD5\"");
		reply(ex, 401, "");
	}

	// Basic: the user name and password; Digest: the response RFC 2617 computes with qop=auth.
	private boolean authorized(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null)
			return false;
		if (basic)
			return h.equals("Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.ISO_8859_1)));
		if (!h.startsWith("Digest "))
			return false;
		Map<String, String> a = new HashMap<>();
		Matcher m = AUTH_PARAM.matcher(h.substring(7));
		while (m.find())
			a.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		String ha1 = md5(user + ":" + REALM + ":" + password);
		String ha2 = md5(ex.getRequestMethod() + ":" + a.get("uri"));
		return user.equals(a.get("username")) && REALM.equals(a.get("realm")) && "auth".equals(a.get("qop"))
				&& nonces.contains(a.getOrDefault("nonce", ""))
				&& md5(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":auth:" + ha2)
						.equals(a.get("response"));
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// A new session; the body LoginParser reads, ID first.
	private synchronized String login() {
		String old = session;
		do
			session = String.valueOf(1000 + random.nextInt(9000));
		while (session.equals(old));
		StringBuilder protocol = new StringBuilder(), names = new StringBuilder(), ids = new StringBuilder(),
				titles = new StringBuilder();
		for (int c = 1; c <= channels; c++) {
			protocol.append("0,");
			names.append("none,");
			ids.append(c).append(',');
			titles.append("CAM").append(c).append(',');
		}
		return "ID=[" + session + "]MODEL_ID=[8]BRAND_ID=[1]CHANNELS=[" + channels + "]DOME_PROTOCOL=[" + protocol
				+ "]DOME_PROTOCOL_NAME=[" + names + "]DOME_ID=[" + ids + "]CAMERA_TITLE=[" + titles + "]TOTAL_PPS=["
				+ channels * 30 + "]MJPEG=[0]TRANSCODER=[0]";
	}

	private synchronized String session() {
		return session;
	}

	// The DVR keeps local wall-clock time: seconds as if the local time were UTC.
	private static long dvrNow() {
		long ms = System.currentTimeMillis();
		return (ms + TimeZone.getDefault().getOffset(ms)) / 1000;
	}

	private synchronized void play(long from, int newSpeed) {
		playback = true;
		playbackBase = from;
		wallBase = System.currentTimeMillis();
		speed = newSpeed;
	}

	// Now when live; otherwise the playback time, kept within the recorded range.
	private synchronized long frameTime() {
		long now = dvrNow();
		if (!playback)
			return now;
		long t = playbackBase + speed * (System.currentTimeMillis() - wallBase) / 1000;
		return Math.max(now - range, Math.min(now, t));
	}

	private synchronized boolean[] shown() {
		return playback ? playbackShown : liveShown;
	}

	// Event i (0-based) of the ones spread evenly over the recorded range ending at end.
	private long eventTime(int i, long end) {
		return end - range + (i + 1) * range / (events + 1);
	}

	private String eventPage() {
		if (events == 0)
			return "No available items!";
		long now = dvrNow();
		StringBuilder b = new StringBuilder(
				"<table><tr><td>No.</td><td>Event</td><td>Time</td><td>CH</td><td>Level</td><td>Type</td></tr>");
		for (int i = page * 10; i < Math.min(events, page * 10 + 10); i++)
			b.append("<tr><td>").append(i + 1).append("</td><td>").append(i + 1).append("</td><td>")
					.append(eventTime(i, now)).append("</td><td>").append(i % channels + 1)
					.append("</td><td>0</td><td>").append("AMLS".charAt(i % 4)).append("</td></tr>");
		return b.append("</table>").toString();
	}

	// The stream's own thread: a frame per shown channel about four times a second until
	// the client goes, the session ends or the stand-in stops.
	private void stream(HttpExchange ex, String sid) {
		int[] next = new int[channels];
		try (OutputStream out = ex.getResponseBody()) {
			while (!stopped && sid.equals(session())) {
				long t = frameTime();
				boolean[] shown = shown();
				for (int c = 0; c < channels; c++) {
					if (!shown[c]) {
						next[c] = 0; // start again from the stream's first picture when shown again
						continue;
					}
					byte[] data = pictures == null ? jpeg(c, t) : pictures.get(next[c]);
					if (pictures != null)
						next[c] = (next[c] + 1) % pictures.size();
					out.write(frame(c, t, data));
				}
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
		ex.close();
	}

	// Descriptor (32 bytes, no extension area), block header (32 bytes), codec data.
	private byte[] frame(int channel, long time, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(64 + data.length)
				.order(version == 54 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 0x40).put(1, (byte) version).putInt(4, 32 + data.length).putInt(8, (int) time);
		b.put(14, (byte) (channel << 3));
		byte x = 0;
		for (int i = 0; i < 15; i++)
			x ^= b.get(i);
		b.put(15, x);
		b.put(32 + 3, (byte) (codec << 4)).put(32 + 28, (byte) 1); // codec nibble; progressive
		b.position(64);
		b.put(data);
		return b.array();
	}

	// A flat colour of the channel's own, the channel number and the frame's time.
	private byte[] jpeg(int channel, long time) throws IOException {
		BufferedImage img = new BufferedImage(352, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((float) channel / channels, 0.7f, 0.7f));
		g.fillRect(0, 0, 352, 240);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
		g.drawString("CH" + (channel + 1), 24, 90);
		Instant at = Instant.ofEpochSecond(time);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 52));
		g.drawString(TIME.format(at), 24, 160);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
		g.drawString(DATE.format(at), 24, 210);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// MPEG-4 Part 2: a piece from each 00 00 01 B0 (VOS, VOL, VOP) to the next.
	// H.264 Annex B: access units, each starting with the first NAL unit (AUD, SEI, SPS, PPS,
	// 14-18, or a slice with first_mb_in_slice 0) that follows the previous picture's slices.
	public static List<byte[]> split(byte[] s, boolean h264) {
		List<Integer> cuts = new ArrayList<>();
		boolean slice = false;
		for (int i = 0; i + 3 < s.length; i++) {
			if (s[i] != 0 || s[i + 1] != 0 || s[i + 2] != 1)
				continue;
			int type = s[i + 3] & 0xFF;
			if (!h264) {
				if (type == 0xB0)
					cuts.add(i);
			} else {
				type &= 0x1F;
				boolean vcl = type == 1 || type == 5;
				boolean firstSlice = vcl && i + 4 < s.length && (s[i + 4] & 0x80) != 0;
				if (slice && (firstSlice || (type >= 6 && type <= 9) || (type >= 14 && type <= 18))) {
					cuts.add(i > 0 && s[i - 1] == 0 ? i - 1 : i);
					slice = false;
				}
				slice |= vcl;
			}
			i += 2;
		}
		cuts.add(s.length);
		List<byte[]> pieces = new ArrayList<>();
		int from = 0;
		for (int to : cuts) {
			if (to > from)
				pieces.add(Arrays.copyOfRange(s, from, to));
			from = to;
		}
		if (pieces.isEmpty())
			throw new IllegalArgumentException("no pictures in the stream");
		return pieces;
	}
}
