package jp.co.cymevan.engine.surface;

import android.graphics.Bitmap;

/**
 * A GL texture and what it can be rebuilt from: a kept bitmap, the encoded bytes or a resource id.
 * width and height stay set after the bitmap is dropped.
 */
public final class Bitmap2 {
	public Bitmap bitmap;
	public byte[] bytes;
	public String label;
	public int textureId;
	public int resourceId;
	public int nodeIndex;
	public int width;
	public int height;
	public long lastUsed;
	private boolean released;

	/**
	 * Keeps a copy, because callers recycle the bitmap they pass right after this call.
	 */
	public final void setBitmap(Bitmap source) {
		this.bitmap = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
		this.width = source.getWidth();
		this.height = source.getHeight();
		this.released = false;
	}

	/**
	 * Frees the CPU side. The GL name is freed by ImageManager.deleteTexture.
	 */
	public final void release() {
		BitmapRecycler.recycle(this.bitmap);
		this.bitmap = null;
		this.bytes = null;
		this.textureId = 0;
		this.released = true;
	}

	public final boolean isRecycled() {
		return this.released;
	}

	/**
	 * Images made from a resource id are shared system images.
	 */
	public final boolean isPermanent() {
		return this.resourceId != 0;
	}
}
