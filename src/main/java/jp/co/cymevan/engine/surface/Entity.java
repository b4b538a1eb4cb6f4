package jp.co.cymevan.engine.surface;

/**
 * An animated object drawn from images. Which animation plays, its frame and how it ends are kept
 * here; Stage adds the frame tables.
 */
public class Entity {
	protected ImageManager game;
	public Bitmap2[] images;
	public int imageCount;
	public int animation;
	public int frame;
	public int nextAnimation;
	public int pendingAnimation;
	public boolean playing;
	public boolean playOnce;
	public boolean looping;
	public boolean visible;
	public boolean hidden;
	public float scale;
	public int lastX;
	public int lastY;

	public Entity(ImageManager game) {
		this.game = game;
	}

	public void init() {
		this.animation = 0;
		this.frame = 0;
		this.nextAnimation = 0;
		this.pendingAnimation = -1;
		this.playing = true;
		this.playOnce = false;
		this.looping = false;
		this.visible = true;
		this.hidden = false;
		this.scale = 1.0F;
	}

	public void reset() {
		init();
	}

	/**
	 * Deletes the textures of the images, so image caches that hold them see them as recycled.
	 */
	public void release() {
		if (this.images != null) {
			for (int i = 0; i < this.images.length; i++) {
				if (this.images[i] != null) {
					this.game.deleteTexture(this.images[i]);
					this.images[i] = null;
				}
			}
		}
	}

	protected boolean canMove(int step, boolean wait, int param) {
		return true;
	}

	public void advance() {
	}

	/**
	 * Switches to animation index from frame 0 and shows it again. The same index keeps its frame.
	 */
	public final void setAnimation(int index) {
		if (canMove(index, false, 0)) {
			if (this.animation != index) {
				this.animation = index;
				this.frame = 0;
			}
			this.playing = true;
			this.visible = true;
		}
	}
}
