package jp.co.cymevan.engine.surface;

/**
 * A node of ImageManager's doubly linked list of textures.
 */
public final class ResourceNode {
	public ResourceNode prev;
	public ResourceNode next;
	public Bitmap2 payload;
}
