/*
 * Base for frames: subclasses fill payload and kind from raw and report status codes.
 */
package dataframe;

public abstract class Frame {
	byte[] raw = null; //数据帧

	byte[] payload = null; //数据段

	public int kind = 0; //帧类型，JPEG为13

	public Frame() {
	}

	public Frame(byte[] data) {
		this.raw = data;
	}

	public final byte[] getPayload() {
		return this.payload;
	}

	public abstract int status();
}
