/*
 * Tracks up to five touch pointers, answers hit and gesture queries for game code, and loads,
 * uploads and frees the game's images and GL textures. It also reads and writes the game's binary
 * data and save files, and lays out marked-up text. beginPointer, movePointer, endPointer and
 * cancelPointer fill per-slot arrays indexed 0..4. The query methods read those arrays and write
 * the matching slot into activeIndex. Textures live in a doubly linked list between the head and
 * tail sentinels, drawing nodes from a fixed pool. initList must run before addToList,
 * uploadPending, deleteTextures or deleteTexture, and gl must be set before any upload. Text
 * helpers share scratch arrays and static fields, so they are not reentrant.
 */
package jp.co.cymevan.engine.surface;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class ImageManager {
	static final int[][] COLOR_TABLE = { { 0, 120, 255 }, { 255, 60, 60 }, { 200, 180, 0 }, { 0, 255, 90 } };
	/**
	 * endPointer counts a release as a click only when the pointer was down for less than this
	 * many milliseconds and also moved less than clickSlop on each axis.
	 */
	public int clickTimeoutMs = 1400;
	/**
	 * Strict per-axis limit in pixels. A 63 px move still counts as a click, but a 64 px move does
	 * not.
	 */
	public int clickSlop = 64;
	/**
	 * Any release sooner than this after the touch began sets flicked for that slot.
	 */
	public int flickTimeoutMs = 1600;
	/**
	 * endPointer stores the last flick's touch-down time in entry 0 and its release time in entry
	 * 1.
	 */
	private long[] lastEventTimes = new long[5];
	public boolean enabled = true;
	/**
	 * hitTestAny will not return true for this slot. At -1 it matches no slot, because slots run
	 * 0..4.
	 */
	private int excludedIndex = -1;
	/**
	 * Each row holds a type code and four rectangle arguments appended by recordEvent. eventCount
	 * is the next free row, and only 256 rows exist.
	 */
	int[][] eventQueue = new int[256][5];
	/**
	 * addLayer stores absolute point lists here, sets the same index of layerFlags to 1 and
	 * advances layerCount.
	 */
	int[][][] layers = new int[256][][];
	int[] layerFlags = new int[256];
	int layerCount;
	int eventCount;
	/**
	 * Bit flags; isBackKeyPressed tests a single bit of this value.
	 */
	public int keyPressed;
	/**
	 * isDone and isBusy read only whether this is zero.
	 */
	public int state = 0;
	public int keyState;
	public boolean keyUpdated;
	private String savedPath;
	private String[] labels = new String[1000];
	/**
	 * composeScene uses entries 2 and 3 as the width and height the slot picture is scaled to.
	 */
	private final int[] slotSize = new int[] { 286, 242, 246, 164 };
	public Random random;
	/**
	 * Scratch output for splitSegments in measureText and drawText. With five entries, at most
	 * five lines are measured or drawn.
	 */
	private String[] lines = new String[5];
	GL10 gl;
	/**
	 * head and tail are sentinels built by initList. Live texture nodes sit between them, so a
	 * walk runs from head.next until it reaches tail.
	 */
	ResourceNode head;
	ResourceNode tail;
	/**
	 * Length of nodePool. addToList never hands out index 0, so a nodeIndex of 0 means the texture
	 * is not listed.
	 */
	protected int poolSize = 768;
	private ResourceNode[] nodePool;
	private boolean initialized = false;
	protected int mode;
	/**
	 * Set by wrapText whenever it splits the text into an extra page.
	 */
	public static boolean truncated = false;
	/**
	 * Scratch arrays for drawWrappedText: annotation strings and the base-text width at which each
	 * annotation is placed. Each has room for 20 entries.
	 */
	private String[] segments = new String[20];
	private int[] segmentOffsets = new int[20];
	/**
	 * The last chunk wrapText appended. Because it is static, concurrent calls would overwrite
	 * each other's value.
	 */
	private static String pendingSegment;
	public int lastSaveResult;
	public String saveMessage;
	/**
	 * Byte length of the last string that readString decoded.
	 */
	public static int lastStringLength = 0;
	public String currentPath;
	public String log;
	/**
	 * While true, the hit tests log their arguments through recordEvent. The type codes are 0 for
	 * hitAnyPointer and checkHit, 1 for hitTest and 3 for hitTestAny. One checkHit call therefore
	 * logs two rows, type 0 and then type 1.
	 */
	public boolean recording = false;
	public int maxHistory = 64;
	/**
	 * Parallel per-page arrays with 68 slots, filled by loadPage and reset by clearPage.
	 */
	public byte[][] pageData = new byte[68][];
	public int[] pageSizes = new int[68];
	public int[][][] pageLayouts = new int[68][][];
	public String[][] pageLabels = new String[68][];
	public int[] pageLengths = new int[68];
	/**
	 * Each constant is a single bit: 1<<16 to 1<<20, then 1<<24 to 1<<27.
	 */
	public final int MASK_64K = 65536;
	public final int MASK_128K = 131072;
	public final int MASK_256K = 262144;
	public final int MASK_512K = 524288;
	public final int MASK_1M = 1048576;
	public final int MASK_16M = 16777216;
	public final int MASK_32M = 33554432;
	public final int MASK_64M = 67108864;
	public final int MASK_128M = 134217728;
	/**
	 * -1 marks a free slot. beginPointer stores the platform pointer id here, and cancelPointer
	 * and endPointer reset it to -1.
	 */
	protected int[] pointerIds = new int[5];
	/**
	 * clicked, dragged and flicked are set by endPointer. pressed, held and released are per-slot
	 * flags read by the query methods.
	 */
	boolean[] clicked = new boolean[5];
	boolean[] dragged = new boolean[5];
	boolean[] flicked = new boolean[5];
	public boolean[] pressed = new boolean[5];
	public boolean[] held = new boolean[5];
	public boolean[] released = new boolean[5];
	/**
	 * A nonzero value is the touch-down time in milliseconds and means the slot is down. Zero
	 * means up.
	 */
	public long[] downTime = new long[5];
	public int[] startX = new int[5];
	public int[] startY = new int[5];
	public int[] currentX = new int[5];
	public int[] currentY = new int[5];
	public int[] previousX = new int[5];
	public int[] previousY = new int[5];
	/**
	 * Release position of the last click on this slot, which hitTest tests against.
	 */
	public int[] clickX = new int[5];
	public int[] clickY = new int[5];
	/**
	 * Slot index written by whichever query last returned true. Some queries also write it on a
	 * match they then reject.
	 */
	public int activeIndex = 0;
	public int[] pointerAges = new int[5];
	public int totalTouches = 0;
	/**
	 * Net movement since beginPointer. Moving x from 10 to 14 and then back to 12 leaves deltaSumX
	 * at 2.
	 */
	public int[] deltaSumX = new int[5];
	public int[] deltaSumY = new int[5];
	public com.a.a.b.a.a loader = null;
	/**
	 * The constructor replaces this default with the density argument.
	 */
	public float scale = 20.0F;
	public Context context;
	/**
	 * Computes the cross product of (A−B) with (C−A) and with (D−A). The product is non-negative
	 * when C and D lie on the same side of line AB, or when either lies on it. For example,
	 * A(0,0), B(1,0), C(0,1), D(0,2) gives -1 times -2, so the result is true.
	 */
	public static boolean sameSide(final float ax, final float ay, final float bx, final float by, final float cx, final float cy, final float dx, final float dy){
		return ((ax - bx) * (cy - ay) + (ay - by) * (ax - cx)) * ((ax - bx) * (dy - ay) + (ay - by) * (ax - dx)) >= 0.0f;
	}
	/**
	 * Marks all five slots free and seeds random from the clock. It does not build the texture
	 * list, so initList must still be called.
	 */
	public ImageManager(final Context c, final float density) {
		for (int i = 0; i < 5; ++i) pointerIds[i] = -1;
		this.loader = null;
		this.context = c;
		this.scale = density;
		this.initialized = false;
		this.random = new Random();
		this.random.setSeed(System.currentTimeMillis());
		this.mode = 1;
	}
	/**
	 * Uses strict comparisons, so rectangles that only share an edge do not intersect. For
	 * example, left 0–right 10 against left 10–right 20 gives false.
	 */
	public static boolean intersects(final Rect r1, final Rect r2){
		return (r1.left < r2.right) && (r1.right > r2.left) && (r1.top < r2.bottom) && (r1.bottom > r2.top);
	}
	/**
	 * Returns true for the first slot whose current position isPointerIn accepts, with right and
	 * bottom read as width and height.
	 */
	public final boolean hitAnyPointer(final int left, final int top, final int right, final int bottom) {
		if (this.recording) this.recordEvent(0, left, top, right, bottom);
		boolean result = false;
		for (int i = 0; i < 5; ++i) {
			if (this.isPointerIn(i, left, top, right, bottom)) {
				this.activeIndex = i;
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Unlike hitAnyPointer, this tests where each touch began (startX and startY), not where the
	 * pointer is now. It returns the first down slot inside the box other than excludedIndex. A
	 * match on the excluded slot still writes activeIndex before being rejected.
	 */
	public final boolean hitTestAny(final int left, final int top, final int right, final int bottom) {
		if (this.recording) this.recordEvent(3, left, top, right, bottom);
		if (!this.enabled) return false;
		for (int i = 0; i < 5; ++i) {
			boolean hit = false;
			if (!this.enabled) hit = false;
			else if (i < 0 || i >= 5) hit = false;
			else if (this.downTime[i] == 0L) hit = false;
			else if (this.startX[i] < left) hit = false;
			else if (this.startX[i] > left + right) hit = false;
			else if (this.startY[i] < top) hit = false;
			else if (this.startY[i] > top + bottom) hit = false;
			else {
				this.activeIndex = i;
				hit = true;
			}
			if (hit && i != this.excludedIndex) {
				this.activeIndex = i;
				return true;
			}
		}
		return false;
	}
	/**
	 * right and bottom are extents added to left and top, and both ends are inclusive. With left
	 * 100 and right 50, x values from 100 to 150 pass. Slots that are not down always fail.
	 */
	public final boolean isPointerIn(final int idx, final int left, final int top, final int right, final int bottom) {
		if (!this.enabled) return false;
		if (idx < 0 || idx >= 5) return false;
		if (this.downTime[idx] == 0L) return false;
        else if (this.currentX[idx] < left) return false;
		else if (this.currentX[idx] > (left + right)) return false;
		else if (this.currentY[idx] < top) return false;
		else if (this.currentY[idx] > (top + bottom)) return false;
		this.activeIndex = idx;
		return true;
	}
	/**
	 * left and right are the minimum and maximum horizontal displacement from the start point. The
	 * touch must be down for no more than 200 ms, and its vertical displacement must stay within
	 * ±300. With left 80 and right 1000, a pointer moved 120 px right and 10 px down 150 ms after
	 * touch-down qualifies.
	 */
	public final boolean isSwipe(final int left, final int right) {
		if (!this.enabled) return false;
		for (int i = 0; i < 5; ++i) {
			boolean result = false;
			if (this.downTime[i] != 0L) {
				if (System.currentTimeMillis() - this.downTime[i] <= 200L) {
					if (this.currentX[i] - this.startX[i] < left) result = false;
					else if (this.currentX[i] - this.startX[i] > right) result = false;
					else if (this.currentY[i] - this.startY[i] < -300) result = false;
					else if (this.currentY[i] - this.startY[i] > 300) result = false;
					else result = true;
				}
			}
			if (result) {
				this.activeIndex = i;
				return true;
			}
		}
		return false;
	}
	/**
	 * Only slots flagged pressed are tested, and it checks their click position, not the live
	 * position. Each tested slot appends a trace to log, and the match appends a marker.
	 */
	public final boolean hitTest(final int left, final int top, final int right, final int bottom) {
		if (this.recording) this.recordEvent(1, left, top, right, bottom);
		if (!this.enabled) return false;
		for (int i = 0; i < 5; ++i) {
			if (!this.enabled) continue;
			if (!this.pressed[i]) continue;
			this.log = this.log + "？" + this.clickX[i] + "," + this.clickY[i] + "(" + left + "," + top + "," + right + "," + bottom + ")";
			if (this.clickX[i] < left) continue;
			if (this.clickX[i] > left + right) continue;
			if (this.clickY[i] < top) continue;
			if (this.clickY[i] > top + bottom) continue;
			this.activeIndex = i;
			this.log = this.log + "！！！";
			return true;
		}
		return false;
	}
	public final boolean anyPressed() {
		if (!this.enabled) return false;
		for (int i = 0; i < 5; ++i) {
			if (this.pressed[i]) {
				this.activeIndex = i;
				return true;
			}
		}
		return false;
	}
	/**
	 * True while the back key's bit (0x1000000, which GameActivity sets for back and delete) is in
	 * the key flags.
	 */
	public final boolean isBackKeyPressed() {
		return (this.keyPressed & 0x1000000) != 0;
	}

	/**
	 * True when any pointer was released this frame.
	 */
	public final boolean isReleased() {
		if (!this.enabled) return false;
		for (int i = 0; i < 5; ++i) {
			if (this.released[i]) {
				this.activeIndex = i;
				return true;
			}
		}
		return false;
	}
	/**
	 * state is 0 while no load runs.
	 */
	public final boolean isDone() {
		return this.state == 0;
	}
	/**
	 * Exact complement of isDone.
	 */
	public final boolean isBusy() {
		return this.state != 0;
	}
	/**
	 * True, and that slot made active, for the lowest-numbered slot that is currently down.
	 */
	public final boolean anyPointerActive() {
		if (!this.enabled) return false;
		int i;
		for (i = 0; i < 5; ++i) if (this.downTime[i] != 0L) { this.activeIndex = i; return true; }
		return false;
	}
	/**
	 * Writes at row eventCount with no capacity check, so the 256-row eventQueue bounds how many
	 * calls can be logged.
	 */
	public final void recordEvent(final int type, final int left, final int top, final int right, final int bottom) {
		this.eventQueue[this.eventCount][0] = type;
		this.eventQueue[this.eventCount][1] = left;
		this.eventQueue[this.eventCount][2] = top;
		this.eventQueue[this.eventCount][3] = right;
		this.eventQueue[this.eventCount][4] = bottom;
		++this.eventCount;
	}
	/**
	 * Returns 2 when a click inside the box was found (via hitTest) and 1 when some pointer is
	 * currently inside. It returns 0 otherwise or while disabled. The click test runs first, so a
	 * slot both clicked and inside reports 2.
	 */
	public final int checkHit(final int left, final int top, final int right, final int bottom) {
		if (this.recording) this.recordEvent(0, left, top, right, bottom);
		if (this.enabled) {
			if (this.hitTest(left, top, right, bottom)) return 2;
			for (int i = 0; i < 5; ++i) {
				if (this.downTime[i] != 0L && this.currentX[i] >= left && this.currentX[i] <= left + right && this.currentY[i] >= top && this.currentY[i] <= top + bottom) {
					this.activeIndex = i;
					return 1;
				}
			}
		}
		return 0;
	}
	/**
	 * Copies the first count offsets shifted by the base point into a new layer. Offsets {{2,3}}
	 * with base (10,20) store {12,23}.
	 */
	public final void addLayer(final int[][] offsets, final int count, final int baseX, final int baseY) {
		this.layers[this.layerCount] = new int[count][2];
		for (int i = 0; i < count; ++i) {
			this.layers[this.layerCount][i][0] = offsets[i][0] + baseX;
			this.layers[this.layerCount][i][1] = offsets[i][1] + baseY;
		}
		this.layerFlags[this.layerCount] = 1;
		++this.layerCount;
	}
	/**
	 * Writes the low len bytes of val big-endian and returns len so callers can advance their
	 * offset. With val 0x1234 and len 2, it stores 0x12 then 0x34.
	 */
	public static int writeInt(final int val, final byte[] buf, final int off, final int len) {
		for (int i = 0; i < len; ++i) buf[off + i] = (byte)(val >> (len - (i + 1)) * 8 & 0xFF);
		return len;
	}
	/**
	 * Big-endian eight-byte counterpart of writeInt. It always returns 8.
	 */
	public static int writeLong(final long val, final byte[] buf, final int off) {
		for (int i = 0; i < 8; ++i) buf[off + i] = (byte)(val >> (8 - (i + 1)) * 8 & 0xFFL);
		return 8;
	}
	public final boolean renameStored(final String oldName, final String newName) {
		// No new name (a full album has no free place) renames nothing; getPngPath would make "null.png" of it.
		if (newName == null) return false;
		return renameFile(this.getPngPath(oldName), this.getPngPath(newName));
	}
	/**
	 * Names that already contain a dot are used as is. Otherwise names starting with "evt" get
	 * ".evt" and all others get ".bin", so "evt3" becomes "evt3.evt" and "map" becomes "map.bin".
	 */
	public final byte[] loadResource(final String name) {
		final String fileName = name.contains(".") ? name : (name.startsWith("evt") ? (name + ".evt") : (name + ".bin"));
		return this.loadAssetBytes(fileName);
	}
	/**
	 * Sizes the buffer from available() and fills it with a single read. It returns null when the
	 * asset is missing, reports zero bytes or throws an IOException.
	 */
	public final byte[] loadAssetBytes(final String name) {
		byte[] buf = null;
		InputStream is = null;
		try {
			is = this.context.getAssets().open(name);
			final int available = is.available();
			if (available > 0) {
				final byte[] data = new byte[available];
				is.read(data);
				buf = data;
			}
		} catch (IOException ex) {
		} finally {
			closeQuietly(is);
		}
		return buf;
	}
	/**
	 * Returns false when either path is null, when renameTo fails, or when anything throws.
	 */
	private static boolean renameFile(final String src, final String dst) {
		boolean success = false;
		if (src != null && dst != null) {
			try {
				final File srcFile = new File(src);
				final File dstFile = new File(dst);
				new StringBuilder().append("rename file:").append(srcFile).append(" > ").append(dstFile);
				success = srcFile.renameTo(dstFile);
			} catch (Exception ex) {}
		}
		return success;
	}
	/**
	 * Returns 0 on success and 1 for a null bitmap or a failed write. A null fileName saves a
	 * timestamped PNG to the external cache and hands it to the media scanner. A name saves to the
	 * app's files directory without scanning.
	 */
	public final int saveToGallery(final Context context, final Bitmap bitmap, final String fileName) {
		int result = 1;
		if (bitmap != null) {
			final boolean isTemp = fileName == null;
			String filePath;
			if (isTemp) {
				final String tmpName = BitmapRecycler.formatTimestamp("yyyyMMdd_HHmmss") + ".png";
				final String cacheDir = this.getCacheDir();
				filePath = cacheDir + "/" + tmpName;
			} else {
				filePath = this.getFilePath(fileName + ".png");
			}
			final File parent = new File(filePath).getParentFile();
			if (!parent.exists()) parent.mkdirs();
			if (this.saveBitmap(bitmap, filePath)) {
				if (isTemp) {
					final ContentValues values = new ContentValues();
					values.put("mime_type", "image/png");
					values.put("_data", filePath);
					// The media store refuses an insert that names the file; its scanner adds the file instead.
					android.media.MediaScannerConnection.scanFile(context, new String[] {values.getAsString("_data")}, new String[] {values.getAsString("mime_type")}, null);
				}
				result = 0;
			}
		}
		return result;
	}
	/**
	 * Overwrites any existing file. It returns true once compress ran without throwing and records
	 * the path in savedPath. The stream is closed in every case.
	 */
	private boolean saveBitmap(final Bitmap bitmap, final String filePath) {
		boolean result = false;
		final PrintStream out = System.out;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath, false);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			this.savedPath = filePath;
			result = true;
		} catch (Exception e) {
			e.toString();
		} finally {
			BitmapRecycler.close(fos);
		}
		return result;
	}
	/**
	 * Saves the view's first frame bitmap and keeps the 0/1 result in lastSaveResult as well as
	 * returning it.
	 */
	public final int saveFrame(final Context context, final GameSurfaceView view, final String name) {
		this.lastSaveResult = this.saveToGallery(context, view.frameBitmaps[0], name);
		return this.lastSaveResult;
	}
	/**
	 * The decoded bitmap is recycled right after setBitmap, and the upload reads texture.bitmap,
	 * which is itself recycled and cleared afterwards. Keeping resourceId lets uploadPending
	 * decode it again later.
	 */
	private boolean loadTextureFromResource(final Bitmap2 texture, final int resId) {
		boolean result = false;
		final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
		if (bitmap == null) result = false;
		else {
			texture.setBitmap(bitmap);
			bitmap.recycle();
			texture.label = "create from id = " + resId;
			texture.textureId = this.uploadTexture(texture.bitmap);
			texture.resourceId = resId;
			texture.bytes = null;
			texture.bitmap.recycle();
			texture.bitmap = null;
			result = true;
		}
		return result;
	}
	/**
	 * Needs gl set and a current GL context. It generates one texture name, binds it on unit 0,
	 * uploads mip level 0 with linear filtering and edge clamping, and leaves it bound.
	 */
	public final int uploadTexture(final Bitmap bitmap) {
		final int[] textures = new int[1];
		this.gl.glGenTextures(1, textures, 0);
		this.gl.glActiveTexture(GL10.GL_TEXTURE0);
		this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		return textures[0];
	}
	/**
	 * Decodes only the slice from start to start+length, uploads it and then drops the bitmap. It
	 * keeps a copy of the compressed bytes so uploadPending can decode and upload it again.
	 * nodeIndex becomes -1 when the pool is full.
	 */
	public final Bitmap2 createTextureFromBytes(final byte[] source, final int start, final int length) {
		final Bitmap bitmap = BitmapFactory.decodeByteArray(source, start, length);
		final Bitmap2 node = new Bitmap2();
		node.setBitmap(bitmap);
		bitmap.recycle();
		node.label = "create from buffer size = " + length;
		node.textureId = this.uploadTexture(node.bitmap);
		node.resourceId = 0;
		node.bitmap.recycle();
		node.bitmap = null;
		node.bytes = new byte[length];
		copyBytes(node.bytes, source, start, length);
		node.nodeIndex = this.addToList(node);
		return node;
	}
	/**
	 * Returns null when the view has no first frame bitmap. Otherwise the bitmap stays on the
	 * record, so uploadPending re-uploads from it rather than from bytes.
	 */
	public final Bitmap2 createTexture(final GameSurfaceView view) {
		Bitmap2 result = null;
		final Bitmap bitmap = view.frameBitmaps[0];
		if (bitmap != null) {
			result = new Bitmap2();
			result.setBitmap(bitmap);
			result.label = "create from buffer size = ss";
			result.textureId = this.uploadTexture(result.bitmap);
			result.resourceId = 0;
			result.bytes = null;
			result.nodeIndex = this.addToList(result);
		}
		return result;
	}
	/**
	 * Resolves the drawable by name in this package. It returns null when the decode fails and
	 * otherwise lists the texture.
	 */
	public final Bitmap2 loadDrawable(final String name) {
		final int resId = this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
		Bitmap2 texture = new Bitmap2();
		if (!this.loadTextureFromResource(texture, resId)) texture = null;
		else texture.nodeIndex = this.addToList(texture);
		return texture;
	}
	/**
	 * Rebuilds the GL texture of each listed record from the first source it holds: a bitmap, then
	 * compressed bytes, then a resource id. Records with none of these keep their old textureId.
	 */
	public final void uploadPending() {
		for (ResourceNode node = this.head.next; node != this.tail; node = node.next) {
			if (node.payload.bitmap != null) {
				node.payload.textureId = this.uploadTexture(node.payload.bitmap);
			} else if (node.payload.bytes != null) {
				final Bitmap bitmap = BitmapFactory.decodeByteArray(node.payload.bytes, 0, node.payload.bytes.length);
				node.payload.setBitmap(bitmap);
				bitmap.recycle();
				node.payload.textureId = this.uploadTexture(node.payload.bitmap);
				node.payload.bitmap.recycle();
				node.payload.bitmap = null;
			} else if (node.payload.resourceId != 0) {
				this.loadTextureFromResource(node.payload, node.payload.resourceId);
			}
		}
	}
	/**
	 * Splits on "%r" into at most out.length pieces and fills unused entries with "". "A%rB" gives
	 * ["A","B"] and returns 2, while "A%r" gives ["A",""]. Once out is full, any text after the
	 * last split is dropped.
	 */
	private static int splitSegments(String text, final String[] out) {
		int idx = 0;
		for (int i = 0; i < out.length; ++i) {
			final int pos = text.indexOf("%r");
			if (pos < 0) {
				out[idx++] = text;
				break;
			}
			out[idx++] = text.substring(0, pos);
			text = text.substring(pos + 2);
		}
		for (int i = idx; i < out.length; ++i) out[i] = "";
		return idx;
	}
	/**
	 * Returns the widest of the up to five "%r" lines, or 0 for empty text.
	 */
	public final int measureText(final GlGraphics gl, final String text) {
		final int count = splitSegments(text, this.lines);
		int maxWidth = 0;
		for (int i = 0; i < count; ++i) maxWidth = Math.max(maxWidth, gl.measureWidth(this.lines[i]));
		return maxWidth;
	}
	/**
	 * Lines step down a fixed 36 px. Empty lines are not drawn but still advance y, which keeps
	 * blank lines visible.
	 */
	public final void drawText(final GlGraphics gl, final String text, int x, int y) {
		if (text != null) {
			final int count = splitSegments(text, this.lines);
			for (int i = 0; i < count; ++i) {
				if (this.lines[i] != null && !this.lines[i].equals("")) gl.drawString(this.lines[i], x, y, 0);
				y += 36;
			}
		}
	}
	/**
	 * Within each "%r" line, "%R" alternates between base text and annotations. Even parts are
	 * joined and drawn as the base line. Each odd part is drawn at half size above it, starting
	 * where the preceding base text ends. For "A%Rx%RB", the line draws "AB", and x is drawn at
	 * width("A") from the line's start.
	 */
	public final void drawWrappedText(final GlGraphics gl, final String text, final int x, int y, final int spacing) {
		if (text != null) {
			final String[] lines = text.split("%r");
			final int fontSize = gl.fontSize;
			final int altSize = fontSize / 2;
			for (int i = 0; i < lines.length; ++i) {
				// Empty lines are skipped without advancing y, unlike in drawText.
				if (lines[i] != null && !lines[i].equals("")) {
					gl.setFontSize(fontSize);
					final String line = lines[i];
					String[] tags = this.segments;
					int[] widths = this.segmentOffsets;
					String[] parts = line.split("%R");
					StringBuffer sb = new StringBuffer();
					int tagIdx = 0;
					int widthIdx = 0;
					for (int k = 0; k < parts.length; k++) {
						if (k%2 == 0) {
							sb.append(parts[k]);
							widths[widthIdx] = gl.measureWidth(sb.toString());
							widthIdx++;
						}else{
							tags[tagIdx] = parts[k];
							tagIdx++;
						}
					}
					// null ends the annotation list and -1 ends the width list. The drawing loop
					// below stops at the first null.
					if (tagIdx <= tags.length) tags[tagIdx] = null;
					if (widthIdx <= widths.length) widths[widthIdx] = -1;
					gl.drawString(sb.toString(), x, y, 8);
					for (int j = 0; j < this.segments.length && this.segments[j] != null; ++j) {
						gl.setFontSize(fontSize);
						int offset = -gl.measureWidth("") / 2;
						if (this.segments[j].contains(" ")) offset = 0;
						// annotation text sits one line above, measured at the full font size
						final int lineOffset = 0 - gl.getFontHeight();
						gl.setFontSize(altSize);
						gl.drawString(this.segments[j], x + offset + this.segmentOffsets[j], lineOffset + y, 9);
					}
					y += spacing;
				}
			}
		}
	}
	/**
	 * Frees the GL names of every listed texture but keeps the list and the stored textureId
	 * values, so uploadPending can rebuild them.
	 */
	protected final void deleteTextures() {
		for (ResourceNode node = this.head.next; node != this.tail; node = node.next) {
			if (node.payload.textureId != 0) {
				final int[] ids = { node.payload.textureId };
				this.gl.glDeleteTextures(1, ids, 0);
			}
		}
	}
	/**
	 * Frees the GL name and, for a listed record, unlinks its node and clears the payload so
	 * addToList can reuse the slot. Records with nodeIndex 0 or -1 skip the unlink. Either way
	 * release runs last.
	 */
	public final void deleteTexture(final Bitmap2 textureData) {
		if (textureData != null) {
			if (textureData.textureId != 0) {
				final int[] ids = { textureData.textureId };
				this.gl.glDeleteTextures(1, ids, 0);
			}
			if (textureData.nodeIndex > 0) {
				this.nodePool[textureData.nodeIndex].payload = null;
				this.nodePool[textureData.nodeIndex].prev.next = this.nodePool[textureData.nodeIndex].next;
				// This must run after the line above: prev.next now holds the old next node, so
				// this links that node back to prev.
				this.nodePool[textureData.nodeIndex].prev.next.prev = this.nodePool[textureData.nodeIndex].prev;
				this.nodePool[textureData.nodeIndex].prev = null;
				this.nodePool[textureData.nodeIndex].next = null;
				textureData.nodeIndex = 0;
			}
			textureData.release();
		}
	}
	/**
	 * Ignored for free slots. Otherwise it shifts the current position into previous and adds this
	 * step to the running totals.
	 */
	protected final void movePointer(final int slot, final int x, final int y) {
		if (this.pointerIds[slot] >= 0) {
			this.log = this.log + " Moved";
			this.previousX[slot] = this.currentX[slot];
			this.previousY[slot] = this.currentY[slot];
			this.currentX[slot] = x;
			this.currentY[slot] = y;
			this.deltaSumX[slot] += this.currentX[slot] - this.previousX[slot];
			this.deltaSumY[slot] += this.currentY[slot] - this.previousY[slot];
		}
	}
	/**
	 * Frees the slot without setting click, flick or drag, so a cancelled touch triggers no
	 * gesture.
	 */
	protected final void cancelPointer(final int slot) {
		if (this.pointerIds[slot] >= 0) {
			this.log = this.log + " Cancel";
			this.pointerIds[slot] = -1;
			this.downTime[slot] = 0L;
		}
	}
	/**
	 * Does not check that the slot is free. All positions reset to the touch point, and the
	 * nonzero downTime marks the slot as down.
	 */
	protected final void beginPointer(final int slot, final int pointerId, final int x, final int y) {
		this.log = "Began";
		this.pointerIds[slot] = pointerId;
		this.startX[slot] = x;
		this.startY[slot] = y;
		this.previousX[slot] = x;
		this.previousY[slot] = y;
		this.currentX[slot] = x;
		this.currentY[slot] = y;
		this.deltaSumX[slot] = 0;
		this.deltaSumY[slot] = 0;
		this.downTime[slot] = System.currentTimeMillis();
	}
	/**
	 * Classifies the release and then frees the slot. A click needs less than clickTimeoutMs down
	 * and less than clickSlop of movement per axis. A flick needs less than flickTimeoutMs down. A
	 * drag needs less than clickTimeoutMs down and a final position different from the start.
	 */
	protected final void endPointer(final int slot, final int x, final int y) {
		if (this.pointerIds[slot] >= 0) {
			this.log = this.log + " End";
			// The slop check uses the last moved position, not the release point, which is
			// recorded only as clickX and clickY. With start (100,100), last move (130,90) and a
			// release 500 ms later, the move is 30 and 10 px, so it counts as a click.
			if (System.currentTimeMillis() - this.downTime[slot] < this.clickTimeoutMs && Math.abs(this.currentX[slot] - this.startX[slot]) < this.clickSlop && Math.abs(this.currentY[slot] - this.startY[slot]) < this.clickSlop) {
				this.clicked[slot] = true;
				this.clickX[slot] = x;
				this.clickY[slot] = y;
				this.log = this.log + " Click";
			}
			this.previousX[slot] = this.currentX[slot];
			this.previousY[slot] = this.currentY[slot];
			this.currentX[slot] = x;
			this.currentY[slot] = y;
			this.deltaSumX[slot] += this.currentX[slot] - this.previousX[slot];
			this.deltaSumY[slot] += this.currentY[slot] - this.previousY[slot];
			if (System.currentTimeMillis() - this.downTime[slot] < this.flickTimeoutMs) {
				this.flicked[slot] = true;
				this.lastEventTimes[0] = this.downTime[slot];
				this.lastEventTimes[1] = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - this.downTime[slot] < this.clickTimeoutMs && (this.currentX[slot] != this.startX[slot] || this.currentY[slot] != this.startY[slot])) this.dragged[slot] = true;
			// Clearing downTime makes every position-based query ignore this slot from now on.
			this.downTime[slot] = 0L;
			this.pointerIds[slot] = -1;
		}
	}
	/**
	 * Offset that centres size pixels on composeScene's 300 px canvas. A size of 246 gives 27, and
	 * a size above 300 goes negative.
	 */
	private static int centerOffset(final int size) {
		return (300 - size) / 2;
	}
	public final boolean hasSavedFile(final String path) {
		final String fullPath = this.getFilePath(path);
		return new File(fullPath).exists();
	}
	/**
	 * Replaces literally, searching again from the start after each replacement. repl must not
	 * contain find and find must not be empty, or the loop never ends. For example, "a.b." with
	 * "." and "-" gives "a-b-".
	 */
	public static String replaceAll(String s, final String find, final String repl) {
		while (true) {
			final int i = s.indexOf(find);
			if (i < 0) break;
			s = s.substring(0, i) + repl + s.substring(i + find.length());
		}
		return s;
	}
	/**
	 * Runs three passes. The first breaks lines with "%r" after ". ", "! " and "? ", protecting
	 * ".." and the titles Mr., Mrs. and Ms. The second wraps lines wider than 1024 px, measured
	 * without markup. The third splits the text into pages. Any "&&" already in the input becomes
	 * a space, and "%s" becomes a space. "Hi. Yes! Ok" becomes "Hi.%rYes!%rOk".
	 */
	public static String wrapText(String text, final GlGraphics gl) {
		final int maxLen = gl.fontSize;
		truncated = false;
		// Temporary markers hide the ". " inside "..", "Mr. ", "Mrs. " and "Ms. " from the
		// sentence split, and are restored right after it.
		String result = replaceAll(text, ".. ", "&&&");
		if (result.indexOf("Mr. ") >= 0) result = replaceAll(result, "Mr. ", "Mr__");
		if (result.indexOf("Mrs. ") >= 0) result = replaceAll(result, "Mrs. ", "Mrs__");
        if (result.indexOf("Ms. ") >= 0) result = replaceAll(result, "Ms. ", "Ms__");
		if (result.indexOf(". ") >= 0) result = replaceAll(result, ". ", ".&&%r");
        if (result.indexOf("Mr__") >= 0) result = replaceAll(result, "Mr__", "Mr. ");
        if (result.indexOf("Mrs__") >= 0) result = replaceAll(result, "Mrs__", "Mrs. ");
        if (result.indexOf("Ms__") >= 0) result = replaceAll(result, "Ms__", "Ms. ");
        result = replaceAll(result, "&&&", ".. ");
		if (result.indexOf("! ") >= 0) result = replaceAll(result, "! ", "!&&%r");
		if (result.indexOf("? ") >= 0) result = replaceAll(result, "? ", "?&&%r");
		if (result.indexOf("&&") >= 0) result = replaceAll(result, "&&", " ");
		if (result.indexOf(" %r") >= 0) result = replaceAll(result, " %r", "%r");
        if (result.indexOf("%s") >= 0) result = replaceAll(result, "%s", " ");
		text = result;
		result = "";
		while (text != null && !text.equals("")) {
			// Each pass emits one chunk. It prefers the first "%r" and then the first "%c" when
			// the text before it fits. Otherwise it breaks at the last space that keeps the line
			// within 1024 px. When no such space exists, the rest is emitted unwrapped.
			if (gl.measureWidth(stripMarkup(text)) > 1024) {
				int pos = text.indexOf("%r");
				if (pos >= 0 && gl.measureWidth(stripMarkup(text.substring(0, pos))) <= 1024) {
					pendingSegment = text.substring(0, pos) + "%r";
					text = text.substring(pos + 2);
					result += pendingSegment;
				} else {
					pos = text.indexOf("%c");
					if (pos >= 0 && gl.measureWidth(stripMarkup(text.substring(0, pos))) <= 1024) {
						pendingSegment = text.substring(0, pos) + "%c";
						text = text.substring(pos + 2);
						result += pendingSegment;
					} else {
						int lastPos = 0;
						int spacerPos = 0;
						while (true) {
							pos = spacerPos + 1;
							spacerPos = text.indexOf(" ", pos);
							if (spacerPos < 0) spacerPos = text.length();
							if (gl.measureWidth(stripMarkup(text.substring(0, spacerPos))) > 1024) break;
							lastPos = spacerPos;
						}
						if (lastPos == 0) {
							pendingSegment = text;
							text = null;
							result += pendingSegment;
						} else {
							pendingSegment = text.substring(0, lastPos);
							pendingSegment += "%r";
							// A line carrying "%h" passes "%h" on to the start of the next line.
							if (pendingSegment.indexOf("%h") >= 0) {
								text = "%h" + text.substring(lastPos + 1);
							} else {
								text = text.substring(lastPos + 1);
							}
							result += pendingSegment;
						}
					}
				}
			} else {
				pendingSegment = text;
				text = null;
				result += pendingSegment;
			}
		}
		text = result;
		// widths counts line breaks since the last "%c", and limit is where the current page
		// starts.
		int cursor = 0;
		int tagStart = 0;
		int widths = 0;
		int limit = 0;
		int[] spacerOffsets = new int[3];
		// after three line breaks in a row, cut the text into a new page at the last sentence end
		while (true) {
			final int next = text.indexOf("%r", cursor);
			if (next < 0) break;
			tagStart = text.indexOf("%c", cursor);
			if (tagStart >= 0 && tagStart < next) {
				limit = cursor = tagStart + 2;
				widths = 0;
			} else {
				cursor = next + 2;
				widths++;
				if (widths >= 3) {
					truncated = true;
					result = text.substring(0, cursor);
					spacerOffsets[0] = result.lastIndexOf(".%r");
					spacerOffsets[1] = result.lastIndexOf("!%r");
					spacerOffsets[2] = result.lastIndexOf("?%r");
					// Keeps the largest of the three indexes, which is the last sentence end in
					// the cut. It is below limit when this page has none.
					if (spacerOffsets[0] < spacerOffsets[1]) spacerOffsets[0] = spacerOffsets[1];
					if (spacerOffsets[0] < spacerOffsets[2]) spacerOffsets[0] = spacerOffsets[2];
					if (spacerOffsets[0] >= limit) {
						// The "%r" after the punctuation is replaced by "%w%c". For "A.%rB",
						// with the period at index 1, this gives "A.%w%cB".
						text = text.substring(0, spacerOffsets[0] + 1) + "%w%c" + text.substring(spacerOffsets[0] + 3);
						limit = spacerOffsets[0] + 6;
						widths = 0;
						cursor = limit;
					} else {
						text = text.substring(0, cursor - 2) + "%w%c..." + text.substring(cursor);
						limit = cursor;
						widths = 0;
					}
				}
			}
		}
		return text;
	}
	/**
	 * Reads length bytes as an unsigned big-endian value; the mask already makes each byte
	 * non-negative. Bytes 0x01 0x02 with length 2 give 258. With length 4, values of 0x80000000
	 * and above come out negative.
	 */
	public static int readInt(final byte[] buf, final int off, final int length) {
		int value = 0;
		for (int i = 0; i < length; ++i) value = (value << 8) + Math.abs(buf[off + i] & 0xFF);
		return value;
	}
	/**
	 * Big-endian eight-byte counterpart of readInt.
	 */
	public static long readLong(final byte[] buf, final int off) {
		long value = 0L;
		for (int i = 0; i < 8; ++i) value = (value << 8) + Math.abs(buf[off + i] & 0xFF);
		return value;
	}
	/**
	 * Writes name.sav into the app's private files, replacing any old content. Flush and sync run
	 * before close so the bytes reach storage. It returns false on any exception.
	 */
	public final boolean saveBytes(final String filename, final byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = this.context.openFileOutput(filename + ".sav", 0);
			fos.write(data);
			fos.flush();
			fos.getFD().sync();
			return true;
		} catch (Exception ex) {
		} finally {
			BitmapRecycler.close(fos);
		}
		return false;
	}
	/**
	 * buf must be at least as long as the file, because chunks are copied in at a running offset.
	 * A missing file with clearOnFail zero-fills buf, writes it as a new save and returns that
	 * write's result. Other failures return false.
	 */
	public final boolean loadBytes(final String filename, final byte[] buf, final boolean clearOnFail) {
		FileInputStream fis = null;
		final byte[] tmp = new byte[1024];
		try {
			final String path = this.getFilePath(filename + ".sav");
			fis = new FileInputStream(path);
			int readTotal = 0;
			int n;
			while ((n = fis.read(tmp)) > 0) {
				System.arraycopy(tmp, 0, buf, readTotal, n);
				readTotal += n;
			}
			return true;
		} catch (FileNotFoundException ex2) {
			if (clearOnFail) {
				Arrays.fill(buf, (byte)0);
				return this.saveBytes(filename, buf);
			}
		} catch (Exception ex) {
		} finally {
			BitmapRecycler.close(fis);
		}
		return false;
	}
	/**
	 * Leaves pageLabels untouched.
	 */
	public final void clearPage(final int index) {
		this.pageData[index] = null;
		this.pageSizes[index] = 0;
		this.pageLayouts[index] = null;
		this.pageLengths[index] = 0;
	}
	/**
	 * Page layout: a 4-byte length that sizes pageData, a 2-byte entry count n, n pairs of 4-byte
	 * ints, then the body. With n = 2 the body starts at byte 6 + 16 = 22. The body must not be
	 * longer than the stated length.
	 */
	public final boolean loadPage(final int index, final String assetName) {
		boolean result = false;
		final byte[] data = this.loadResource(assetName);
		if (data != null) {
			this.clearPage(index);
			this.pageLengths[index] = readInt(data, 0, 4);
			this.pageData[index] = new byte[this.pageLengths[index]];
			this.pageSizes[index] = readInt(data, 4, 2) & 0xFFFF;
			this.pageLayouts[index] = new int[this.pageSizes[index]][2];
			for (int i = 0; i < this.pageSizes[index]; ++i) {
				this.pageLayouts[index][i][0] = readInt(data, i * 8 + 6, 4);
				this.pageLayouts[index][i][1] = readInt(data, i * 8 + 6 + 4, 4);
			}
			System.arraycopy(data, this.pageSizes[index] * 8 + 6, this.pageData[index], 0, data.length - (this.pageSizes[index] * 8 + 6));
			result = true;
		}
		return result;
	}
	public static void copyBytes(final byte[] dst, final byte[] src, final int srcOffset, final int length) {
		System.arraycopy(src, srcOffset, dst, 0, length);
	}
	public static int copyBytesTo(final byte[] src, final byte[] dst, final int dstOffset, final int length) {
		System.arraycopy(src, 0, dst, dstOffset, length);
		return length;
	}
	// maps a running index onto 0..period-1, counting up and then back down alternately
	public static int pingPong(final int value, final int period) {
		return value % period * (1 - value / period % 2) + (period - 1 - value % period) * (value / period % 2);
	}
	/**
	 * Reads a 2-byte length and then that many UTF-8 bytes. Lengths of 0 or above 30 return null
	 * without consuming anything.
	 */
	public static String readString(final byte[] buf, final int offset) {
		String result = null;
		final int length = readInt(buf, offset, 2);
		if (length > 0 && length <= 30) {
			final byte[] raw = new byte[length];
			System.arraycopy(buf, offset + 2, raw, 0, length);
			lastStringLength = raw.length;
			try {
				result = new String(raw, "UTF-8");
			} catch (UnsupportedEncodingException ex) {}
		}
		return result;
	}
	/**
	 * Returns "" when the package lookup fails.
	 */
	public final String getVersionName() {
		String versionName = "";
		try {
			versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
		} catch (Exception ex) {}
		return versionName;
	}
	/**
	 * Returns the bytes written, including the 2-byte length prefix. "abc" writes 00 03 61 62 63
	 * and returns 5, while null or "" writes only 00 00 and returns 2.
	 */
	public static int writeString(final String text, final byte[] buf, final int off) {
		int written = 2;
		if (text != null && !text.equals("")) {
			final byte[] strBytes = text.getBytes();
			writeInt(strBytes.length, buf, off, 2);
			System.arraycopy(strBytes, 0, buf, off + 2, strBytes.length);
			written = strBytes.length + 2;
		} else {
			writeInt(0, buf, off, 2);
		}
		return written;
	}
	/**
	 * Returns true whenever nothing throws, even if delete() reported false.
	 */
	public static boolean deleteFile(final String path) {
		boolean result = false;
		try {
			new File(path).delete();
			result = true;
		} catch (Exception ex) {}
		return result;
	}
	/**
	 * Adds ".png" unless present. It returns null when the asset is missing or cannot be opened.
	 */
	public static Bitmap loadBitmap(final Context ctx, final String name) {
		final AssetManager assets = ctx.getAssets();
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			final String fileName = name.endsWith(".png") ? name : (name + ".png");
			is = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException ex) {
		} finally {
			closeQuietly(is);
		}
		return bitmap;
	}
	public static boolean fileExists(final String path) {
		final File file = new File(path);
		return file.exists();
	}
	/**
	 * Reads from the app's files directory. It returns null when the file is absent, empty or
	 * unreadable.
	 */
	public final byte[] loadSdFile(final String name) {
		byte[] buf = null;
		FileInputStream fis = null;
		try {
			final String path = this.getFilePath(name);
			if (!fileExists(path)) {
				new StringBuilder().append("!loadBufferFromSd:").append(path).append(", notfound");
			} else {
				fis = new FileInputStream(path);
				final BufferedInputStream bis = new BufferedInputStream(fis);
				final int available = fis.available();
				if (available <= 0) {
					new StringBuilder().append("!loadBufferFromSd:").append(path).append(", empty file");
				} else {
					new StringBuilder().append("loadBufferFromSd:").append(path).append(", found");
					buf = new byte[available];
					bis.read(buf);
				}
			}
		} catch (Exception e) {
			new StringBuilder().append(e.toString());
		} finally {
			closeQuietly(fis);
		}
		return buf;
	}
	private static void closeQuietly(final InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {}
		}
	}
	private String getCacheDir() {
		return this.context.getExternalCacheDir().getAbsolutePath();
	}
	/**
	 * Deletes only plain files directly in the external cache directory. Subdirectories and their
	 * contents stay.
	 */
	public final void clearCache() {
		final String cacheDir = this.getCacheDir();
		final File dir = new File(cacheDir);
		if (dir.isDirectory()) {
			final File[] files = dir.listFiles();
			File[] array;
			for (int length = (array = files).length, i = 0; i < length; ++i) {
				final File file = array[i];
				if (file.isFile()) file.delete();
			}
		}
	}
	/**
	 * Opens an absolute file path, adding ".png" unless present. It returns null on an
	 * IOException.
	 */
	private static Bitmap loadFileBitmap(final String path) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			final String fullPath = path.endsWith(".png") ? path : (path + ".png");
			fis = new FileInputStream(fullPath);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException ex) {
		} finally {
			closeQuietly(fis);
		}
		return bitmap;
	}
	/**
	 * Removes zero-width markup tags before measuring, but keeps "%r" and "%c". "%hAB%w" becomes
	 * "AB".
	 */
	private static String stripMarkup(String text) {
		text = replaceAll(text, "%is:", "");
		text = replaceAll(text, "%ie", "");
		text = replaceAll(text, "%h", "");
		text = replaceAll(text, "%S", "");
		text = replaceAll(text, "%w", "");
		text = replaceAll(text, "%F", "");
		return text;
	}
	/**
	 * Paint flag 2 enables bitmap filtering. The colour matrix swaps the red and blue channels,
	 * and the transform flips rows vertically. The pixel array is read as width pixels per row.
	 */
	public static Bitmap createBitmapFromPixels(final int[] pixels, final int width, final int height, final Bitmap.Config config) {
		final Paint paint = new Paint(2);
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f })));
		final Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		final Canvas canvas = new Canvas(bitmap);
		final Matrix matrix = new Matrix();
		matrix.postScale(1.0f, -1.0f);
		matrix.postTranslate(0.0f, (float)height);
		canvas.concat(matrix);
		canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, false, paint);
		return bitmap;
	}
	/**
	 * Builds a 300×300 picture from four layers drawn in order: the fill, the frame, the slot
	 * picture and the label. It returns a new bitmap and recycles all sources. The fill tiles from
	 * (-20,-20); with a 64 px tile, columns start at -20, 44, 108, 172 and 236.
	 */
	private Bitmap composeScene(final Context ctx, final String slot, final String fill, final String frame, final String label) {
		final int size = 300;
		final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Paint paint = new Paint(2);
		final Canvas canvas = new Canvas(result);
		final Bitmap fillBmp = loadBitmap(ctx, fill);
		final float startX = -20.0f;
		final float startY = -20.0f;
		final float stepX = fillBmp.getWidth();
		final float stepY = fillBmp.getHeight();
		// The outer variable named y walks the x axis with stepX, and the inner one named x walks
		// the y axis.
		for (float y = startX; y < size; y += stepX) {
            for (float x = startY; x < size; x += stepY) {
                canvas.drawBitmap(fillBmp, y, x, paint);
			}
		}
		final Bitmap frameBmp = loadBitmap(ctx, frame);
		final int fw = frameBmp.getWidth();
		final int fh = frameBmp.getHeight();
		canvas.drawBitmap(frameBmp, centerOffset(fw), centerOffset(fh), paint);
		final Bitmap slotBmp = loadFileBitmap(slot);
		final int sw = slotBmp.getWidth();
		final int sh = slotBmp.getHeight();
		final int tw = this.slotSize[2];
		final int th = this.slotSize[3];
		final int ox = centerOffset(tw);
		final int oy = centerOffset(th);
		// The slot picture is stretched to slotSize[2]×slotSize[3], which is 246×164, and centred
		// at offset (27,68).
		canvas.drawBitmap(slotBmp, new Rect(0, 0, sw, sh), new Rect(ox, oy, ox + tw, oy + th), paint);
		final Bitmap labelBmp = loadBitmap(ctx, label);
		final int lw = labelBmp.getWidth();
		final int lh = labelBmp.getHeight();
		// The label is centred, then moved 7 px right and 122 px up.
		canvas.drawBitmap(labelBmp, centerOffset(lw) + 7, centerOffset(lh) - 122, paint);
		BitmapRecycler.recycle(fillBmp);
		BitmapRecycler.recycle(frameBmp);
		BitmapRecycler.recycle(slotBmp);
		BitmapRecycler.recycle(labelBmp);
		return result;
	}
	/**
	 * Composes the picture, saves it under a timestamped name with no extension in the external
	 * cache, and always recycles it. The path is returned whether or not the save succeeded.
	 */
	public final String renderToFile(final Context ctx, final String slot, final String fill, final String frame, final String label) {
		final String fileName = "__TMP_FILE__" + BitmapRecycler.formatTimestamp("yyyyMMdd_HHmmss");
		final String cacheDir = this.getCacheDir();
		final String filePath = cacheDir + "/" + fileName;
		final Bitmap bitmap = this.composeScene(ctx, slot, fill, frame, label);
		try {
            this.saveBitmap(bitmap, filePath);
		} finally {
            BitmapRecycler.recycle(bitmap);
		}
		return filePath;
	}
	public final String getFilePath(final String name) {
		return this.context.getFilesDir().getAbsolutePath() + "/" + name;
	}
	public final String getPngPath(final String name) {
		final String path = this.getFilePath(name);
		return BitmapRecycler.ensureSuffix(path, ".png");
	}
	/**
	 * First-fit scan from index 1 for a node with no payload, then links it just before tail. It
	 * returns the node index, or -1 when all pool entries are in use.
	 */
	public final int addToList(final Bitmap2 textureData) {
		int idx = 1;
		while (idx < this.poolSize && this.nodePool[idx].payload != null) ++idx;
		if (idx >= this.poolSize) idx = -1;
		else {
			this.tail.prev.next = this.nodePool[idx];
			this.nodePool[idx].prev = this.tail.prev;
			this.nodePool[idx].next = this.tail;
			this.tail.prev = this.nodePool[idx];
			this.nodePool[idx].payload = textureData;
		}
		return idx;
	}
	/**
	 * Calling this again replaces both sentinels and every pool node, dropping all listed records
	 * without freeing their textures.
	 */
	protected final void initList() {
		this.head = new ResourceNode();
		this.tail = new ResourceNode();
		this.head.next = this.tail;
		this.head.prev = null;
		this.tail.next = null;
		this.tail.prev = this.head;
		this.nodePool = new ResourceNode[this.poolSize];
		for (int i = 0; i < this.poolSize; ++i) this.nodePool[i] = new ResourceNode();
	}
}
