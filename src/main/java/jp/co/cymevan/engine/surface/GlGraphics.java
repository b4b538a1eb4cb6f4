package jp.co.cymevan.engine.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cymevan.spoonpetatsume.IntStack;

/**
 * Draws the 640 x 960 logical screen with GL10. The screen is fitted into the surface whole and
 * centred; the surface's spare width or height shows more of the world around it, from -offsetX
 * to getRight() and from -offsetY to getBottom(). A surface pixel p maps to p / scale - offset.
 *
 * Anchor bits: 1 centres and 4 right-aligns horizontally, 2 centres and 8 bottom-aligns
 * vertically; 0 is the top-left corner. drawRegion also takes 32 (additive blend), 64 (flip
 * horizontally) and 128 (flip vertically).
 */
public final class GlGraphics {
	public GL10 gl;
	/** Uploads and deletes the text textures. */
	private ImageManager game;
	/** Surface pixels per logical unit. */
	public float scale = 1.0F;
	/** Where the logical screen's top-left corner lies in the visible area. */
	public int offsetX;
	public int offsetY;
	/** The logical screen. */
	public int width = 640;
	public int height = 960;
	/** The visible logical area. */
	public int viewWidth = 640;
	public int viewHeight = 960;
	/** The surface in pixels. */
	public int screenWidth = 640;
	public int screenHeight = 960;
	public int fontSize = 24;
	/** Current colour r, g, b and alpha, 0 to 255. The alpha applies to images too. */
	public int[] colors = { 0, 0, 0, 255 };
	public IntStack[] colorStack = { new IntStack(8), new IntStack(8), new IntStack(8), new IntStack(8) };
	private final float[] tint = { 1.0F, 1.0F, 1.0F };
	private float drawScale = 1.0F;
	private int translateX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<String, Bitmap2> textCache = new LinkedHashMap<String, Bitmap2>(64, 0.75F, true);
	private final FloatBuffer vertices = floatBuffer(8);
	private final FloatBuffer texCoords = floatBuffer(8);
	private final float[] quad = new float[8];
	private final float[] uv = new float[8];

	private static FloatBuffer floatBuffer(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Binds a new GL context. Text textures of an earlier context are gone with it.
	 */
	public final void setup(GL10 gl, ImageManager game) {
		this.gl = gl;
		this.game = game;
		this.textCache.clear();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		setViewport(this.screenWidth, this.screenHeight, this.width, this.height);
	}

	/**
	 * Fits the logical screen w x h into the surface sw x sh without cropping it.
	 */
	public final void setViewport(int sw, int sh, int w, int h) {
		this.screenWidth = sw;
		this.screenHeight = sh;
		this.width = w;
		this.height = h;
		this.scale = Math.min((float) sw / w, (float) sh / h);
		this.viewWidth = (int) (sw / this.scale);
		this.viewHeight = (int) (sh / this.scale);
		this.offsetX = (this.viewWidth - w) / 2;
		this.offsetY = (this.viewHeight - h) / 2;
		this.gl.glViewport(0, 0, sw, sh);
		this.gl.glMatrixMode(GL10.GL_PROJECTION);
		this.gl.glLoadIdentity();
		this.gl.glOrthof(-this.offsetX, sw / this.scale - this.offsetX, sh / this.scale - this.offsetY, -this.offsetY, -1.0F, 1.0F);
		this.gl.glMatrixMode(GL10.GL_MODELVIEW);
		this.gl.glLoadIdentity();
	}

	/** Clears the surface for a new frame. */
	public final void beginDraw() {
		this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	/** Colour, tint, scale and translation back to their defaults. */
	public final void resetDrawState() {
		resetColor();
		this.drawScale = 1.0F;
		this.translateX = 0;
	}

	/** Opaque black, no tint. */
	public final void resetColor() {
		setColor(0, 0, 0, 255);
		resetTint();
	}

	public final void setColor(int r, int g, int b) {
		this.colors[0] = r;
		this.colors[1] = g;
		this.colors[2] = b;
	}

	public final void setColor(int r, int g, int b, int a) {
		setColor(r, g, b);
		this.colors[3] = a;
	}

	public final void setAlpha(int a) {
		this.colors[3] = a;
	}

	public final void setAlpha(float a) {
		this.colors[3] = (int) (a * 255.0F);
	}

	public final void resetAlpha() {
		this.colors[3] = 255;
	}

	/** Multiplies the colours of the images drawn next, 0 to 1 each. */
	public final void setTint(float r, float g, float b) {
		this.tint[0] = r;
		this.tint[1] = g;
		this.tint[2] = b;
	}

	public final void resetTint() {
		setTint(1.0F, 1.0F, 1.0F);
	}

	/** Scales the images drawn next about their anchor point. */
	public final void setScale(float s) {
		this.drawScale = s;
	}

	public final void resetScale() {
		this.drawScale = 1.0F;
	}

	/** Moves everything drawn next by dx; calls add up. */
	public final void translate(int dx) {
		this.translateX += dx;
	}

	public final void setClip(int x, int y, int w, int h) {
		this.gl.glEnable(GL10.GL_SCISSOR_TEST);
		this.gl.glScissor((int) ((x + this.translateX + this.offsetX) * this.scale),
				(int) (this.screenHeight - (y + h + this.offsetY) * this.scale),
				(int) (w * this.scale), (int) (h * this.scale));
	}

	public final void resetClip() {
		this.gl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	/** Centres a width w on the logical screen. */
	public final int centerX(int w) {
		return (this.width - w) / 2;
	}

	public final int centerY(int h) {
		return (this.height - h) / 2;
	}

	/** The right edge of the visible area. */
	public final int getRight() {
		return this.viewWidth - this.offsetX;
	}

	public final int getBottom() {
		return this.viewHeight - this.offsetY;
	}

	/** The top edge of the visible area. */
	public final int getOriginY() {
		return -this.offsetY;
	}

	public final int getViewWidth() {
		return this.viewWidth;
	}

	/** Asks view to read the next frame into capture slot slot. */
	public final void capture(GameSurfaceView view, int slot) {
		view.bitmapIndex = slot;
		view.captureX = 0;
		view.captureY = 0;
		view.captureWidth = this.screenWidth;
		view.captureHeight = this.screenHeight;
		view.captureRequested = true;
	}

	/** Fills out with out.length / 3 points (x, y, 0) on a circle of radius r, starting at (r, 0). */
	public static void computeCircle(float[] out, float r) {
		int n = out.length / 3;
		for (int i = 0; i < n; i++) {
			double a = 2.0 * Math.PI * i / n;
			out[i * 3] = (float) (r * Math.cos(a));
			out[i * 3 + 1] = (float) (r * Math.sin(a));
			out[i * 3 + 2] = 0.0F;
		}
	}

	public final void fillRect(float x, float y, float w, float h) {
		x += this.translateX;
		setQuad(x, y, x + w, y, x, y + h, x + w, y + h);
		drawPlain(GL10.GL_TRIANGLE_STRIP, 4);
	}

	/** Fills the visible area with the current colour. */
	public final void fillScreen() {
		fillRect(-this.offsetX - this.translateX, -this.offsetY, this.viewWidth + 1, this.viewHeight + 1);
	}

	public final void drawLine(float x1, float y1, float x2, float y2) {
		this.quad[0] = x1 + this.translateX;
		this.quad[1] = y1;
		this.quad[2] = x2 + this.translateX;
		this.quad[3] = y2;
		drawPlain(GL10.GL_LINES, 2);
	}

	public final void drawImage(Bitmap2 img, float x, float y, int anchor) {
		drawRegion(img, 0, 0, img.width, img.height, x, y, anchor);
	}

	/** Draws img stretched to w x h. */
	public final void drawImage(Bitmap2 img, int x, int y, int w, int h, int anchor) {
		float dw = w * this.drawScale;
		float dh = h * this.drawScale;
		drawTexture(img, 0, 0, img.width, img.height, alignX(x, dw, anchor), alignY(y, dh, anchor), dw, dh, anchor, 0.0F, 0.0F, 0.0F);
	}

	/** Draws img with its point (ax, ay) at (x, y), turned by deg degrees about that point. */
	public final void drawImage(Bitmap2 img, float ax, float ay, float x, float y, float deg) {
		float s = this.drawScale;
		drawTexture(img, 0, 0, img.width, img.height, x - ax * s, y - ay * s, img.width * s, img.height * s, 0, deg, x, y);
	}

	/** Draws the part sx, sy, sw, sh of img. */
	public final void drawRegion(Bitmap2 img, int sx, int sy, int sw, int sh, float x, float y, int flags) {
		float dw = sw * this.drawScale;
		float dh = sh * this.drawScale;
		drawTexture(img, sx, sy, sw, sh, alignX(x, dw, flags), alignY(y, dh, flags), dw, dh, flags, 0.0F, 0.0F, 0.0F);
	}

	/** Draws the part sx, sy, sw, sh of img into x, y, w, h, turned by deg degrees about its centre. */
	public final void drawRegion(Bitmap2 img, int sx, int sy, int sw, int sh, int x, int y, int w, int h, int deg) {
		drawTexture(img, sx, sy, sw, sh, x, y, w, h, 0, deg, x + w / 2.0F, y + h / 2.0F);
	}

	public final void setFontSize(int size) {
		this.fontSize = size;
	}

	public final int measureWidth(String s) {
		this.paint.setTextSize(this.fontSize);
		return (int) Math.ceil(this.paint.measureText(s));
	}

	public final int getFontHeight() {
		this.paint.setTextSize(this.fontSize);
		Paint.FontMetricsInt fm = this.paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	/** Draws s in the current colour at the current font size. */
	public final void drawString(String s, float x, float y, int anchor) {
		Bitmap2 text = textTexture(s, 0xFFFFFFFF, 0, 0);
		if (text != null) {
			float a = this.colors[3] / 255.0F;
			drawTextTexture(text, x, y, anchor, this.colors[0] / 255.0F * a, this.colors[1] / 255.0F * a, this.colors[2] / 255.0F * a, a);
		}
	}

	/** Draws s in colour (r, g, b) with an outline of colour (or, og, ob). */
	public final void drawStyledString(String s, int x, int y, int anchor, int r, int g, int b, int or, int og, int ob) {
		Bitmap2 text = textTexture(s, 0xFF000000 | r << 16 | g << 8 | b, 0xFF000000 | or << 16 | og << 8 | ob, 3);
		if (text != null) {
			float a = this.colors[3] / 255.0F;
			drawTextTexture(text, x, y, anchor, a, a, a, a);
		}
	}

	private float alignX(float x, float w, int anchor) {
		x += this.translateX;
		if ((anchor & 1) != 0) return x - w / 2.0F;
		if ((anchor & 4) != 0) return x - w;
		return x;
	}

	private float alignY(float y, float h, int anchor) {
		if ((anchor & 2) != 0) return y - h / 2.0F;
		if ((anchor & 8) != 0) return y - h;
		return y;
	}

	private void drawTextTexture(Bitmap2 text, float x, float y, int anchor, float r, float g, float b, float a) {
		float left = alignX(x, text.width, anchor);
		float top = alignY(y, text.height, anchor);
		setQuad(left, top, left + text.width, top, left, top + text.height, left + text.width, top + text.height);
		setUv(0.0F, 0.0F, 1.0F, 1.0F, 0);
		drawTextured(text, r, g, b, a, false);
	}

	private void drawTexture(Bitmap2 img, int sx, int sy, int sw, int sh, float x, float y, float w, float h, int flags, float deg, float px, float py) {
		if (img == null || img.width <= 0 || img.height <= 0) return;
		setQuad(x, y, x + w, y, x, y + h, x + w, y + h);
		if (deg != 0.0F) {
			double rad = Math.toRadians(deg);
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			for (int i = 0; i < 8; i += 2) {
				float dx = this.quad[i] - px;
				float dy = this.quad[i + 1] - py;
				this.quad[i] = px + dx * cos - dy * sin;
				this.quad[i + 1] = py + dx * sin + dy * cos;
			}
		}
		setUv((float) sx / img.width, (float) sy / img.height, (float) (sx + sw) / img.width, (float) (sy + sh) / img.height, flags);
		float a = this.colors[3] / 255.0F;
		drawTextured(img, this.tint[0] * a, this.tint[1] * a, this.tint[2] * a, a, (flags & 32) != 0);
	}

	private void setQuad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		this.quad[0] = x0;
		this.quad[1] = y0;
		this.quad[2] = x1;
		this.quad[3] = y1;
		this.quad[4] = x2;
		this.quad[5] = y2;
		this.quad[6] = x3;
		this.quad[7] = y3;
	}

	private void setUv(float u0, float v0, float u1, float v1, int flags) {
		if ((flags & 64) != 0) {
			float t = u0;
			u0 = u1;
			u1 = t;
		}
		if ((flags & 128) != 0) {
			float t = v0;
			v0 = v1;
			v1 = t;
		}
		this.uv[0] = u0;
		this.uv[1] = v0;
		this.uv[2] = u1;
		this.uv[3] = v0;
		this.uv[4] = u0;
		this.uv[5] = v1;
		this.uv[6] = u1;
		this.uv[7] = v1;
	}

	/** Textures hold premultiplied alpha, so the colour is premultiplied too. */
	private void drawTextured(Bitmap2 img, float r, float g, float b, float a, boolean additive) {
		GL10 g10 = this.gl;
		g10.glEnable(GL10.GL_TEXTURE_2D);
		g10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g10.glBindTexture(GL10.GL_TEXTURE_2D, img.textureId);
		if (additive) g10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		g10.glColor4f(r, g, b, a);
		this.vertices.put(this.quad).position(0);
		this.texCoords.put(this.uv).position(0);
		g10.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertices);
		g10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
		g10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (additive) g10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	private void drawPlain(int mode, int count) {
		GL10 g10 = this.gl;
		float a = this.colors[3] / 255.0F;
		g10.glDisable(GL10.GL_TEXTURE_2D);
		g10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g10.glColor4f(this.colors[0] / 255.0F * a, this.colors[1] / 255.0F * a, this.colors[2] / 255.0F * a, a);
		this.vertices.put(this.quad).position(0);
		g10.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertices);
		g10.glDrawArrays(mode, 0, count);
	}

	/**
	 * Rasterises s at the current font size into a texture, kept for later frames. The oldest
	 * texts are deleted when more than 128 are kept.
	 */
	private Bitmap2 textTexture(String s, int color, int outline, int outlineWidth) {
		if (s == null || s.length() == 0) return null;
		String key = this.fontSize + ":" + color + ":" + outline + ":" + s;
		Bitmap2 text = this.textCache.get(key);
		if (text == null) {
			this.paint.setTextSize(this.fontSize);
			Paint.FontMetricsInt fm = this.paint.getFontMetricsInt();
			int w = Math.max(1, measureWidth(s) + outlineWidth * 2);
			int h = Math.max(1, fm.descent - fm.ascent + outlineWidth * 2);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			if (outlineWidth > 0) {
				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setStrokeWidth(outlineWidth * 2);
				this.paint.setColor(outline);
				canvas.drawText(s, outlineWidth, outlineWidth - fm.ascent, this.paint);
				this.paint.setStyle(Paint.Style.FILL);
			}
			this.paint.setColor(color);
			canvas.drawText(s, outlineWidth, outlineWidth - fm.ascent, this.paint);
			text = new Bitmap2();
			text.width = w;
			text.height = h;
			text.textureId = this.game.uploadTexture(bitmap);
			bitmap.recycle();
			this.textCache.put(key, text);
			if (this.textCache.size() > 128) {
				Iterator<Bitmap2> it = this.textCache.values().iterator();
				this.game.deleteTexture(it.next());
				it.remove();
			}
		}
		return text;
	}
}
