/*
 * Holds one process-wide error code and a readable message for it in static fields. setError
 * stores the code and appends the matching text to message. Any code without text, 0 included,
 * empties the message instead, so texts from several setError calls pile up until clearError or an
 * unlisted code. mapCode turns a different numbering into these codes, sends unlisted values to
 * 100 and ignores -1. isError counts any nonzero code as an error except those listed by
 * isInfoCode, which carry messages but are not errors.
 */
package status;

public final class ErrorCodes {
	/**
	 * Last code passed to setError; 0 means none.
	 */
	private static int code = 0;
	/**
	 * Text built by setCode; listed codes append to it rather than replace it.
	 */
	private static String message = "";

	private static void setCode(int code) {
		ErrorCodes.code = code;

		// Example: setError(21) then setError(22) leaves code 22, with message holding the
		// authentication text followed directly by "Connection full." and no separator.
		switch (code) {
		case 20:
			message += "The setting of the target device is not correct. Please check its type, address and port.";
			break;
		case 62:
			message += "Error occurs while disconnecting from the target device.";
			break;
		case 63:
			message += "Error occurs while acquiring configuration menu.";
			break;
		case 70:
			message += "Error occurs while setting configuration menu.";
			break;
		case 100:
			message += "Unknown error.";
			break;
		case 49:
			message += "Failed to change channel.";
			break;
		case 3:
			message += "MPEG4 decoding error.";
			break;
		case 5:
			message += "MJPEG decoding error.";
			break;
		case 6:
			message += "H264 decoding error.";
			break;
		case 7:
			message += "Audio decoding error: audio type not supported.";
			break;
		case 8:
			message += "Decoding error: unknown type.";
			break;
		case 10:
			message += "Failed to access network. Please check the network setting of the mobile device or the address and port of the target device.";
			break;
		case 11:
			message += "HTTP connection failed. Please check the address and port of the target device.";
			break;
		case 12:
			message += "HTTP authentication not supported by the mobile device. Please try a different port except 80, 8080 and 443.";
			break;
		case 13:
			message += "No privilege to access network.";
			break;
		case 14:
			message += "HTTP connection failed. Please try a different port except 80, 8080 and 443.";
			break;
		case 15:
			message += "DDNS lookup failed. Please confirm the DDNS address and port of the target device.";
			break;
		case 21:
			message += "HTTP authentication error. Please check the login account and password.";
			break;
		case 22:
			message += "Connection full.";
			break;
		case 23:
			message += "Channel number out of range.";
			break;
		case 24:
			message += "Only one administrator login is permitted.";
			break;
		case 25:
			message += "ACMEGUARD protected.";
			break;
		case 26:
			message += "Error occurs while parsing data of configuration menu.";
			break;
		case 27:
			message += "Error occurs during login process.";
			break;
		case 28:
			message += "Error occurs while parsing login message.";
			break;
		case 29:
			message += "Login page not found. Please check the type, address and port of the target device.";
			break;
		case 34:
			message += "No privilege to access this operation.";
			break;
		case 41:
			message += "No video from the channel.";
			break;
		case 42:
			message += "No recorded video for playback.";
			break;
		case 44:
			message += "No event video for playback.";
			break;
		case 2:
			message += "Data incorrect: not image data.";
			break;
		case 1:
			message += "No data input.";
			break;
		case 45:
			message += "Error occurs while streaming.";
			break;
		case 46:
			message += "Error occurs while opening video stream.";
			break;
		case 48:
			message += "End of playback";
			break;
		case 52:
			message += "Error occurs while I/O closing.";
			break;
		case 53:
			message += "No space for snapshot";
			break;
		case 55:
			message += "No snapshot directory";
			break;
		case 56:
			message += "File I/O error";
			break;
		case 57:
			message += "Snapshot failed";
			break;
		case 64:
			message += "Error occurs while setting event playback.";
			break;
		case 65:
			message += "Error occurs while setting playback start time.";
			break;
		case 66:
			message += "Error occurs while setting playback channel.";
			break;
		case 67:
			message += "Error occurs while setting bandwidth.";
			break;
		case 68:
			message += "Error occurs while acquiring playback start/end time.";
			break;
		case 69:
			message += "Error occurs while setting language of configuration menu.";
			break;
		case 71:
			message += "PTZ failed";
			break;
		case 72:
			message += "Failed to change configuration of the DVR. Please reconnect to the DVR and change again.";
			break;
		case 74:
			message += "No privilege for PTZ";
			break;
		case 75:
			message += "Error occurs while acquiring event list.";
			break;
		case 76:
			message += "Error occurs while acquiring event list.";
			break;
		case 77:
			message += "Error occurs while stopping playback.";
			break;
		case 78:
			message += "Error occurs while pausing playback.";
			break;
		case 79:
			message += "Error occurs while resuming playback.";
			break;
		case 80:
			message += "Error occurs while fast forwarding playback.";
			break;
		case 81:
			message += "Error occurs while fast backwarding playback.";
			break;
		// Any unlisted code, 0 included, empties the message while the code itself stays stored.
		// For example, setError(99) leaves code 99 and an empty message.
		default:
			message = "";
		}

	}

	/**
	 * Listed codes append, so clearError must come first to get a single message.
	 */
	public static void setError(int code) {
		setCode(code);
	}

	public static String getMessage() {
		return message;
	}

	public static boolean isError() {
		// Example: code 53 is an info code, so isError is false even though getMessage is not
		// empty. An unlisted code such as 99 gives true with an empty message.
		return code != 0 && !isInfoCode();
	}

	public static boolean isInfoCode() {
		// Snapshot results, PTZ outcomes and end of playback are reported as information rather
		// than errors.
		return code == 53 || code == 55 || code == 56 || code == 57
				|| code == 74 || code == 71 || code == 48;
	}

	public static void clearError() {
		// Code 0 falls into the default case, so this resets the code and also empties the
		// message.
		setError(0);
	}

	public static void mapCode(int code) {
		// Maps another numbering onto the codes above; for example, 2 becomes 11 (HTTP connection
		// failed) and 22 becomes 21 (authentication error). Some inputs share text: 37 and 48 map
		// to 75 and 76, which carry the same message.
		switch (code) {
		case -1:
			// -1 leaves code and message unchanged.
			break;
		case 1:
			setError(52);
			break;
		case 2:
			setError(11);
			break;
		case 3:
			setError(14);
			break;
		case 4:
			setError(13);
			break;
		case 5:
			setError(10);
			break;
		case 11:
			setError(15);
			break;
		case 12:
			setError(20);
			break;
		case 21:
			setError(12);
			break;
		case 22:
			setError(21);
			break;
		case 23:
			setError(27);
			break;
		case 24:
			setError(28);
			break;
		case 25:
			setError(22);
			break;
		case 26:
			setError(29);
			break;
		case 27:
			setError(24);
			break;
		case 28:
			setError(25);
			break;
		case 31:
			setError(68);
			break;
		case 32:
			setError(62);
			break;
		case 33:
			setError(67);
			break;
		case 34:
			setError(71);
			break;
		case 35:
			setError(66);
			break;
		case 36:
			setError(65);
			break;
		case 37:
			setError(75);
			break;
		case 38:
			setError(64);
			break;
		case 39:
			setError(69);
			break;
		case 40:
			setError(63);
			break;
		case 41:
			setError(70);
			break;
		case 42:
			setError(72);
			break;
		case 43:
			setError(74);
			break;
		case 44:
			setError(26);
			break;
		case 45:
			setError(44);
			break;
		case 46:
			setError(49);
			break;
		case 47:
			setError(34);
			break;
		case 48:
			setError(76);
			break;
		case 49:
			setError(77);
			break;
		case 50:
			setError(78);
			break;
		case 51:
			setError(79);
			break;
		case 52:
			setError(80);
			break;
		case 53:
			setError(81);
			break;
		// Every other input, 0 included, becomes 100 (unknown error), so mapCode never clears the
		// error.
		default:
			setError(100);
		}

	}
}
