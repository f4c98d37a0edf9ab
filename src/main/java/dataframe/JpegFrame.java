/*
 * Treats the whole buffer as payload and sets kind 13 when it begins with a JPEG start marker;
 * status returns 0 then, else 1.
 */
package dataframe;

public final class JpegFrame extends Frame {
	public JpegFrame(byte[] data) { 
		super(data);

		this.payload = this.raw;

		// JPEG start-of-image marker 0xFF 0xD8
		if (((this.payload[0] & 0xFF) == 255)
				&& ((this.payload[1] & 0xFF) == 216)) {
			this.kind = 13; 
		} else
			this.kind = 0; 
	}

	@Override
	public final int status() { 
		if (this.raw != null) {
			if (this.kind == 13) {
				return 0;
			}
			return 1;
		}
		return 2;
	}
}
