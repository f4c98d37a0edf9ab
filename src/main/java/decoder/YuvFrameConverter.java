package decoder;

import decoder.mp4.ClipTable;
import decoder.mp4.RgbYuvTables;

import java.awt.image.BufferedImage;

/**
 * YuvFrameConverter converts a YCrCb video frame into a BufferedImage. Clients should instantiate this
 * class, supply a video frame, and then call the toImage method to get the image.
 * <P>
 * This class must be initialized with a YCrCb video frame prior to calling toImage. The initialization
 * is done via the setFrame method. Clients may use this object as many times as necessary by
 * supplying new frames via setFrame prior to each call of toImage.
 */
public final class YuvFrameConverter {
	/**
	 * The planes are held by reference, so a later change to the caller's arrays shows in the next
	 * toImage call.
	 */
	private byte[] yPlane = null;

	private byte[] uPlane = null;    // U plane data

	private byte[] vPlane = null;    // V plane data

	private int width = 0;

	private int height = 0;

	private int halfWidth = 0;

	private int halfHeight = 0;

	private int format = 0;    // The format of the conversion to make

	/**
	 * Set only for the scaling formats; other formats leave any earlier provider in place.
	 */
	private FrameSize sizeProvider = null;

	private boolean interlaced = false;

	/**
	 * Row buffers are reused for every output row. setFrame sizes them for the chosen format, and
	 * each converter assumes that size.
	 */
	private int[] rowTop = null;

	private int[] rowBottom = null;

	/**
	 * Creates an empty YuvFrameConverter. The setFrame method should be used to supply the video frame.
	 * The toImage method can then be called to make the conversion.
	 */
	public YuvFrameConverter() { }

	/**
	 * Sets the video frame to convert. It must specify the Y, U, and V data stored in three separate
	 * planes (byte arrays), and it must specify the format in which the data should be converted.
	 * Format 0 converts the full frame, 1 halves the width, 2 halves the height, 3 and 4 halve both,
	 * and any other value scales the frame to the size given by the size provider. This method may be
	 * called more than once for a given YuvFrameConverter object. Each time it is called, the frame
	 * planes and format set via a previous call will be replaced.
	 *
	 * @param yData
	 *            A byte array holding the Y data.
	 * @param uData
	 *            A byte array holding the U data.
	 * @param vData
	 *            A byte array holding the V data.
	 * @param w
	 *            The width of the frame planes, in pixels.
	 * @param h
	 *            The height of the frame planes, in pixels.
	 * @param fmt
	 *            The format to use.
	 * @param isInterlaced
	 *            Specifies whether or not the video frame is interlaced.
	 * @param provider
	 *            Supplies the target size; only used by the scaling format.
	 */
	public final void setFrame(byte[] yData, byte[] uData, byte[] vData, int w, int h, int fmt, boolean isInterlaced, FrameSize provider) {
		yPlane = yData;
		uPlane = uData;
		vPlane = vData;

		width = w;
		height = h;

		// Halves round down, so for a width of 177 halfWidth is 88 and the last luma column is
		// never read.
		halfWidth = w / 2;
		halfHeight = h / 2;

		format = fmt;
		interlaced = isInterlaced;

		// Each buffer length here must match the row length the matching converter passes to
		// setRGB, or setRGB reads past the buffer.
		switch (format) {
			case 0:    // full frame
				rowTop = new int[width];
				rowBottom = new int[width];

				break;

			case 1:    // half width
				rowTop = new int[halfWidth];
				rowBottom = new int[halfWidth];

				break;

			case 2:    // half height
				rowTop = new int[width];
				// Half height writes one row per pair of luma rows, so no bottom buffer is needed.
				rowBottom = null;

				break;

			case 3:    // half width and half height
			case 4:
				rowTop = new int[halfWidth];
				rowBottom = new int[halfWidth];

				break;

			default:    // scaled to the provider's size
				sizeProvider = provider;
				// rowTop holds a scaled row of the provider's width. When that equals the frame
				// width it also serves convertFrame, which needs both buffers to hold width
				// entries.
				rowTop = new int[sizeProvider.getWidth()];
				rowBottom = new int[width];    // a size equal to the frame's is converted as format 0

				break;
		}
	}

	/**
	 * Converts the YCrCb frame that was provided via setFrame prior to this call. Note that this method
	 * may be called multiple times in a row with no intervening call to setFrame. If that happens, the
	 * video frame will be converted the same way all over again.
	 */
	public final BufferedImage toImage() {
		BufferedImage image = null;

		// Call the proper method for the proper format
		switch (format) {
			// Interlacing only matters for formats 0, 3 and 4; the other formats ignore the flag.
			case 0:
				if (interlaced) {
					image = convertInterlaced();
				} else {
					image = convertFrame();
				}

				break;

			case 1:
				image = convertHalfWidth();

				break;

			case 2:
				image = convertHalfHeight();

				break;

			case 3:
			case 4:
				if (interlaced) {
					image = convertHalfHeightPairs();
				} else {
					image = convertQuarter();
				}

				break;

			default:
				image = convertScaled();

				break;
		}

		return image;
	}

	/**
	 * Converts the given YCrCb frame to RGB in a full-sized BufferedImage.
	 */
	private BufferedImage convertFrame() {
		// Create the new image
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		int index = 0;
		int pos = 0;
		int ypos = 0;
		int yposA = 0;
		int i = 0;
		int j = 0;
		int h = 0;

		try {
			// Planes are 4:2:0: each U and V sample covers a 2x2 block of luma, so rows are taken
			// two at a time and one chroma row serves both.
			for (i = 0; i < height; i += 2) {
				index = 0;
				// For width 176 and i = 4: pos = 2 * 88 = 176 and ypos = 4 * 176 = 704.
				pos = (i >> 1) * halfWidth;
				ypos = i * width;

				for (j = 0; j < halfWidth; j++) {
					// Look up tables are used to speed up this conversion.
					int cu = uPlane[pos] & 0xff;    // extract the Cb color (U)
					int cv = vPlane[pos] & 0xff;    // extract the Cr color (V)
					int b = RgbYuvTables.blueFromCb[cu];    // convert the color (U)
					int g = RgbYuvTables.greenFromCb[cu] + RgbYuvTables.greenFromCr[cv];    // convert the color (U and V)
					int r = RgbYuvTables.redFromCr[cv];    // convert the color (V)
					int ct_y = RgbYuvTables.yTable[yPlane[ypos] & 0xff];    // extract the Y color

					// Save items to make things a bit more efficient
					yposA = ypos + width;

					// Convert top two pixels
					rowTop[index] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;
					ct_y = RgbYuvTables.yTable[yPlane[ypos + 1] & 0xff];    // extract the Y color
					// The >> 13 scales the table sums down by 8192, and the 384 offset lets
					// negative sums still index the clip table. The high byte makes the pixel
					// opaque.
					rowTop[index + 1] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;

					// Convert bottom two pixels
					ct_y = RgbYuvTables.yTable[yPlane[yposA] & 0xff];    // extract the Y color
					rowBottom[index] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;
					ct_y = RgbYuvTables.yTable[yPlane[yposA + 1] & 0xff];    // extract the Y color
					rowBottom[index + 1] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8
							| ClipTable.clip[384 + ((ct_y + b) >> 13)] | 0xff000000;

					pos++;
					ypos += 2;
					index += 2;
				}

				// Two image rows are written per pass, so an odd height puts the last setRGB
				// outside the image.
				image.setRGB(0, h++, width, 1, rowTop, 0, width);
				image.setRGB(0, h++, width, 1, rowBottom, 0, width);
			}
		} catch (Exception ex) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}

		return image;
	}

	/**
	 * Converts the upper half of the rows of an interlaced frame into an image of half the height.
	 */
	private BufferedImage convertInterlaced() {
		// Create the new image
		BufferedImage image = new BufferedImage(width, height / 2, BufferedImage.TYPE_INT_ARGB);

		int index = 0;
		int pos = 0;
		int ypos = 0;
		int yposA = 0;
		int i = 0;
		int j = 0;
		int h = 0;

		try {
			// Only luma rows below height / 2 are read, two per pass. For a height of 480 that
			// gives 240 output rows from rows 0 to 239.
			for (i = 0; i < height / 2; i += 2) {
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;

				for (j = 0; j < halfWidth; j++) {
					// Look up tables are used to speed up this conversion.
					int cu = uPlane[pos] & 0xff;    // extract the Cb color (U)
					int cv = vPlane[pos] & 0xff;    // extract the Cr color (V)
					int b = RgbYuvTables.blueFromCb[cu];    // convert the color (U)
					int g = RgbYuvTables.greenFromCb[cu] + RgbYuvTables.greenFromCr[cv];    // convert the color (U and V)
					int r = RgbYuvTables.redFromCr[cv];    // convert the color (V)
					int ct_y = RgbYuvTables.yTable[yPlane[ypos] & 0xff];    // extract the Y color

					// Save items to make things a bit more efficient
					yposA = ypos + width;

					// Convert top two pixels
					rowTop[index] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;
					ct_y = RgbYuvTables.yTable[yPlane[ypos + 1] & 0xff];    // extract the Y color
					rowTop[index + 1] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;

					// Convert bottom two pixels
					ct_y = RgbYuvTables.yTable[yPlane[yposA] & 0xff];    // extract the Y color
					rowBottom[index] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;
					ct_y = RgbYuvTables.yTable[yPlane[yposA + 1] & 0xff];    // extract the Y color
					rowBottom[index + 1] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8
							| ClipTable.clip[384 + ((ct_y + b) >> 13)] | 0xff000000;

					pos++;
					ypos += 2;
					index += 2;
				}

				image.setRGB(0, h++, width, 1, rowTop, 0, width);
				image.setRGB(0, h++, width, 1, rowBottom, 0, width);
			}
		} catch (Exception ex) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}

		return image;
	}

	/**
	 * Converts the given YCrCb frame to RGB in a BufferedImage while halving the width of the frame
	 * (only every second column is converted).
	 */
	private BufferedImage convertHalfWidth() {
		BufferedImage image = new BufferedImage(halfWidth, height, BufferedImage.TYPE_INT_ARGB);
		int index = 0;
		int pos = 0;
		int ypos = 0;
		int i = 0;
		int j = 0;
		int h = 0;

		try {
			for (i = 0; i < height; i += 2) {
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;

				// One output pixel per 2x2 block, from the left luma column of the pair, in both
				// the top and the bottom row, sharing the block's chroma.
				for (j = 0; j < halfWidth; j++) {
					// Look up tables are used to speed up this conversion.
					int cu = uPlane[pos] & 0xff;    // extract the Cb color (U)
					int cv = vPlane[pos] & 0xff;    // extract the Cr color (V)
					int b = RgbYuvTables.blueFromCb[cu];    // convert the color (U)
					int g = RgbYuvTables.greenFromCb[cu] + RgbYuvTables.greenFromCr[cv];    // convert the color (U and V)
					int r = RgbYuvTables.redFromCr[cv];    // convert the color (V)
					int ct_y = RgbYuvTables.yTable[yPlane[ypos] & 0xff];    // extract the Y color

					rowTop[index] = (ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)])
							| 0xff000000;

					ct_y = RgbYuvTables.yTable[yPlane[ypos + width] & 0xff];    // extract the Y color
					rowBottom[index] = (ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)])
							| 0xff000000;

					pos++;
					ypos += 2;
					index++;
				}

				image.setRGB(0, h++, halfWidth, 1, rowTop, 0, halfWidth);
				image.setRGB(0, h++, halfWidth, 1, rowBottom, 0, halfWidth);
			}
		} catch (Exception ex) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}

		return image;
	}

	/**
	 * Converts the given YCrCb frame to RGB in a BufferedImage and halves the height of the frame
	 * (only every second row is converted).
	 */
	private BufferedImage convertHalfHeight() {
		BufferedImage image = new BufferedImage(width, halfHeight, BufferedImage.TYPE_INT_ARGB);
		int index = 0;
		int pos = 0;
		int ypos = 0;
		int i = 0;
		int j = 0;
		int h = 0;

		try {
			// Only the even luma row of each pair is converted, one output row per pass, so a
			// height of 480 gives 240 rows.
			for (i = 0; i < height; i += 2) {
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;

				for (j = 0; j < halfWidth; j++) {
					// Look up tables are used to speed up this conversion.
					int cu = uPlane[pos] & 0xff;    // extract the Cb color (U)
					int cv = vPlane[pos] & 0xff;    // extract the Cr color (V)
					int b = RgbYuvTables.blueFromCb[cu];    // convert the color (U)
					int g = RgbYuvTables.greenFromCb[cu] + RgbYuvTables.greenFromCr[cv];    // convert the color (U and V)
					int r = RgbYuvTables.redFromCr[cv];    // convert the color (V)
					int ct_y = RgbYuvTables.yTable[yPlane[ypos] & 0xff];    // extract the Y color

					// Convert top two pixels
					rowTop[index] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;
					ct_y = RgbYuvTables.yTable[yPlane[ypos + 1] & 0xff];    // extract the Y color
					rowTop[index + 1] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;

					pos++;
					ypos += 2;
					index += 2;
				}

				image.setRGB(0, h++, width, 1, rowTop, 0, width);
			}
		} catch (Exception ex) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}

		return image;
	}

	/**
	 * Converts the given YCrCb frame to RGB in a BufferedImage and scales it down, halving its width
	 * and height.
	 */
	private BufferedImage convertQuarter() {
		BufferedImage image = new BufferedImage(halfWidth, halfHeight, BufferedImage.TYPE_INT_ARGB);
		int index = 0;
		int pos = 0;
		int ypos = 0;
		int i = 0;
		int j = 0;
		int h = 0;

		try {
			for (i = 0; i < height; i += 2) {
				index = 0;
				pos = (i >> 1) * halfWidth;
				ypos = i * width;

				// One pixel per 2x2 block, using its top-left luma sample; the other three samples
				// are skipped.
				for (j = 0; j < halfWidth; j++) {
					// Look up tables are used to speed up this conversion.
					int cu = uPlane[pos] & 0xff;    // extract the Cb color (U)
					int cv = vPlane[pos] & 0xff;    // extract the Cr color (V)
					int b = RgbYuvTables.blueFromCb[cu];    // convert the color (U)
					int g = RgbYuvTables.greenFromCb[cu] + RgbYuvTables.greenFromCr[cv];    // convert the color (U and V)
					int r = RgbYuvTables.redFromCr[cv];    // convert the color (V)
					int ct_y = RgbYuvTables.yTable[yPlane[ypos] & 0xff];    // extract the Y color

					// Convert one pixel
					rowTop[index++] = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)]
							| 0xff000000;

					pos++;
					ypos += 2;
				}

				image.setRGB(0, h++, halfWidth, 1, rowTop, 0, halfWidth);
			}
		} catch (Exception ex) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}

		return image;
	}

	/**
	 * Converts the upper half of the rows of an interlaced frame into an image of half the width and
	 * half the height, keeping each pair of rows.
	 */
	private BufferedImage convertHalfHeightPairs() {
		BufferedImage bufferedImage = new BufferedImage(halfWidth, halfHeight, BufferedImage.TYPE_INT_ARGB);
		int index = 0;
		int pos = 0;
		int ypos = 0;
		int yposA = 0;
		int i = 0;
		int j = 0;
		int h = 0;

		try {
			// Reads only the top halfHeight luma rows. It keeps both rows of each pair and every
			// second column, so the output is halfWidth by halfHeight.
			for (i = 0; i < halfHeight; i += 2) {
				// index stores the pixel index in the image
				index = 0;
				// pos stores the pixel index in the respective Cr/Cb arrays.
				pos = (i >> 1) * halfWidth;
				// ypos stores the pixel index in the Y array
				ypos = i * width;
				for (j = 0; j < halfWidth; j++) {
					// Look up tables are used to speed up this conversion.
					int cu = uPlane[pos] & 0xff;    // extract the Cb color (U)
					int cv = vPlane[pos] & 0xff;    // extract the Cr color (V)
					int b = RgbYuvTables.blueFromCb[cu];    // convert the color (U)
					int g = RgbYuvTables.greenFromCb[cu] + RgbYuvTables.greenFromCr[cv];    // convert the color (U and V)
					int r = RgbYuvTables.redFromCr[cv];    // convert the color (V)
					int ct_y = RgbYuvTables.yTable[yPlane[ypos] & 0xff];    // extract the Y color
					// Convert top pixel
					rowTop[index] = (ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)])
							| 0xff000000;
					// Save items to make things a bit more efficient.
					yposA = ypos + width;
					// Extract the Y color for the bottom pixel.
					ct_y = RgbYuvTables.yTable[yPlane[yposA] & 0xff];
					// Convert bottom pixel.
					rowBottom[index] = (ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)])
							| 0xff000000;
					pos++;
					ypos += 2;
					index += 1;
				}

				bufferedImage.setRGB(0, h++, halfWidth, 1, rowTop, 0, halfWidth);
				bufferedImage.setRGB(0, h++, halfWidth, 1, rowBottom, 0, halfWidth);
			}
		} catch (Exception ex) {
			System.out.println("index=" + index + ", i=" + i + ", j=" + j + ", pos=" + pos + ", ypos=" + ypos);
			System.out.println("frame_Y.length=" + yPlane.length + ", frame_U.length=" + uPlane.length + ", frame_V.length=" + vPlane.length);
		}

		return bufferedImage;
	}

	/**
	 * Converts the given YCrCb frame to RGB in a BufferedImage, scaled to the width and height given
	 * by the size provider. If that size equals the frame size, the full frame is converted.
	 */
	private BufferedImage convertScaled() {
		// A provider size equal to the frame size goes through convertFrame, which relies on both
		// row buffers holding width entries.
		int swidth = sizeProvider.getWidth();
		int sheight = sizeProvider.getHeight();

		// If the size is unchanged, just call convertFrame
		if ((swidth == width) && (sheight == height)) { return convertFrame(); }

		// Create the new image
		BufferedImage image = new BufferedImage(swidth, sheight, BufferedImage.TYPE_INT_ARGB);

		int rgbValue = 0;
		int ct_y = 0;
		int g = 0;
		int r = 0;
		int b = 0;

		int x = 0;
		int y = 0;
		int dx = 0;
		int dy = 0;

		// scale
		try {
			for (y = 0; y < sheight; y++) {
				// Nearest-neighbour source row: with a height of 240 and sheight of 120, y = 5
				// maps to dy = 10.
				dy = y * height / sheight;

				for (x = 0; x < swidth; x++) {
					dx = x * width / swidth;

					int pos = dy * width + dx;
					int pp = pos / width;
					// pos % width is dx and pp is dy. For width 176, dx 10 and dy 7, the chroma
					// index is 5 + 3 * 88 = 269.
					int pos_u = pos % width / 2 + (pp >> 1) * halfWidth;    // same subsampling used for U and V planes
					int ctu = uPlane[pos_u] & 0xff;    // extract the Cb color (U)
					int ctv = vPlane[pos_u] & 0xff;    // extract the Cr color (V)

					// Look up tables are being used to speed up this conversion.
					ct_y = RgbYuvTables.yTable[yPlane[pos] & 0xff];
					b = RgbYuvTables.blueFromCb[ctu];
					g = RgbYuvTables.greenFromCb[ctu] + RgbYuvTables.greenFromCr[ctv];
					r = RgbYuvTables.redFromCr[ctv];

					rgbValue = ClipTable.clip[384 + ((ct_y + r) >> 13)] << 16 | ClipTable.clip[384 + ((ct_y - g) >> 13)] << 8 | ClipTable.clip[384 + ((ct_y + b) >> 13)] | 0xff000000;

					rowTop[x] = rgbValue;
				}

				image.setRGB(0, y, swidth, 1, rowTop, 0, swidth);
			}
		} catch (Exception ex) {
			System.out.println(ex + " exception happens while y = " + y + " and x = " + x + " and dx = " + dx + " and dy = " + dy);
		}

		return image;
	}
}
