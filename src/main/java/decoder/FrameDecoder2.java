package decoder;

import decoder.h264.SliceDecoder;
import decoder.jpg.JpegDecoder;
import decoder.mp4.DefaultTableFiller;
import decoder.mp4.MacroblockDecoder;
import decoder.mp4.VideoHeader;
import decoder.mp4.xvid.XvidDecoder;

import dataframe.Frame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * FrameDecoder2 provides the ability to convert an MPEG-4, H.264 or JPEG frame to a BufferedImage. Use the
 * decodeFrame method to do the actual conversion.
 */
public final class FrameDecoder2 {
	/**
	 * Tracks whether or not the image header has been parsed for this FrameDecoder2.
	 */
	private boolean headerParsed = false;

	private int format = 0;

	SliceDecoder h264Decoder = new SliceDecoder();
	MacroblockDecoder mp4Decoder = new DefaultTableFiller();
	JpegDecoder jpegDecoder;
	boolean imageIoFailed ;

	int width, height;
	/** Creates a FrameDecoder2 which will be used to convert an MPEG-4, H.264 or JPEG frame into a BufferedImage. */
	public FrameDecoder2() {
		new XvidDecoder();
		jpegDecoder = new JpegDecoder();
		imageIoFailed = false;
		headerParsed = false;
	}

	/**
	 * Synchronized because the decoders, the header flag and the size fields carry state from one
	 * frame to the next.
	 */
	public final synchronized BufferedImage decodeFrame(final Frame frame) {
		BufferedImage image = null;
		boolean interlaced = false;
		byte[] payload ;
		payload =frame.getPayload();
		YuvFrameConverter yuvConverter = new YuvFrameConverter();
		// First, get the frame type
		try{

			// Each interlaced kind sets the flag and falls through to the shared branch of its
			// codec.
			switch (frame.kind) {
				case 225:
					interlaced = true;

				case 14:
				case 226:{
					VideoHeader header = new VideoHeader();

					if (header.parseHeader(payload)) {
						// The decoder is set up from the first successfully parsed header only,
						// and later frames reuse that setup.
						if (!headerParsed) {
							mp4Decoder.init(header);
						}

						mp4Decoder.decodeFrame(header, payload);

						// Rounds the width up to a multiple of 16, e.g. 170 becomes 176. The
						// converter walks rows of this padded width.
						width = (header.getWidth() + 15) & ~15;
						height = header.getHeight();
						format = computeFormat(width, height);
						yuvConverter.setFrame(mp4Decoder.getYPlane(), mp4Decoder.getUPlane(), mp4Decoder.getVPlane(), width, height, format,
								interlaced, new FrameSize(0, 0));
						image = yuvConverter.toImage();
						// Crops the padding columns off again, keeping the converter's height.
						image = image.getSubimage(0, 0, header.getWidth(), image.getHeight());

						if (!headerParsed) {
							headerParsed = true;
						}

						break;
					}

					throw new Exception("mpeg4 header parsing failed");
				}

				case 241:
					interlaced = true;

				case 15:
				case 242: {
					if (!headerParsed) {
						// The interlace setting is taken from the first frame only.
						h264Decoder.setInterlaced(interlaced);
					}

					h264Decoder.decodeNalUnits(payload);
					width = h264Decoder.getWidth();
					height = h264Decoder.getHeight();
					format = computeFormat(width, height);
					yuvConverter.setFrame(h264Decoder.getLumaPlane(), h264Decoder.getCbPlane(), h264Decoder.getCrPlane(), width, height, format,
							interlaced, new FrameSize(0, 0));
					image = yuvConverter.toImage();

					if (!headerParsed) {
						headerParsed = true;
					}

					break;
				}

				case 209: {
					interlaced = true;
				}

				case 13:
				case 210:{
					if (!headerParsed) {
						// Dimensions and format come from the first JPEG frame and are kept for
						// later ones.
						JpegDecoder.readDimensions(payload);
						format = computeFormat(JpegDecoder.getImageWidth(), JpegDecoder.getImageHeight());
						headerParsed = true;
					}

					try {
						// ImageIO is used until it fails once; after that the JPEG decoder below is used.
						if (!imageIoFailed) {
							image = ImageIO.read(new ByteArrayInputStream(payload));

							// Only interlaced frames 720 wide with 576 or 480 rows are scaled to
							// half their height.
							if (interlaced && (image.getWidth() == 720) && ((image.getHeight() == 576) || (image.getHeight() == 480))) {
								image = ImageScaler.scaleHalfSource(image, 720, image.getHeight() / 2);
							}
						} else {
							image = JpegDecoder.decodeImage(new ByteArrayInputStream(payload), format);
						}
					} catch (Exception ex) {
						imageIoFailed = true;

						ByteArrayInputStream iStr = new ByteArrayInputStream(payload);
						image = JpegDecoder.decodeImage(iStr, format);
						iStr.close();
					}

					break;
				}

				default:{
					System.out.println("The frame type is not supported");
					break;
				}
			}
		} catch (Exception ex) {
			System.out.println(ex + "exception happens while decoding image");
			image = null;
		}

		return image;
	}

	/**
	 * Returns the conversion format for a video frame of the given size. Every size currently uses the
	 * full frame format.
	 */
	private static int computeFormat(int width, int height) {
		return 0;
	}
}
