/*
 * Locates a block header after the descriptor's total length, takes its type as kind, and copies
 * the bytes after that header into payload. status returns 1 when no block was parsed or the
 * descriptor reports no payload, 2 when nothing was copied, and 0 otherwise.
 */
package dataframe;

public final class PayloadFrame extends Frame {
	public FrameDescriptor descriptor = null; //总结构描述
	public BlockHeader subHeader = null; //块头描述

	public PayloadFrame(FrameDescriptor frameDescriptor, byte[] data) { 
		super(data);

		this.descriptor = frameDescriptor;

		parseBlock(this.descriptor, data);
	}

	private void parseBlock(FrameDescriptor frameDescriptor, byte[] data) { 
		int blockOffset = frameDescriptor.getTotalLength();
		// Unflagged blocks need 32 bytes because BlockHeader reads up to offset+28; flagged ones
		// read no bytes.
		if ((blockOffset < 0) || (blockOffset > data.length)
				|| (!frameDescriptor.isFlagged() && (data.length - blockOffset < 32))) {
			return;
		}

		this.subHeader = new BlockHeader(data, blockOffset,
				frameDescriptor.isFlagged(),
				frameDescriptor.isSecondVersion(), frameDescriptor.hasFlagBit());

		this.kind = this.subHeader.getBlockType();

		int payloadOffset = blockOffset + this.subHeader.getHeaderLength();
		if (payloadOffset > data.length) {
			return;
		}
		// Example: a total length of 232 and a header of 32 in a 1000-byte buffer copy 736 bytes.
		int payloadLength = data.length - payloadOffset;
		this.payload = new byte[payloadLength];
		System.arraycopy(data, payloadOffset, this.payload, 0, payloadLength);
	}

	@Override
	public final int status() { 
		if ((this.descriptor != null) && (this.subHeader != null)) {
			if (!this.descriptor.hasPayload()) {
				return 1;
			}
			if (this.payload == null) {
				return 2;
			}
			return 0;
		}
		return 1;
	}
}
