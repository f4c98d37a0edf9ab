/*
 * Converts planar 4:2:0 data, where each U and V sample covers a 2x2 block of Y samples, into ARGB
 * images at full size, half width, half height, quarter size or an arbitrary target size.
 * configure() must run before decodeFrame(): it stores the planes and dimensions in fields and
 * allocates the two row buffers sized for the chosen mode. decodeFrame() then picks one private
 * decoder from the same mode and interlaced flag. The row buffers are shared by every decode on
 * one instance. Each decoder catches any exception, prints its loop indices and returns the image
 * as filled so far.
 */
package decoder;

import decoder.mp4.ClipTable;
import decoder.mp4.RgbYuvTables;

import java.awt.image.BufferedImage;

/*
 * FrameDecoder turns the Y, U and V planes of a frame into a BufferedImage.
 * The pixels of each output row are first computed into a reusable int[] row buffer
 * and then copied into the image with setRGB().
 */
public final class FrameDecoder {

	/**
	 * The three planes are held by reference, not copied; every sample is read through & 0xff, so
	 * only the low 8 bits of each char count.
	 */
	private char[] yPlane = null;
	private char[] uPlane = null;
	private char[] vPlane = null;
	private int width = 0;
	private int height = 0;
	/**
	 * Derived in configure() with integer division, so an odd width of 7 gives 3 and the last luma
	 * column is not read by the pair-based decoders; halfWidth is also the row stride of the
	 * chroma planes.
	 */
	private int halfWidth = 0;
	private int halfHeight = 0;

	/**
	 * Chooses both the buffer sizes in configure() and the decoder in decodeFrame(), so the two
	 * switches must stay in step.
	 */
	private int mode = 0;
	/**
	 * Only assigned when mode is outside 0 to 4; decodeScaled() reads its width and height.
	 */
	private FrameSize scaleTarget = null;
	/**
	 * Read only for modes 0, 3 and 4, where it selects the variant that reads just the upper half
	 * of the source rows.
	 */
	private boolean interlaced = false;

	/**
	 * Each decoder fills one or two of these per source row pair and copies them out with setRGB,
	 * so their lengths must be at least the output width of the chosen mode.
	 */
	private int[] rowBufferTop = null;
	private int[] rowBufferBottom = null;

	/**
	 * @param yPlane Y component
	 * @param uPlane U component
	 * @param vPlane V component
	 * @param width actual width of the corresponding frame
	 * @param height actual height of the corresponding frame
	 * @param mode decoding mode; 0 to 4 are the fixed modes, any other value scales to scaleTarget
	 * @param interlaced whether the corresponding frame is interlaced or not
	 * @param scaleTarget for modes other than 0 to 4, the size of the resulting BufferedImage.
	 * 			Otherwise, this parameter is ignored.
	 */
	public final void configure(char[] yPlane, char[] uPlane, char[] vPlane, int width, int height, int mode, boolean interlaced, FrameSize scaleTarget) {
		this.yPlane = yPlane;
		this.uPlane = uPlane;
		this.vPlane = vPlane;
		this.width = width;
		this.height = height;
		this.halfWidth = this.width / 2;
		this.halfHeight = this.height / 2;
		this.mode = mode;
		this.interlaced = interlaced;
		// Buffer lengths follow each mode's output width: full width for 0 and 2, halfWidth for 1,
		// 3 and 4, and the target width when scaling.
		switch (this.mode) {
		case 0:
			rowBufferTop = new int[this.width];
			rowBufferBottom = new int[this.width];
			break;
		case 1:
			rowBufferTop = new int[this.halfWidth];
			rowBufferBottom = new int[this.halfWidth];
			break;
		case 2:
			rowBufferTop = new int[this.width];
			rowBufferBottom = null; // only one row per pair of source rows is written in this mode
			break;
		case 3:
		case 4:
			rowBufferTop = new int[this.halfWidth];
			rowBufferBottom = new int[this.halfWidth];
			break;
		default:
			this.scaleTarget = scaleTarget;
			rowBufferTop = new int[this.scaleTarget.getWidth()];
			rowBufferBottom = new int[this.width]; // a target of the frame's own size is decoded as mode 0
			break;
		}
	}

	/**
	 * A wrapper that selects a mode to decode
	 * @return BufferedImage after decoding
	 */
	public final BufferedImage decodeFrame() {
		switch (mode) {
		case 0:
			if (interlaced) {
				return decodeYuv420Interlaced();
			} else {
				return decodeYuv420();
			}
		case 1:
			return decodeHalfWidth();
		case 2:
			return decodeHalfHeight();
		case 3:
		case 4:
			if (interlaced) {
				return decodeQuarterDual();
			} else {
				return decodeQuarter();
			}
		default:
			return decodeScaled();
		}
	}

	/**
	 * @return decode a complete frame, no rotation
	 */
	private BufferedImage decodeYuv420() {
		BufferedImage destinationImage = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, ypos = 0;
		try {
			// Each pass handles one pair of luma rows sharing one chroma row: for width 4, i = 0
			// reads chroma 0 and 1 and Y indices 0, 1, 4, 5 then 2, 3, 6, 7, filling output rows 0
			// and 1.
			for (i = 0; i < height; i += 2) {
				index = 0;
				// Chroma has one row of halfWidth samples per two luma rows, hence the shift of i.
				pos = (i >> 1) * halfWidth;
				ypos = i * width;
				for (j = 0; j < halfWidth; j++) {
					// The chroma terms are computed once and shared by the four luma samples of
					// the 2x2 block.
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					int luma = RgbYuvTables.yTable[yPlane[ypos] & 0xff];
					// Each channel is the luma term plus a chroma term, shifted right by 13 and
					// looked up in the clip table at an offset of 384; red goes to bits 16 to 23,
					// green to 8 to 15, blue to 0 to 7, with alpha fixed at 0xff.
					rowBufferTop[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + 1] & 0xff];
					rowBufferTop[index + 1] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					// ypos + width is the same column one luma row below.
					luma = RgbYuvTables.yTable[yPlane[ypos + width] & 0xff];
					rowBufferBottom[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + width + 1] & 0xff];
					rowBufferBottom[index + 1] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					pos++;
					ypos += 2;
					index += 2;
				}
				// Both buffers are copied only after the whole pair is filled, rows i and i + 1 of
				// the image.
				destinationImage.setRGB(0, i, width, 1, rowBufferTop, 0, width);
				destinationImage.setRGB(0, i + 1, width, 1, rowBufferBottom, 0, width);
			}
		} catch (Exception e) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}
		return destinationImage;
	}

	/**
	 * @return decode the upper half of the rows of an interlaced frame into an image of half the height
	 */
	private BufferedImage decodeYuv420Interlaced() {
		BufferedImage destinationImage = new BufferedImage(this.width, this.height / 2, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, ypos = 0;
		try {
			// The loop stops at half the height, so only source rows 0 to height/2 - 1 and the
			// first half of the chroma rows are read, and each source row goes to the output row
			// with the same number.
			for (i = 0; i < this.height / 2; i += 2) {
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;
				for (j = 0; j < halfWidth; j++) {
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					int luma = RgbYuvTables.yTable[yPlane[ypos] & 0xff];
					rowBufferTop[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + 1] & 0xff];
					rowBufferTop[index + 1] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + width] & 0xff];
					rowBufferBottom[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + width + 1] & 0xff];
					rowBufferBottom[index + 1] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					pos++;
					ypos += 2;
					index += 2;
				}
				destinationImage.setRGB(0, i, width, 1, rowBufferTop, 0, width);
				destinationImage.setRGB(0, i + 1, width, 1, rowBufferBottom, 0, width);
			}
		} catch (Exception e) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}
		return destinationImage;
	}

	/**
	 * @return a double width-reduced frame
	 */
	private BufferedImage decodeHalfWidth() {
		BufferedImage halfWidthImage = new BufferedImage(halfWidth, this.height, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, ypos = 0;
		try {
			for (i = 0; i < this.height; i += 2)
			{
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;
				// Only the left sample of each horizontal luma pair is kept, with the shared
				// chroma of its block, so each output row has halfWidth pixels while both rows of
				// the pair are still written.
				for (j = 0; j < halfWidth; j++) {
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					int luma = RgbYuvTables.yTable[yPlane[ypos] & 0xff];
					rowBufferTop[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + width] & 0xff];
					rowBufferBottom[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					pos++;
					ypos += 2;
					index++;
				}
				halfWidthImage.setRGB(0, i, halfWidth, 1, rowBufferTop, 0, halfWidth);
				halfWidthImage.setRGB(0, i + 1, halfWidth, 1, rowBufferBottom, 0, halfWidth);
			}
		} catch (Exception e) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}
		return halfWidthImage;
	}

	/**
	 * @return a double height-reduced frame
	 */
	private BufferedImage decodeHalfHeight() {
		BufferedImage halfHeightImage = new BufferedImage(this.width, this.height / 2, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, ypos = 0;
		try {
			// Every source row pair goes through the loop, but only the upper row's luma is read;
			// it lands on output row i/2, so source rows 4 and 5 give output row 2.
			for (i = 0; i < this.height; i += 2)
			{
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;
				for (j = 0; j < halfWidth; j++) {
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					int luma = RgbYuvTables.yTable[yPlane[ypos] & 0xff];
					rowBufferTop[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + 1] & 0xff];
					rowBufferTop[index + 1] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					pos++;
					ypos += 2;
					index += 2;
				}
				halfHeightImage.setRGB(0, i/2, width, 1, rowBufferTop, 0, width);
			}
		} catch (Exception e) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}
		return halfHeightImage;
	}

	/**
	 * @return a 4x-reduced frame
	 */
	private BufferedImage decodeQuarter() {
		BufferedImage destinationImage = new BufferedImage(halfWidth, halfHeight, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, ypos = 0;
		try {
			for (i = 0; i < this.height; i += 2) // every second pixel of every second row
			{
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;
				for (j = 0; j < halfWidth; j++) {
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					// Only the top-left luma of each 2x2 block is used, giving exactly one output
					// pixel per chroma sample.
					int luma = RgbYuvTables.yTable[yPlane[ypos] & 0xff];
					rowBufferTop[index++] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					pos++;
					ypos += 2;
				}
				// Source row i maps to output row i / 2, so i = 6 writes row 3.
				destinationImage.setRGB(0, i / 2, halfWidth, 1, rowBufferTop, 0, halfWidth);
			}
		} catch (Exception e) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}
		return destinationImage;
	}

	/**
	 * @return a 4x-reduced frame decoded from an interlaced frame
	 */
	private BufferedImage decodeQuarterDual() {
		BufferedImage destinationImage = new BufferedImage(halfWidth, halfHeight, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, ypos = 0;
		try {
			for (i = 0; i < this.height/2; i += 2) // only the upper half of the source rows
			{
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;
				for (j = 0; j < halfWidth; j++) {
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					// The top-left and bottom-left luma of each block give one pixel each, to the
					// top and bottom buffers.
					int luma = RgbYuvTables.yTable[yPlane[ypos] & 0xff];
					rowBufferTop[index] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					luma = RgbYuvTables.yTable[yPlane[ypos + width] & 0xff];
					rowBufferBottom[index++] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
					pos++;
					ypos += 2;
				}
				// Output rows match source rows i and i + 1 directly, so the halfHeight rows of
				// the image come from the upper half of the source at half width.
				destinationImage.setRGB(0, i, halfWidth, 1, rowBufferTop, 0, halfWidth);
				destinationImage.setRGB(0, i+1, halfWidth, 1, rowBufferBottom, 0, halfWidth);
			}
		} catch (Exception e) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}
		return destinationImage;
	}

	/**
	 * @return a frame WIDTH*HEIGHT scaled to fit into scaleTarget frame
	 */
	private BufferedImage decodeScaled() {
		// A target equal to the frame size goes to decodeYuv420(), which ignores the interlaced
		// flag and relies on rowBufferBottom having been given the frame width in configure().
		int dwidth = scaleTarget.getWidth();
		int dheight = scaleTarget.getHeight();
		if (dwidth == width && dheight == height) {
			return decodeYuv420(); // normal standard mode
		}
		BufferedImage destinationImage = new BufferedImage(dwidth, dheight, BufferedImage.TYPE_INT_ARGB);
		int i = 0, j = 0, index = 0, pos = 0, dx = 0, dy = 0;
		try {
			// Each output pixel takes a lower-or-equal source sample: output row j maps to source
			// row j * height / dheight and column i likewise, so for height 240 and dheight 100, j
			// = 3 reads row 7.
			for (j = 0; j < dheight; j++) {
				dy = j * height / dheight; // truncated, not rounded
				for (i = 0; i < dwidth; i++) {
					dx = i * width / dwidth; // truncated, not rounded
					index = (dy * width + dx);
					// The chroma index halves both the column and the row of the luma index: for
					// width 8, dy = 3 and dx = 5 give index 29 and pos = 2 + 1 * 4 = 6.
					pos = ((index % width) / 2) + (((index / width) >> 1) * halfWidth);
					int uPix = uPlane[pos] & 0xff;
					int vPix = vPlane[pos] & 0xff;
					int luma = RgbYuvTables.yTable[yPlane[index] & 0xff];
					int blue_inc = RgbYuvTables.blueFromCb[uPix];
					int green_inc = RgbYuvTables.greenFromCb[uPix] + RgbYuvTables.greenFromCr[vPix];
					int red_inc = RgbYuvTables.redFromCr[vPix];
					// Only rowBufferTop, sized to the target width in configure(), is used here.
					rowBufferTop[i] = 0xff000000 | (ClipTable.clip[384 + ((luma + red_inc) >> 13)] << 16) | (ClipTable.clip[384 + ((luma - green_inc) >> 13)] << 8) | (ClipTable.clip[384 + ((luma + blue_inc) >> 13)]);
				}
				destinationImage.setRGB(0, j, dwidth, 1, rowBufferTop, 0, dwidth);
			}
		} catch (Exception e) {
			System.out.println(e + " exception happens while y = " + j + " and x = " + i + " and dx = " + dx + " and dy = " + dy);
		}
		return destinationImage;
	}

}
