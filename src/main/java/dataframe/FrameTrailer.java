/*
 * The no-argument trailer is valid outright; the parsing one is valid only when the 32-bit value
 * at offset is zero.
 */
package dataframe;

import utility.ByteUtils;

public final class FrameTrailer {
	private boolean valid = false;

	int count; 

	public FrameTrailer() { 
		this.valid = true;
	}

	public FrameTrailer(byte[] data, int offset, boolean secondVersion) {
		this.count = ByteUtils.readInt32(secondVersion, data, offset);
		if (this.count == 0) { 
			this.valid = true;
			return;
		}
	}

	public final boolean isValid() { 
		return this.valid;
	}
}
