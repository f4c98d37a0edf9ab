package caltemex;

import dataframe.Frame;
import dataframe.PayloadFrame;

import http.CameraClient;
import http.CameraController;
import http.DeviceChecker;
import http.HttpRequest;
import http.HttpResponse;

import java.io.InputStream;

import parser.Bookmark;
import parser.LoginParser;

import posting.FrameReader;
import posting.JpegFrameReader;
import posting.PostingFileReader;

import status.ErrorCodes;

/**
 * A class that <b>controls</b> the flows of video streams in background.
 */
public final class PlaybackController implements Runnable 
{
	/**
	 * The user interface that shows the playback.
	 */
	protected VideoPlayerWindow display;
	
	/* The {@link VideoArea} instance the frames are painted on. */
	private VideoArea videoArea;
	
	/* The currently playing video source. */
	private Bookmark source = null;
	
	/* The communication instance. */
	private DeviceChecker transport = null;
	
	/* The reader/parser used to pick out the streamed frame in the {@link PlaybackController}, which is initialized in the {@link #run()} method. */
	private FrameReader dataReader = null;
	
	/* The stream that transports the frames;  initialized from the {@link DeviceChecker} when {@link #run()} executes. */
	private InputStream stream = null;
	
	/* Specifies whether the playback keeps running. */
	volatile boolean running = false;
	
	/* Specifies whether the service is waiting. */
	private boolean waiting = false;
	
	/* Specifies whether the device is free for a new stream transportation. */
	private boolean ready = true;
	
	/* Specifies whether to exit the entire user interface when the current parser reaches the end. */
	boolean exitWhenDone = false;

	/* An array of background painters;  each painter stands for one channel of the camera window;  initialized as the number of supported channels when {@link #run()} executes. */
	private FrameFeedThread[] workers;
	
	// Options.
	
	/* Non-zero indicates that the playback starts at the timestamp;  initialized in the {@link PlaybackController#setPlaybackPoint(long, int)}.  */
	private long timestamp = 0L;
	
	/* The event index of the playback to execute on the device;  initialized in the {@link PlaybackController#setPlaybackPoint(long, int)}. */
	private int eventIndex = -1;
	
	/** Specifies whether the playback has indicated to stay on the device. */
	private boolean paused = false;
	
	/**
	 * Constructor for loading the <code>PlaybackController</code> object on the parameter <code>display</code>, which represents the program <b>user interface</b>.
	 * 
	 * @param videoArea the video area the frames are painted on.
	 * @param display the user interface.
	 */
	public PlaybackController(VideoArea videoArea, VideoPlayerWindow display) 
	{
		this.videoArea=videoArea;
		this.display = display;
	}
	
	/**
	 * Loads the original playback timestamp and the event index.
	 * 
	 * @param timestamp    the original playback timestamp.
	 * @param eventIndex the event index.
	 */
	public final synchronized void setPlaybackPoint(long timestamp, int eventIndex) {
		this.timestamp = timestamp;
		this.eventIndex = eventIndex;
	}
	
	/* Marks the device as free and wakes up a waiting start. */
	private void signalReady() {
		synchronized (this) {
			ready = true;
			if (waiting)
				notify();
		}
	}
	
	/**
	 * Loads the specified video <code>bookmark</code> and the communication object.
	 * If the second parameter is omitted (i.e. set to be <code>null</code>), the system default communication object will be loaded.
	 * 
	 * @param bookmark the video source to load.
	 * @param checker  the communication object.
	 */
	public final synchronized void start(Bookmark bookmark, DeviceChecker checker) {
		// start is synchronized, so the wait below releases this monitor while the previous run()
		// still holds the device.
		if (bookmark == null)
			return; // Nothing to play.
		
		synchronized (this) {
			// Loop until the previous run() has released the device through releaseLock and
			// signalReady; the flag is rechecked after every wake-up.
			while (!ready) {
				try {
					waiting = true;
					// Clearing running while waiting makes the previous playback loop end, which
					// is what eventually sets ready again.
					running = false;
					// Any exception, including an interrupt, is swallowed and the loop simply
					// waits again.
					wait();
				} catch (Exception e) {
					// Nothing to do!
				}
				waiting = false;
			}
		}

		// A second start while one playback is already running is ignored.
		if (running)
			return;
		running = true;

		if (bookmark != null) {
			source = bookmark;
			// Instantiate an independent network connection.
			if (checker != null) {
				transport = checker;
			} else {
				// The transport class chosen here has to match the device type: every other method
				// casts transport by type (0 to CameraClient, 1 and 4 to CameraController). A
				// supplied checker of another class fails at those casts.
				switch (source.getDeviceType()) {
				case 0:
					transport = new CameraClient();
					break;
				case 1:
				case 4:
					transport = new CameraController();
					break;
				case 2:
					transport = new DeviceChecker();
					break;
				default:
					transport = new DeviceChecker();
					break;
				}
			}
		}

		// Open a routine in the new <code>Thread</code>. 
		new Thread(this).start();
	}

	/* Specifies whether to automatically exit the user interface when the transportation stream reaches the end, and stops the running playback. */
	public final synchronized void setExitWhenDone(boolean exit) {
		// Clearing running makes run() leave its loop; run() then exits the JVM when the flag is
		// true.
		exitWhenDone = exit;
		if (!running)
			return;
		running = false;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Repeats the following time slices:
	 * <ol>
	 * <li><b>Read</b> a data frame from <code>dataReader</code>, which is instantiated as a {@link PostingFileReader}, {@link PostingStreamReader}, or a {@link JpegFrameReader} in this method.
	 * <li><b>Draw</b> the frame on the <code>VideoArea</code>, i.e. the parameter <code>videoArea</code> in the constructor {@link PlaybackController#PlaybackController(VideoArea, VideoPlayerWindow)}.
	 * </ol>
	 */
	public final void run() {
		// Any failure below leaves running false but still goes through the cleanup after the
		// loop.
		if (running) {
			// Log in and configure the device.
			configureDevice();
			// ErrorCodes holds a single shared error state, so an error left uncleared by an
			// earlier call also stops here.
			if (ErrorCodes.isError()) {	// Failed to login the source device.
				// Close the playback service right now.
				running = false;
			} else {
				// Start sending data.
				synchronized (this) {
					// Once ready is false, any later start blocks until releaseLock runs at the
					// end of this method.
					ready = false;
				}
			}
		}
		if (running) {
			stream = openStream(); // Obtain read access from the import data stream.
			if (ErrorCodes.isError()) { // Failed to open the data stream.
				// Close the playback service right now.
				running = false;
			}
		}
		if (running) {
			switch (source.getDeviceType()) {
			case 0:
				dataReader = new PostingFileReader();
				dataReader.start(stream, false);
				break;
			case 1:
			case 4:
				dataReader = new PostingFileReader();
				dataReader.start(stream, false);
				break;
			case 2:
				dataReader = new JpegFrameReader();
				dataReader.start(stream, false);
				break;
			default:
				running = false;
				break;
			}
		}
		// Create "workers" that paint video on the layout.
		workers = new FrameFeedThread[transport instanceof CameraClient ? ((CameraClient) transport).getLoginState().getChannelCount() : 1];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new FrameFeedThread(videoArea);
			workers[i].start();
		}
		Object frameObject = null;
		MessageFrame errorDialog = null;
		while (running) {
			// Receive data.
			frameObject = dataReader.getFrame();
			if (frameObject != null) {
				int channelIndex;
				// Channel indexes in frame descriptors are 1-based: index 1 goes to workers[0].
				// Frames outside 1..workers.length are dropped.
				channelIndex = ((PayloadFrame) frameObject).descriptor.getIndex() - 1;
				// Let "workers" process the received frame.
				if (channelIndex >= 0 && channelIndex < workers.length)
					workers[channelIndex].enqueue((Frame) frameObject);	// Paint the frame.
			}
			else
			{
				// Only reader state 6 ends the loop. State 7 shows a single reused dialog, and
				// other states set an error while reading continues.
				switch (dataReader.getState()) {
				case 6:
					ErrorCodes.clearError();
					ErrorCodes.setError(41);
					running = false;
					break;
				case 7:
					ErrorCodes.clearError();
					ErrorCodes.setError(48);
					if (errorDialog == null)
						errorDialog = new MessageFrame("Error", ErrorCodes.getMessage(), null);
					if (!errorDialog.isVisible())
						errorDialog.setVisible(true);
					break;
				default:
					ErrorCodes.clearError();
					ErrorCodes.setError(45);
					break;
				}
			}
		}
		
		// Teardown order: stop the reader, close the transport, shut the workers down, and only
		// then release the device, so a waiting start cannot begin while this one is still
		// connected.
		if (dataReader != null) {
			dataReader.stop();
			dataReader = null;
		}
		if (stream != null) {
			closeTransport();
			stream = null;
		}
		// Stop "workers" that paint video on the layout.
		for (int i = 0; i < workers.length; i++) {
			workers[i].shutdown();
			workers[i] = null;
		}
		releaseLock(); // Unlock the network lock.
		
		// Catching an exception when it occurs.
		if (ErrorCodes.isError() || ErrorCodes.isInfoCode()) { // There is an exception.
			System.out.println("Error happens: " + ErrorCodes.getMessage());
			display.setVisible(false);
			(new MessageFrame("Error", ErrorCodes.getMessage(), display.parentFrame)).setVisible(true);
			ErrorCodes.clearError();
		}
		
		if (exitWhenDone)
			System.exit(0); 
	}
	
	/**
	 * Only device type 0 needs a login and settings before streaming.
	 */
	private void configureDevice()
	{
		switch (source.getDeviceType()) {

		case 0:
			applyDeviceSettings();
			break;

		default:
			break;
		}
	}

	private void applyDeviceSettings()
	{
		int errorCode = 0;
		LoginParser info;
		
		info = ((CameraClient) transport).getLoginState();
		// Login is skipped when the client already holds a loaded login state.
		if (!info.isLoaded()) {
			errorCode = ((CameraClient) transport).login(source, true);
			// Every device failure is mapped into ErrorCodes and ends the setup at once; run()
			// checks isError afterwards.
			if (errorCode != 0)
				{ ErrorCodes.mapCode(errorCode); return; }
		}
		
		errorCode = ((CameraClient) transport).setBandwidth("HIGH");
		if (errorCode != 0)
			{ ErrorCodes.mapCode(errorCode); return; }
		
		// With no playback point set the stream stays live and nothing more is sent.
		if (timestamp == 0 && eventIndex == -1)
			;
		else
		{
			// A non-zero timestamp takes precedence over the event index.
			if (timestamp != 0) {
				errorCode = ((CameraClient) transport).setPlaybackStartTime(timestamp);
				if (errorCode != 0)
					{ ErrorCodes.mapCode(errorCode); return; }
			} else {
				errorCode = ((CameraClient) transport).setPlaybackEvent(eventIndex);
				if (errorCode != 0)
					{ ErrorCodes.mapCode(errorCode); return; }
			}
		}
	}

	/* Begins streaming the video. */
	private InputStream openStream() {
		HttpResponse response;
		switch (source.getDeviceType()) {

		case 0:
			// The second argument requests playback instead of live video whenever a playback
			// point is set.
			response = ((CameraClient) transport).getVideoStream(-1, timestamp != 0 || eventIndex != -1);
			break;

		case 1:
		case 4:
			response = ((CameraController) transport).startVideo();
			break;

		case 2:
			// Type 2 sources are read with a plain request for "/" on the bookmark's host and
			// port.
			HttpRequest request = new HttpRequest();
			request.setHost(source.getAddress());
			request.setPort(source.getPort());
			request.setPath("/");
			response = transport.execute(request);
			break;

		default:
			return null;
		}
		// A missing response, a non-zero error code or a missing stream all give error 46 and a
		// null stream.
		if (response != null) {
			if (response.getErrorCode() == 0 && response.getStream() != null) {
				return response.getStream();
			}
		}
		ErrorCodes.setError(46);
		return null;
	}
	
	/* Finishes the communication with the device. */
	private void closeTransport() {
		// Each device type has its own teardown; type 0 refreshes its session instead of closing
		// it.
		switch (source.getDeviceType()) {

		case 0:
			((CameraClient) transport).refreshSession();
			break;

		case 1:
		case 4:
			((CameraController) transport).stop();
			break;

		case 2:
			((DeviceChecker) transport).close();
			break;

		default:
			break;
		}
	}

	/* Finishes the data stream receiving lock on the device*/
	private void releaseLock() {
		synchronized (this) {
			// ready is still true when run() never got past login, so no device session needs
			// kicking.
			if (ready)
				return;
		}
		switch (source.getDeviceType()) {

		case 0:
			((CameraClient) transport).forceKick();
			break;

		case 1:
		case 4:
			((CameraController) transport).forceKick();
			break;

		default:
			break;
		}
		
		signalReady();	// Quit the lock on the server.
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Video Processes
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the flag that indicates whether the live video is shown, i.e. no playback point is set.
	 * 
	 * @return a boolean value that indicates whether the live video is shown.
	 */
	public final boolean isLive() {
		// A timestamp of 0 means "not set", so 0 cannot serve as a playback start time.
		if (timestamp == 0L && eventIndex == -1)
			return true;
		return false;
	}

	/**
	 * Selects the show channels of the currently <b>perform</b> video.
	 * 
	 * @param firstChannel the first channel to play.
	 * @param lastChannel the last channel to play; should not be less than <code>firstChannel</code>.
	 */
	public final void setChannelRange(int firstChannel, int lastChannel)
	{
		int cameraMax;
		
		if (source.getDeviceType() != 0) {
			System.out.println("no multi-channel selecting is supported");
			return;
		}
		
		// The upper bound is the channel count plus one: with 4 channels, lastChannel is clamped
		// to 5.
		cameraMax = ((CameraClient) transport).getLoginState().getChannelCount() + 1;
		if (lastChannel > cameraMax)
			lastChannel = cameraMax;
		if (lastChannel < firstChannel || firstChannel < 1) {
			System.out.println("The indicated channel range error:(" + firstChannel + ", " + lastChannel + ")");
			return;
		}

		if (source.getDeviceType() == 0) {
			CameraClient dvr = (CameraClient) transport;
			int errorCode;
			// Live and playback use different channel requests, so callers must update timestamp
			// and eventIndex first.
			if (timestamp == 0L && eventIndex == -1)
				errorCode = dvr.setChannel(firstChannel, lastChannel);
			else
				errorCode = dvr.setPlaybackChannel(firstChannel, lastChannel);
			if (errorCode != 0) {
				// The error is printed and cleared so that it cannot trigger the error dialog at
				// the end of run().
				ErrorCodes.mapCode(errorCode);
				System.out.println(ErrorCodes.getMessage());
				ErrorCodes.clearError();
			}
		}
	}
	
	/**
	 * Returns the boolean value that indicates whether the video playback has indicated to stay on the device.
	 * 
	 * @return a flag that indicates whether the video playback has indicated to stay on the device.
	 */
	public final boolean isPaused()
	{
		return paused;
	}
	
	/**
	 * Indicates playback to stay on the device instead of transporting via network.
	 * 
	 * @return <b>true</b> if pausing is successful.  Otherwise, <b>false</b>. 
	 */
	public final boolean pause()
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no playback paused is suppotted");
			return false;
		}
		
		// Pausing twice sends nothing to the device and reports true.
		if (paused) {
			System.out.println("under paused now");
		} else {
			int errorCode;
			errorCode = ((CameraClient) transport).pausePlayback();
			if (errorCode != 0) {
				ErrorCodes.mapCode(errorCode);
				System.out.println(ErrorCodes.getMessage());
				ErrorCodes.clearError();
				paused = false;
			} else {
				paused = true;
			}
		}
		
		return paused;
	}

	/**
	 * Resumes playing the media source on the <b>device</b>.
	 * 
	 * @return <b>true</b> if the device successfully resumes the playback and starts transporting the video.  Otherwise, <b>false</b>. 
	 */
	public final boolean resume()
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no playback resume is suppotted");
			return false;
		}
		
		// Resuming when not paused sends nothing and reports true.
		if (!paused) {
			System.out.println("not under paused now");
		} else {
			int errorCode;
			errorCode = ((CameraClient) transport).resumePlayback();
			if (errorCode != 0) {
				ErrorCodes.mapCode(errorCode);
				System.out.println(ErrorCodes.getMessage());
				ErrorCodes.clearError();
				paused = true;
				return false;
			} else {
				paused = false;
			}
			
			// The layout is rebuilt only after a successful resume.
			videoArea.initLayout();
		}
		
		return true;
	}
	
	/**
	 * Fast-forwards the video.
	 * 
	 * @return <b>true</b> if the device accepts the fast-forwarding.  Otherwise, <b>false</b>.
	 */
	public final boolean fastForward()
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no playback resume is suppotted");
			return false;
		}
		
		int errorCode;
		errorCode = ((CameraClient) transport).fastForward();
		if (errorCode != 0) {
			ErrorCodes.mapCode(errorCode);
			System.out.println(ErrorCodes.getMessage());
			ErrorCodes.clearError();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Steps the video backward.
	 * 
	 * @return <b>true</b> if the device accepts the backward step.  Otherwise, <b>false</b>.
	 */
	public final boolean fastBackward()
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no playback resume is suppotted");
			return false;
		}
		
		int errorCode;
		errorCode = ((CameraClient) transport).fastBackward();
		if (errorCode != 0) {
			ErrorCodes.mapCode(errorCode);
			System.out.println(ErrorCodes.getMessage());
			ErrorCodes.clearError();
			return false;
		}
		
		return true;
	}

	/**
	 * Let the camera playback an event in the select channels.
	 * 
	 * @param firstChannel the first channel to play.
	 * @param lastChannel the last channel to play; should not be less than <code>firstChannel</code>.
	 * @param eventIndex the index of the event to play.
	 */
	public final boolean playEvent(int firstChannel, int lastChannel, int eventIndex)
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no event playback is suppotted");
			return false;
		}

		// The fields are set before setChannelRange so that it sends the playback channel request.
		timestamp = 0L;
		this.eventIndex = eventIndex;
		// A failed channel selection is only printed; the event request is sent anyway.
		setChannelRange(firstChannel, lastChannel);
		
		int errorCode;
		errorCode = ((CameraClient) transport).setPlaybackEvent(eventIndex);
		if (errorCode != 0) {
			ErrorCodes.mapCode(errorCode);
			System.out.println(ErrorCodes.getMessage());
			ErrorCodes.clearError();
			return false;
		}
		
		videoArea.initLayout();
		display.showPlayModePanel();
		
		return true;
	}

	/**
	 * Let the camera playback from a timestamp in the select channels.
	 * 
	 * @param firstChannel the first channel to play.
	 * @param lastChannel the last channel to play; should not be less than <code>firstChannel</code>.
	 * @param timeAt the start timestamp of the playback.
	 */
	public final boolean playAt(int firstChannel, int lastChannel, long timeAt)
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no playback is suppotted");
			return false;
		}
		
		// A timeAt of 0 leaves the controller looking live, so setChannelRange would then send the
		// live channel request.
		timestamp = timeAt;
		eventIndex = -1;
		setChannelRange(firstChannel, lastChannel);
		
		int errorCode;
		errorCode = ((CameraClient) transport).setPlaybackStartTime(timestamp);
		if (errorCode != 0) {
			ErrorCodes.mapCode(errorCode);
			System.out.println(ErrorCodes.getMessage());
			ErrorCodes.clearError();
			return false;
		}
		
		videoArea.initLayout();
		display.showPlayModePanel();
		
		return true;
	}
	
	/**
	 * Let the camera resumed its playback to <b>live</b> in the select channels.
	 * 
	 * @param firstChannel the first channel to play.
	 * @param lastChannel the last channel to play; should not be less than <code>firstChannel</code>.
	 * 
	 * @return true if the playback is successfully set and started.  Otherwise, false.
	 */
	public final boolean playLive(int firstChannel, int lastChannel)
	{
		if (source.getDeviceType() != 0) {
			System.out.println("no functional");
			return false;
		}
		
		if (isLive()) {
			System.out.println("under live now");
			return true;
		}
		
		// The fields are reset before setChannelRange so that the live channel request is used.
		timestamp = 0L;
		eventIndex = -1;
		setChannelRange(firstChannel, lastChannel);
		
		int errorCode;
		errorCode = ((CameraClient) transport).stopPlayback();
		if (errorCode != 0) {
			ErrorCodes.mapCode(errorCode);
			System.out.println(ErrorCodes.getMessage());
			ErrorCodes.clearError();
			return false;
		}
		
		videoArea.initLayout();
		display.hidePlayModePanel();

		return true;
	}
}
