/*
 * Derives a block type code from the high nibble of the byte at offset+3, refined by the
 * descriptor's flag bit or by bit 0 of the byte at offset+28. Header length is 32, except 0 for
 * flagged second-version frames.
 */
package dataframe;

import utility.ByteUtils;

/**
 * 块头：解析块类型及块头长度。
 */
public final class BlockHeader {
	private int blockType; //块类型

	private int headerLength = 32;

	public BlockHeader(byte[] data, int offset, boolean flagged, boolean secondVersion, boolean flagBit) { 
		if (flagged) { 
			this.blockType = 12;

			if (secondVersion)
				this.headerLength = 0;
			return;
		}

		//第4字节的高四位为块类型
		this.blockType = (data[(offset + 3)] >> 4 & 0xF); 

		switch (this.blockType) {
		case 12: 
		case 13: 
			if (flagBit) { 
				this.blockType = 210;
			} else if ((data[(offset + 28)] & 0x1) == 0) { 
				this.blockType = 209;
			}
			break;
		case 15: 
			if (flagBit) { 
				this.blockType = 242;
			} else if ((data[(offset + 28)] & 0x1) == 0) { 
				this.blockType = 241;
			}
			break;
		case 14: 
			if (flagBit) { 
				this.blockType = 226;
			} else if ((data[(offset + 28)] & 0x1) == 0) { 
				this.blockType = 225;
			}
			break;
		default: 
			this.blockType = 0;
			ByteUtils.printHex(data, offset, 4);
		}
	}

	public final int getBlockType() { 
		return this.blockType;
	}

	public final int getHeaderLength() { 
		return this.headerLength;
	}
}
