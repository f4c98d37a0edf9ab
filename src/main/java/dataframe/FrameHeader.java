/*
 * Parses a header that needs 32 bytes from offset. For type 64 with version 50 or 54, byte 15 must
 * equal the XOR of bytes 0 to 14, or parsing stops. It then reads the top bit of byte 3, two
 * 32-bit ints and bit fields of bytes 12 and 14. isParsed stays false on null, short or
 * mismatching input.
 */
package dataframe;

import utility.ByteUtils;

public final class FrameHeader {

	private boolean parsed = false; 
	public byte type = 0; 
	public byte version = 0; 
	public byte flagged; 
	public int payloadSize = 0; 
	public int timestampSeconds = 0; 
	public byte flagA; 
	public byte frameGroup = 0; 
	public byte index; 
	public byte checksum; 

	public FrameHeader(byte[] data, int offset) { 
		if (data == null) { 
			return;
		}
		if (data.length - offset < 32) { 
			return;
		}

		this.type = data[offset]; 
		this.version = data[(offset + 1)]; 

		boolean secondVersion = this.version == 54; 

		if ((this.type == 64) && ((this.version == 50) || (this.version == 54))) { 
			this.checksum = data[(offset + 15)]; 

			// XOR over the first 15 header bytes
			int xor = 0; 
			for (int j = 0; j < 15; j++) { 
				// The byte cast keeps xor signed like checksum, so 0xF0 compares as -16 on both
				// sides.
				xor = (byte) (xor ^ data[(offset + j)]); 
			}
			if (xor != this.checksum) { 
				return;
			}
		}

		this.flagged = ((byte) ((data[(offset + 3)] & 0xFF) >> 7)); 

		this.payloadSize = ByteUtils.readInt32(secondVersion, data, 
				offset + 4); 

		this.timestampSeconds = ByteUtils.readInt32(secondVersion, 
				data, offset + 8); 

		this.flagA = ByteUtils.extractBits(data[(offset + 12)], 3, 
				3); 

		this.frameGroup = ByteUtils.extractBits(data[(offset + 14)], 
				1, 3); 

		this.index = ByteUtils.extractBits(data[(offset + 14)], 4, 
				8); 

		this.parsed = true; 
	}

	public final boolean isParsed() { 
		return this.parsed;
	}
}
