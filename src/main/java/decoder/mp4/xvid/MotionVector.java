package decoder.mp4.xvid;

/**
 * MotionVector
 *
 */
final class MotionVector {
}
