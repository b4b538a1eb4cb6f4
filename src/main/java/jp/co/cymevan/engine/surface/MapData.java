package jp.co.cymevan.engine.surface;

/**
 * The tables of a Stage animation: rectangles, frames of parts, animations and their frame
 * sequence. scale is applied while loading and is kept across clears.
 */
public final class MapData {
	public int rectCount;
	public short[] rects;
	public int patchCount;
	public int frameCount;
	public short[] frameData;
	public int partCount;
	public short[] parts;
	public int animationCount;
	public short[] animations;
	public short[] animationLengths;
	public int sequenceLength;
	public short[] sequence;
	public Object extraData;
	public boolean blend;
	public float scale = 1.0F;

	/**
	 * Reads len bytes (1 or 2) at off as an unsigned big-endian number.
	 */
	public static int toBigEndianShort(byte[] buf, int off, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			value = (value << 8) | (buf[off + i] & 0xFF);
		}
		return value;
	}
}
