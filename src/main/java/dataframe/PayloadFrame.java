package dataframe;

public final class PayloadFrame extends Frame {
	public FrameDescriptor descriptor = null; //总结构描述
	public BlockHeader subHeader = null; //块头描述

	public PayloadFrame(FrameDescriptor frameDescriptor, byte[] data) { 
		super(data);

		this.descriptor = frameDescriptor;

		parseDescriptor(this.descriptor, data);
	}

	private void parseDescriptor(FrameDescriptor frameDescriptor, byte[] data) { 
		int i = frameDescriptor.getTotalLength();
		if ((i < 0) || (i > data.length)
				|| (!frameDescriptor.isFlagged() && (data.length - i < 32))) {
			return;
		}

		this.subHeader = new BlockHeader(data, i,
				frameDescriptor.isFlagged(),
				frameDescriptor.isSecondVersion(), frameDescriptor.hasFlagBit());

		this.kind = this.subHeader.getBlockType();

		int j = i + this.subHeader.getHeaderLength();
		if (j > data.length) {
			return;
		}
		int k = data.length - j;
		this.payload = new byte[k];
		System.arraycopy(data, j, this.payload, 0, k);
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
