/*
 * Reads the 16-bit length two bytes past offset, passing the version flag.
 */
package dataframe;

import utility.ByteUtils;

public final class FrameLength {
	public int length = 0;

	public FrameLength(byte[] data, int offset, boolean secondVersion) {
		this.length = ByteUtils.readInt16(secondVersion, data,
				offset + 2);
	}
}
