package jp.co.cymevan.engine.surface;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import jp.co.cymevan.spoonpetatsume.IntStack;

/**
 * Static helpers: bitmaps and streams, random numbers, clamping and wrapping, small int arrays,
 * bit tests, dates and formatting.
 */
public final class BitmapRecycler {
	private static final Random RANDOM = new Random();

	private BitmapRecycler() {
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null) bitmap.recycle();
	}

	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {}
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void logMessage(String message) {
		Log.d("spoonpetatsume", message);
	}

	public static String ensureSuffix(String path, String suffix) {
		return path.endsWith(suffix) ? path : path + suffix;
	}

	/** Pads n with leading zeros to width digits: zeroPad(7, 3) is "007". */
	public static String zeroPad(int n, int width) {
		StringBuilder sb = new StringBuilder(Integer.toString(n));
		while (sb.length() < width) sb.insert(0, '0');
		return sb.toString();
	}

	public static String formatTimestamp(String pattern) {
		return formatDate(pattern, System.currentTimeMillis());
	}

	public static String formatDate(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static int getYear(long time, Locale locale) {
		return calendar(time, locale).get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getMonth(long time, Locale locale) {
		return calendar(time, locale).get(Calendar.MONTH) + 1;
	}

	public static int getDay(long time, Locale locale) {
		return calendar(time, locale).get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar calendar(long time, Locale locale) {
		Calendar c = Calendar.getInstance(locale);
		c.setTimeInMillis(time);
		return c;
	}

	public static Random random() {
		return RANDOM;
	}

	/** 0 to max, both included. */
	public static int randomBelow(int max) {
		return max <= 0 ? 0 : RANDOM.nextInt(max + 1);
	}

	/** min to max, both included. */
	public static int randomRange(int min, int max) {
		return min + randomBelow(max - min);
	}

	public static int randomIndex(int[] values) {
		return RANDOM.nextInt(values.length);
	}

	/** True with a chance of n in d. */
	public static boolean chance(int n, int d) {
		return RANDOM.nextInt(d) < n;
	}

	/** Picks an index with a chance proportional to its weight. */
	public static int pickWeighted(int[] weights) {
		int total = 0;
		for (int w : weights) total += w;
		int roll = RANDOM.nextInt(Math.max(total, 1));
		for (int i = 0; i < weights.length; i++) {
			roll -= weights[i];
			if (roll < 0) return i;
		}
		return weights.length - 1;
	}

	/** Picks one of values with the chances given by weights. */
	public static int pickWeighted(int[] weights, int[] values) {
		return values[pickWeighted(weights)];
	}

	public static void shuffle(int[] values) {
		for (int i = values.length - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			int t = values[i];
			values[i] = values[j];
			values[j] = t;
		}
	}

	public static int[] copy(int[] values) {
		return values.clone();
	}

	/** The indexes of values in ascending order of value; equal values keep their order. */
	public static int[] sortedOrder(int[] values) {
		int[] order = new int[values.length];
		for (int i = 0; i < order.length; i++) {
			int j = i;
			while (j > 0 && values[order[j - 1]] > values[i]) {
				order[j] = order[j - 1];
				j--;
			}
			order[j] = i;
		}
		return order;
	}

	public static void fillInts(int[] values, int value) {
		Arrays.fill(values, value);
	}

	/** Shifts the values up by one, dropping the last, and puts value first. */
	public static void pushFront(int[] values, int value) {
		System.arraycopy(values, 0, values, 1, values.length - 1);
		values[0] = value;
	}

	/** Shifts the values down by one, dropping the first, and puts empty last. */
	public static void removeFirst(int[] values, int empty) {
		System.arraycopy(values, 1, values, 0, values.length - 1);
		values[values.length - 1] = empty;
	}

	/** The first index holding s (null finds a null entry), or -1. */
	public static int indexOf(String[] values, String s) {
		return indexOf(values, values.length, s, 0);
	}

	/** The first index from start below length holding s (null finds a null entry), or -1. */
	public static int indexOf(String[] values, int length, String s, int start) {
		for (int i = start; i < length; i++) {
			if (s == null ? values[i] == null : s.equals(values[i])) return i;
		}
		return -1;
	}

	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	/** value + delta kept within min..max. */
	public static int addClamped(int value, int min, int max, int delta) {
		return clamp(value + delta, min, max);
	}
	/** value + delta, at most max. */
	public static int addCapped(int value, int delta, int max) { return Math.min(value + delta, max); }

	/** Moves value toward target by step without passing it. */
	public static int approach(int value, int target, int step) {
		return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
	}

	/** One less, not below 0. */
	public static int countDown(int value) {
		return value > 0 ? value - 1 : 0;
	}

	public static int advance(int value) {
		return value + 1;
	}

	/** value modulo n, 0 to n - 1 also for negative values. */
	public static int wrap(int value, int n) {
		return n <= 0 ? -1 : ((value % n) + n) % n;
	}

	/** value when it is 0 to n - 1, otherwise -1. */
	public static int indexInRange(int value, int n) {
		return value >= 0 && value < n ? value : -1;
	}

	/** value + step, wrapping around within 0..max. */
	public static int wrapIndex(int value, int max, int step) {
		return wrap(value + step, max + 1);
	}

	public static boolean hasFlag(int value, int flag) {
		return (value & flag) != 0;
	}

	/** Bit i of bits, counting from bit 0 of byte 0. */
	public static boolean isBitSet(byte[] bits, int i) {
		return (bits[i >> 3] & (1 << (i & 7))) != 0;
	}

	public static boolean isBitInRange(byte[] bits, int i) {
		return i >= 0 && (i >> 3) < bits.length;
	}

	/** Whether the rectangles given by their edges overlap; shared edges do not count. */
	public static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
		return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
	}

	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static boolean push(IntStack stack, int value) {
		return stack.push(value);
	}

	public static int pop(IntStack stack) {
		return stack.pop();
	}
}
