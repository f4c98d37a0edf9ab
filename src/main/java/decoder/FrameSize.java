/*
 * Holds a width and height set once in the constructor and only read afterward.
 */
package decoder;

public final class FrameSize {
	private int width = 0;
	private int height = 0;
	public FrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public final int getWidth() {
		return width;
	}
	public final int getHeight() {
		return height;
	}
}
