/*
 * Describes a frame prefix: a 16-byte header at offset, then a 16-byte block whose 16-bit length
 * field counts extra bytes, then optionally a trailer after those 32 bytes. getTotalLength adds
 * that count to 32. An invalid trailer zeroes the count, so the total falls back to 32. Version
 * byte 54 is passed on as the flag to the length and trailer reads.
 */
package dataframe;

public final class FrameDescriptor {
	private FrameHeader header = null; //帧头
	private FrameLength lengthField = null; //数据段长度
	private FrameTrailer trailer = null; //帧尾

	public static int firstSize = 16; //第一字长
	public static int secondSize = 16; //第二字长
	/**
	 * Computed once at class load; later changes to the two sizes do not update it.
	 */
	public static int totalSize = firstSize + secondSize; //总的字长

	public FrameDescriptor(byte[] data, int offset, boolean readTrailer) {
		this.header = new FrameHeader(data, offset);

		// The length field is read only for a parsed header whose payload size lies between 1 and
		// 999999; otherwise getTotalLength is just 32.
		if (hasPayload()) {

			this.lengthField = new FrameLength(data, offset
					+ firstSize, this.header.version == 54);

			if (readTrailer && (this.lengthField.length > 0)
					&& (data.length > offset + totalSize)) {
				// A count of 16 takes the no-argument trailer, which is valid without reading any
				// bytes.
				if (this.lengthField.length == 16) {
					this.trailer = new FrameTrailer();
				} else
					this.trailer = new FrameTrailer(data,
							offset + totalSize, this.header.version == 54);
				if (!this.trailer.isValid())
					this.lengthField.length = 0;
			}
		}
	}

	public final boolean verifyTrailer(byte[] data, int offset) {
		if (this.lengthField.length != 0) {
			if (this.lengthField.length == 16) {
				this.trailer = new FrameTrailer();
			} else {
				this.trailer = new FrameTrailer(data,
						offset, this.header.version == 54);
			}
			if (!this.trailer.isValid()) {
				this.lengthField.length = 0;
			}
		}
		return this.trailer.isValid();
	}

	public final int getTotalLength() {
		// Example: a length field of 200 gives 232.
		if (this.lengthField != null)
			return totalSize + this.lengthField.length;
		return totalSize;
	}

	public final int getExtLength() {
		if (this.lengthField != null)
			return this.lengthField.length;
		return 0;
	}

	public final boolean hasPayload() {
		if ((this.header.isParsed()) && (this.header.payloadSize < 1000000)
				&& (this.header.payloadSize != 0)) {
			return true;
		}
		return false;
	}

	public final boolean isEmptyFrame() {
		if ((this.header.isParsed()) && (this.header.payloadSize == 0)) {
			return true;
		}
		return false;
	}

	public final int getFrameGroup() {
		return this.header.frameGroup;
	}

	public final int getPayloadSize() {
		if ((this.header.payloadSize < 1000000)
				&& (this.header.payloadSize > 0))
			return this.header.payloadSize;
		return 0;
	}

	public final long getTimestampMillis() {
		// The long literal keeps the product out of int overflow: 3,000,000 seconds gives
		// 3,000,000,000.
		return this.header.timestampSeconds * 1000L;
	}

	public final boolean isSecondVersion() {
		if (this.header != null) {
			if (this.header.version == 54) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final boolean isFlagged() {
		if (this.header != null) {
			if (this.header.flagA == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final boolean hasFlagBit() {
		if (this.header != null) {
			if (this.header.flagged == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final int getIndex() {
		if (this.header != null) {
			return this.header.index + 1;
		}
		return -1;
	}
}
