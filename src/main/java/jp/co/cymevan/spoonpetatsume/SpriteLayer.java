package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.SpriteManager;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;

/**
 * The scene's buttons. drawLayer draws the buttons of a layer, so drawing a layer and drawAll
 * draw each layer once a frame. A button is drawn at its origin plus offset, scaled by scales
 * (percent; 0 is actual size and a negative value leaves it undrawn), tinted while touched and
 * darkened while inactive.
 */
public final class SpriteLayer extends SpriteManager {

  public int scales[];
  /** Per-button state and mode codes that the scenes set. */
  public int buttonStates[];
  public int buttonModes[];
  /** True while a list selection leads to the camera rather than the notebook. */
  public boolean useWalk;
  private boolean savedAlive[];
  private boolean savedActive[];
  private boolean savedVisible[];
  private int savedLayer;

  public SpriteLayer(GameSurfaceView view) {
    super(view.getGraphics(), view.getGSystem());
    int n = this.frames.length;
    this.scales = new int[n];
    this.buttonStates = new int[n];
    this.buttonModes = new int[n];
    this.savedAlive = new boolean[n];
    this.savedActive = new boolean[n];
    this.savedVisible = new boolean[n];
  }

  /** A new button is drawn at actual size. */
  @Override
  public void addSprite(int index, Bitmap2 image, Bitmap2 shadow, Bitmap2 mask,
		  String label, int x, int y, int w, int h, boolean centered, int nextId, int flag) {
    super.addSprite(index, image, shadow, mask, label, x, y, w, h, centered, nextId, flag);
    this.scales[index] = 0;
  }

  /**
   * An area button without image: x, y, w, h is its hit box. limit and start go to limits and
   * starts.
   */
  public void addArea(int index, int limit, int start, int x, int y, int w, int h, int nextId, int flag) {
    addSprite(index, null, null, null, null, x, y, w, h, nextId, flag);
    this.limits[index] = limit;
    this.starts[index] = start;
  }

  /** An area button hit inside the polygon points, moved by x, y. */
  public void addAreaFromTable(int index, int points[][], int x, int y, int nextId, int flag) {
    addSprite(index, null, null, null, null, x, y, 0, 0, nextId, flag);
    int polygon[][] = new int[points.length][2];
    for (int i = 0; i < points.length; i++) {
      polygon[i][0] = points[i][0] + x;
      polygon[i][1] = points[i][1] + y;
    }
    this.polygons[index] = polygon;
  }

  /** Moves button i to x, taking its hit box along as it is. */
  public void setPosX(int i, int x) {
    this.drawX[i] += x - this.originX[i];
    this.originX[i] = x;
  }

  public void setPosY(int i, int y) {
    this.drawY[i] += y - this.originY[i];
    this.originY[i] = y;
  }

  public Bitmap2 getButtonImage(int i) {
    return this.frames[i];
  }

  public void hideButton(int i) {
    this.visible[i] = false;
  }

  public void enable(int i) {
    this.active[i] = true;
  }

  public void disable(int i) {
    this.active[i] = false;
  }

  /** Makes button i the current one, whose data getTouchedId(column) reads. */
  public void focus(int i) {
    this.currentIndex = i;
  }

  public void setLabel(int i, String label) {
    this.labels[i] = label;
  }

  public void setHoldFrames(int i, int n) {
    this.maxHold[i] = n;
  }

  /** Lets update take touches again. */
  public void activate() {
    this.paused = false;
  }

  /** Keeps which buttons exist, are active and are visible, and the layer, for loadState. */
  public void saveState() {
    System.arraycopy(this.alive, 0, this.savedAlive, 0, this.alive.length);
    System.arraycopy(this.active, 0, this.savedActive, 0, this.active.length);
    System.arraycopy(this.visible, 0, this.savedVisible, 0, this.visible.length);
    this.savedLayer = getLayer();
  }

  public void loadState() {
    System.arraycopy(this.savedAlive, 0, this.alive, 0, this.alive.length);
    System.arraycopy(this.savedActive, 0, this.active, 0, this.active.length);
    System.arraycopy(this.savedVisible, 0, this.visible, 0, this.visible.length);
    setLayer(this.savedLayer);
  }

  /** Draws the buttons of layer col, then marks it drawn. */
  @Override
  public void drawLayer(int col) {
    GlGraphics g = this.painter;
    for (int i = 0; i < this.frames.length; i++) {
      if (!this.alive[i] || !this.visible[i] || this.layers[i] != col || this.scales[i] < 0) continue;
      Bitmap2 image = this.frames[i];
      if ((this.counts[i] > 0) && (this.shadows[i] != null)) {
        image = this.shadows[i];
      }
      if (image == null) continue;
      if (!this.active[i]) {
        g.setTint(0.5F, 0.5F, 0.5F);
      } else if (this.counts[i] > 0) {
        g.setTint(0.8F, 0.8F, 0.95F);
      }
      int x = this.originX[i] + this.offsetX[i];
      int y = this.originY[i] + this.offsetY[i];
      if (this.scales[i] > 0) {
        int w = image.width * this.scales[i] / 100;
        int h = image.height * this.scales[i] / 100;
        g.drawImage(image, x + image.width / 2, y + image.height / 2, w, h, 3);
      } else {
        g.drawImage(image, x, y, 0);
      }
      g.resetTint();
    }
    super.drawLayer(col);
  }
}
