package decoder.h264;

import java.nio.ByteBuffer;
import java.util.List;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

/**
 * Decodes H.264 access units (Annex-B) into 4:2:0 planes of exactly the picture's size, handing the
 * decoding on to jcodec. Parameter sets and reference pictures carry over from call to call.
 */
public final class SliceDecoder {

    private final H264Decoder decoder = new H264Decoder();
    private byte[][] buffer; // jcodec's planes, allocated for the coded (16-aligned) size
    private int width;
    private int height;
    private byte[] lumaPlane;
    private byte[] cbPlane;
    private byte[] crPlane;

    // jcodec reads the picture structure from the stream itself
    public final void setInterlaced(boolean interlaced) {
    }

    /**
     * Decodes one access unit; throws when it gives no picture (before the first SPS and PPS, or after a
     * lost reference).
     */
    public final void decodeNalUnits(byte[] payload) {
        ByteBuffer data = ByteBuffer.wrap(payload);
        List<ByteBuffer> sps = H264Utils.getRawSPS(data.duplicate());
        if (!sps.isEmpty()) {
            Size size = H264Utils.getPicSize(SeqParameterSet.read(sps.get(0)));
            int codedWidth = (size.getWidth() + 15) & ~15;
            int codedHeight = (size.getHeight() + 15) & ~15;
            if (buffer == null || buffer[0].length < codedWidth * codedHeight) {
                buffer = Picture.create(codedWidth, codedHeight, ColorSpace.YUV420J).getData();
            }
        }
        if (buffer == null) {
            throw new IllegalStateException("no SPS yet");
        }
        Picture picture = decoder.decodeFrame(data, buffer);
        if (picture == null) {
            throw new IllegalStateException("no picture decoded");
        }
        width = picture.getCroppedWidth();
        height = picture.getCroppedHeight();
        lumaPlane = copyPlane(picture, 0, width, height);
        cbPlane = copyPlane(picture, 1, width / 2, height / 2);
        crPlane = copyPlane(picture, 2, width / 2, height / 2);
    }

    // Copies the cropped area of plane i, turning jcodec's signed samples (pixel - 128) into unsigned ones
    private static byte[] copyPlane(Picture picture, int i, int w, int h) {
        byte[] src = picture.getPlaneData(i);
        int stride = picture.getPlaneWidth(i);
        int x0 = picture.getStartX() >> (i == 0 ? 0 : 1);
        int y0 = picture.getStartY() >> (i == 0 ? 0 : 1);
        byte[] plane = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                plane[y * w + x] = (byte) (src[(y0 + y) * stride + x0 + x] ^ 0x80);
            }
        }
        return plane;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final byte[] getLumaPlane() {
        return lumaPlane;
    }

    public final byte[] getCbPlane() {
        return cbPlane;
    }

    public final byte[] getCrPlane() {
        return crPlane;
    }
}
