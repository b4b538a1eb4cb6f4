package jp.co.cymevan.engine;

import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;

/**
 * Holds up to FRAMES_MAX (64) frames as parallel arrays that share one slot index, so every index
 * passed in must be 0..63. addSprite fills a slot and releaseSprite frees it. Only alive slots on
 * the current layer take part in update.
 */
public abstract class SpriteManager {

  /** フレームラベルを管理するための配列 */
  public String labels[];
  /** フレームに対応する Bitmap2 */
  public Bitmap2 frames[];
  public Bitmap2 shadows[];
  public Bitmap2 masks[];
  public int linkA[];
  public int linkB[];
  public int linkC[];
  public String tags[];
  public String notes[];
  /** フレームサイズ: 幅 */
  public int widths[];
  /** フレームサイズ: 高さ */
  public int heights[];

  /** 原点座標: x */
  public int originX[];
  /** 原点座標: y */
  public int originY[];

  /** 確定時に update が返すフレームごとの ID */
  public int resultIds[];
  public int limits[];
  public int starts[];

  /** フレームごとのデータ（3 カラム） */
  protected int frameData[][];

  protected byte scratchA[];
  protected byte scratchB[];
  protected byte scratchC[];
  protected byte scratchD[];

  /** フレームアクティブかどうかの判定結果を格納する配列 */
  public boolean active[];
  /** フレームのレイヤーを格納する配列 */
  public int layers[];
  /** 現在選択されているフレームかどうか */
  public boolean found[];
  /** フレームが使用中かどうか */
  public boolean alive[];
  /** フレームにイメージが設定されていないかどうかを格納する配列 */
  public boolean noImage[];
  /** 追加または確定からの経過回数 */
  public int timers[];
  public boolean visible[];
  public boolean stopped[];
  /** update で確定したかどうか */
  public boolean marked[];

  /** hitTest 時の x 座標 */
  public int drawX[];
  /** hitTest 時の y 座標 */
  public int drawY[];
  /** hitTest 時の幅 */
  public int boxW[];
  /** hitTest 時の高さ */
  public int boxH[];

  public int offsetX[];
  public int offsetY[];
  /**
   * False after construction. clear and resetAll set it, so only the first addSprite after
   * one of them makes its slot current.
   */
  protected boolean firstRun;

  /** 複数ポリゴンの頂点リスト */
  public int polygons[][][];
  /** タップ回数指定の有無 */
  private boolean hasLimit[];
  /** タップ回数 */
  private int limitValues[];


  /** タップした回数のカウント数 */
  public int counts[];
  public boolean special[];
  protected int xs[];
  protected int ys[];
  public boolean toggles[];
  public int restores[];
  public int maxHold[];
  private int holdCounts[];
  public boolean changed;
  public GlGraphics painter;
  protected ImageManager game;
  public int resultIndex;
  public int defaultStart;
  public int defaultLimit;
  public boolean paused;
  public boolean dirty;
  private boolean blocked;
  public int passed;
  /**
   * Indexed by layer, so drawAll and drawLayer need currentLayer below FLAGS_SIZE (32). FLAGS_SIZE
   * is a static constant, so it is ready before this instance field is built.
   */
  private boolean doneFlags[] = new boolean[FLAGS_SIZE];
  public int currentIndex;
  protected int currentLayer;
  public boolean finished;

  // フレーム数
  final static int FRAMES_MAX = 64;

  // フラグサイズ
  final static int FLAGS_SIZE = 32;
  
  /*!
   * フレーム管理の初期化処理を行います。
   * 
   *  \param [in] painter
   *  GlGraphics の参照
   *  
   *  \param [in] game
   *  ImageManager の参照
   *  
   *  \return
   *  なし
   */
  public SpriteManager(GlGraphics painter, ImageManager game) {
    this.painter = painter;
    this.game = game;

    labels = new String[FRAMES_MAX];
    frames = new Bitmap2[FRAMES_MAX];
    shadows = new Bitmap2[FRAMES_MAX];
    masks = new Bitmap2[FRAMES_MAX];

    linkA = new int[FRAMES_MAX];
    linkB = new int[FRAMES_MAX];
    linkC = new int[FRAMES_MAX];

    tags = new String[FRAMES_MAX];
    notes = new String[FRAMES_MAX];
    
    originX = new int[FRAMES_MAX];
    originY = new int[FRAMES_MAX];
    
    widths = new int[FRAMES_MAX];
    heights = new int[FRAMES_MAX];

    resultIds = new int[FRAMES_MAX];
    limits = new int[FRAMES_MAX];
    starts = new int[FRAMES_MAX];
   
    frameData = new int[FRAMES_MAX][3];

    scratchA = new byte[FRAMES_MAX];
    scratchB = new byte[FRAMES_MAX];
    scratchC = new byte[FRAMES_MAX];
    scratchD = new byte[FRAMES_MAX];
    
    active = new boolean[FRAMES_MAX];
    found = new boolean[FRAMES_MAX];
    layers = new int[FRAMES_MAX];
    alive = new boolean[FRAMES_MAX];
    noImage = new boolean[FRAMES_MAX];
    timers = new int[FRAMES_MAX];
    visible = new boolean[FRAMES_MAX];
    stopped = new boolean[FRAMES_MAX];
    marked = new boolean[FRAMES_MAX];
    
    drawX = new int[FRAMES_MAX];
    drawY = new int[FRAMES_MAX];
    boxW = new int[FRAMES_MAX];
    boxH = new int[FRAMES_MAX];
    
    offsetX = new int[FRAMES_MAX];
    offsetY = new int[FRAMES_MAX];
    
    firstRun = false;
        
    polygons = new int[FRAMES_MAX][][];
    hasLimit = new boolean[FRAMES_MAX];
    limitValues = new int[FRAMES_MAX];
    
    counts = new int[FRAMES_MAX];
    special = new boolean[FRAMES_MAX];

    int[] xBuffer = new int[16];
    xs = xBuffer;
    int[] yBuffer = new int[16];
    ys = yBuffer;
    toggles = new boolean[FRAMES_MAX];
    restores = new int[FRAMES_MAX];
    maxHold = new int[FRAMES_MAX];
    holdCounts = new int[FRAMES_MAX];
    changed = false;

    for (int i = 0; i < FRAMES_MAX; i++) {
      this.alive[i] = false;
      this.frames[i] = null;
    }

    // -1 means no frame was committed; update returns it unchanged in that case.
    this.resultIndex = -1;
    this.defaultStart = 0;
    this.defaultLimit = 30;
    this.paused = false;
    this.dirty = false;
    this.blocked = false;
    this.passed = 0;    
  }

  /*!
   * タップされたフレームを確定し、結果 ID を設定します。
   * 
   *  \param [in] i
   *  フレームのインデックス
   *  
   *  \return
   *  なし
   *  
   *  \detail
   *  追加または前回の確定から十分な回数が経過していない場合は、処理を行わない。
   */
  private void commitIfReady(int i) {
    // Negative indexes, freed or inactive frames and frames on another layer are ignored.
    if ((i >= 0) && (this.alive[i]) && (this.active[i]) && 
        (this.currentLayer == this.layers[i])) {
      // timers grows by one per update and addSprite sets it to 7. The fourth update after adding
      // (8, 9, 10, 11) is therefore the first that can commit.
      if (this.timers[i] <= 10) {
        // 経過回数が足りなければ処理しない。
        return;
      }
      // With the default restores of 0, the next commit needs eleven more updates.
      this.timers[i] = this.restores[i];
      this.marked[i] = true;
      this.resultIndex = this.resultIds[i];
    }
  }

  /*!
   * 現在のレイヤーを取得します。
   * 
   *  \return
   *  レイヤー
   */
  public final int getLayer() {
    return this.currentLayer;
  }

  /*!
   * 現在のレイヤーを設定します。
   * 
   *  \param [in] layer
   *  レイヤー
   */
  public final void setLayer(int layer) {
    // Frames added afterwards join this layer, and update tests only frames on it.
    this.currentLayer = layer;
  }

  /*!
   * タップ回数を設定します。
   * 
   *  \param [in] i
   *  フレームインデックス
   *  
   *  \param [in] count
   *  タップ回数
   */
  public final void setLimit(int i, int count) {
    // addSprite clears this again, so call it after adding the frame.
    this.hasLimit[i] = true;
    this.limitValues[i] = count;
  }

  /*!
   * スプライトの追加処理を行います。
   * 
   *  \param [in] index
   *  フレームのインデックス
   *  
   *  \param [in] image
   *  フレームに対する Bitmap2
   *  
   *  \param [in] label
   *  フレームのラベル
   *  
   *  \param [in] x
   *  原点の x 座標
   *  
   *  \param [in] y
   *  原点の y 座標
   *  
   *  \param [in] w
   *  hitTest 時の幅（負なら画像の幅）
   *  
   *  \param [in] h
   *  hitTest 時の高さ（負なら画像の高さ）
   *  
   *  \param [in] nextId
   *  確定時に返す ID
   *  
   *  \param [in] flag
   *  フレームデータのカラム 0 の値
   */
  public void addSprite(int i, Bitmap2 image, Bitmap2 shadow, Bitmap2 mask, 
		  String label, int x, int y, int w, int h, int nextId, int flag) {
    // Centering is asked for only when an image exists. The 12-argument form can still pass true
    // with a null image.
    boolean centered;
    /* bitmap が存在する時だけ中心に合わせる */
    if (image != null) {
      centered = true;
    } else {
      centered = false;
    }
    addSprite(i, image, shadow, mask, label, x, y, w, h, centered, nextId, flag);
  }

  /**
   * Resets every per-slot field, so a reused slot keeps nothing from its previous frame. The frame
   * joins the layer that is current at call time.
   */
  public void addSprite(int index, Bitmap2 image, Bitmap2 shadow, Bitmap2 mask, 
		  String label, int x, int y, int w, int h, boolean centered, int nextId, int flag) {
	  
    this.frames[index] = image;
    this.shadows[index] = shadow;
    this.masks[index] = mask;
    
    this.linkA[index] = -1;
    this.linkB[index] = -1;
    this.linkC[index] = -1;
    this.tags[index] = null;
    this.notes[index] = null;
    this.labels[index] = label;
    
    this.originX[index] = x;
    this.originY[index] = y;

    /* hitTest のサイズを省略したときは画像のサイズを使う */
    if (w < 0) {
      // A negative size reads the image, so image must be non-null then.
      w = image.width;
    }
    if (h < 0) {
      h = image.height;
    }
    this.widths[index] = w;
    this.heights[index] = h;
    
    // Must follow the image, origin and size assignments above, which placeSprite reads.
    placeSprite(index, centered);
    
    this.offsetX[index] = 0;
    this.offsetY[index] = 0;
    
    this.resultIds[index] = nextId;
    this.frameData[index][0] = flag;
    this.starts[index] = this.defaultStart;
    this.limits[index] = this.defaultLimit;
    
    if (this.firstRun) {
      this.currentIndex = index;
      this.firstRun = false;
    }
    
    this.active[index] = true;
    this.layers[index] = this.currentLayer;
    this.found[index] = false;
    this.alive[index] = true;
    
    this.noImage[index] = (image == null);
    
    this.timers[index] = 7;
    // Clears the manager-wide dirty flag, so the next update marks found for the current frame
    // again.
    this.dirty = false;
    
    this.visible[index] = true;
    this.special[index] = false;
    this.hasLimit[index] = false;
    this.stopped[index] = false;
    this.polygons[index] = null;
    this.toggles[index] = false;
    this.restores[index] = 0;
    this.maxHold[index] = 0;
    this.holdCounts[index] = 0;
    this.counts[index] = 0;
  }

  /*!
   * フレームの判定矩形を設定します。
   * 
   *  \param [in] i
   *  フレームインデックス。
   *  
   *  \param [in] centered
   *  判定矩形の中心を画像の中心に合わせるかどうか。
   *  
   *  \return
   *  なし
   */
  public final void placeSprite(int i, boolean centered) {
    // When centered, the widths x heights box is centered on an image whose top-left is the
    // origin. Example: origin x 100, image 40 wide, width 60 gives drawX 90, 10 px past each side.
    // With no image the box is centered on the origin itself (width 60 gives 70). The division
    // truncates, so a difference of 21 shifts by 10.
    int width = 0;
    int height = 0;
    if (centered) {
      if (this.frames[i] != null) {
        width = this.frames[i].width;
        height = this.frames[i].height;
      }
      this.drawX[i] = (this.originX[i] - (this.widths[i] - width) / 2);
      this.drawY[i] = (this.originY[i] - (this.heights[i] - height) / 2);
    } else {
      this.drawX[i] = this.originX[i];
      this.drawY[i] = this.originY[i];
    }
    
    this.boxW[i] = this.widths[i];
    this.boxH[i] = this.heights[i];
  }

  /*!
   * 現在のフレームのデータを取得します。
   * 
   *  \param [in] index
   *  データカラム
   *  
   *  \return
   *  データ
   */
  public final int getTouchedId(int index) {
    // frameData is never cleared on release, so a freed current slot still returns its old value.
    return getParam(index, this.currentIndex);
  }

  /*!
   * フレームレイヤーを解除します。
   */
  public final void clear() {
    // Frees layers 0 through currentLayer only; frames on higher or negative layers stay alive.
    for (int i = 0; i < this.currentLayer + 1; i++) {
	  removeLayer(i);
    }

    this.currentIndex = 0;
    this.firstRun = true;
    this.currentLayer = 0;
  }

  /*!
   * フレームデータのカラム 1 を設定します。
   * 
   *  \param [in] p1
   *  フレームインデックス
   *  
   *  \param [in] p2
   *  設定する値
   *  
   */
  public final void setTag(int p1, int p2) {
    this.frameData[p1][1] = p2;
  }

  /*!
   * Bitmap2 の解放を行います。
   */
  public final void resetAll() {
    // Frees every slot whatever its layer.
    for (int i = 0; i < FRAMES_MAX; i++) {
      releaseSprite(i);
    }

    this.currentIndex = 0;
    this.firstRun = true;
    this.currentLayer = 0;
  }

  /*!
   * 指定したフレームインデックスの Bitmap2 を解放します。
   */
  public final void releaseSprite(int index) {
    // Only alive and the image are cleared; the other fields keep their values until the slot is
    // added again.
    this.alive[index] = false;
    this.frames[index] = null;
  }

  /*!
   * フレームデータを取得します。
   * 
   *  \param [in] column
   *  データカラム
   *  
   *  \param [in] index
   *  フレームインデックス（負なら -1 を返す）
   */
  public final int getParam(int column, int index) {
    if (index < 0) {
      return -1;
    } else {
      return this.frameData[index][column];
    }
  }

  /*!
   * フレームの更新処理を行います。
   * 
   *  \return
   *  確定したフレームの ID（なければ -1）
   */
  public final int update() {
    // While paused, timers do not advance and nothing is committed; -1 is returned.
    this.passed = 0;
    this.resultIndex = -1;
    if (this.paused) {
      return this.resultIndex;
    }

    // Timers of freed slots advance too; addSprite resets them.
    for (int i = 0; i < FRAMES_MAX; i++) {
      this.found[i] = false;
      this.marked[i] = false;
      this.timers[i] += 1;
    }

    this.changed = false;
    this.finished = false;
    
    boolean tappedNothing = true;
    boolean active = false;
    // ここから矩形にタップした時の判定処理
    for (int i = 0; i < FRAMES_MAX; i++) {      
      if ((!this.alive[i]) || (this.currentLayer != this.layers[i])) continue;
      // A frame with exactly one zero dimension is skipped here and also by the polygon pass,
      // which needs both zero.
      if ((this.boxW[i] == 0) || (this.boxH[i] == 0)) {
        // 幅か高さが 0 のフレームは矩形で判定しない
        continue;
      }
      
      // Codes as in the polygon pass: 0 no contact, 1 touching, 2 hit. Values other than 1 and 2
      // skip the frame, and only 0 also resets counts.
      int hitResult = 
    	this.game.checkHit(this.drawX[i] + this.offsetX[i], this.drawY[i] + this.offsetY[i], 
    			this.boxW[i], this.boxH[i]);
      
      // タップ回数指定があり回数を超えた後は、偶数回目をタップとして扱う
      if ((this.hasLimit[i]) && (this.counts[i] > this.limitValues[i]) && ((this.counts[i] & 0x1) == 0)) {
        hitResult = 2;
      }
      
      // The reset comes before the toggle step, so the first update of a new contact sees counts
      // 0.
      if (hitResult == 0) {
    	// 接触なし
    	// タップ回数をリセットする
        this.counts[i] = 0;
      }
      
      // For toggle frames the first contact update becomes a hit. An incoming hit, including a
      // forced one, drops to 0 without resetting counts.
      if (this.toggles[i]) {
        if ((hitResult == 1) && (this.counts[i] == 0)) {
          hitResult = 2;
        }else if (hitResult == 2) {
          hitResult = 0;
        }
      }
      
      // 一定回数以上押し続けたらタップとして扱う
      if ((this.maxHold[i] > 0) && (hitResult == 1) && 
    		  (this.game.hitTestAny(this.drawX[i] + this.offsetX[i], this.drawY[i] + this.offsetY[i], this.boxW[i], this.boxH[i]))) {
        this.holdCounts[i] += 1;
        if (this.holdCounts[i] > this.maxHold[i]) {
          hitResult = 2;
          this.finished = true;
          this.holdCounts[i] = 0;
        }
      } else {
        this.holdCounts[i] = 0;
      }

      switch (hitResult) {
      default:      	
        continue;
      case 1:
        break;
      case 2:
        // While blocked, hits still advance counts and currentIndex but commit nothing. enabled is
        // cleared even when commitIfReady declines.
        if (!this.blocked) {
          commitIfReady(i);
          this.game.enabled = false;
        }
        break;
      }
      
      // Contact with a special frame other than the current one blocks commits on every frame
      // until an update with no rectangle contact.
      if ((this.currentIndex != i) && (this.special[i])) {
	   this.blocked = true;
      }
      
      this.counts[i] += 1;
      // The lowest contacted index becomes current in this pass; the polygon pass may override it.
      if (!active) {
        this.currentIndex = i;
      }
      tappedNothing = false;
      active = true;

    }
    
    // ここまで矩形にタップした時の判定処理
    
    // ここからポリゴンの判定処理
    
    for (int i = 0; i < FRAMES_MAX; i++) {
      if ((!this.alive[i]) || (this.currentLayer != this.layers[i])) continue;
      // Only frames whose box is 0x0 are tested as polygons, and only with a vertex list.
      if ((this.boxW[i] != 0) || (this.boxH[i] != 0)) {
        // 幅と高さが 0 のフレームだけをポリゴンで判定する
        continue;
      }
      
      if (this.polygons[i] == null) {
        // 頂点リストが必要
        continue;
      }

      int hitResult;
      int[][] polygon = this.polygons[i];
      int length = this.polygons[i].length;
      int ox = this.offsetX[i];
      int oy = this.offsetY[i];

      // In recording mode the polygon goes to addLayer before each of the two tests, so a miss
      // adds it twice.
      if (this.game.recording) {
        this.game.addLayer(polygon, length, ox, oy);
      }
      // タッチ位置が全ての辺について頂点と同じ側にあれば内部
      boolean inside = this.game.anyPressed();
      // The touch point must be on the same side of each edge as each listed point. Edges join
      // consecutive points only; none joins the last point back to the first. With fewer than two
      // points the loops do not run and any tap counts.
      for (int vertex = 0; inside && (vertex < length - 1); vertex++) {
        for (int edge = 0; inside && (edge < length - 1); edge++) {
          inside = ImageManager.sameSide(polygon[edge][0] + ox, polygon[edge][1] + oy,
              polygon[edge + 1][0] + ox, polygon[edge + 1][1] + oy,
              this.game.currentX[this.game.activeIndex], this.game.currentY[this.game.activeIndex],
              polygon[vertex][0] + ox, polygon[vertex][1] + oy);
        }
      }

      // A tap inside gives 2. Otherwise the same test with anyPointerActive gives 1, else 0.
      if (inside) {
        // タッチしている(ヒット)
        hitResult = 2;
      } else {
        if (this.game.recording) {
          this.game.addLayer(polygon, length, ox, oy);
        }
        inside = this.game.anyPointerActive();
        for (int vertex = 0; inside && (vertex < length - 1); vertex++) {
          for (int edge = 0; inside && (edge < length - 1); edge++) {
            inside = ImageManager.sameSide(polygon[edge][0] + ox, polygon[edge][1] + oy,
                polygon[edge + 1][0] + ox, polygon[edge + 1][1] + oy,
                this.game.currentX[this.game.activeIndex], this.game.currentY[this.game.activeIndex],
                polygon[vertex][0] + ox, polygon[vertex][1] + oy);
          }
        }
        if (inside) {
          // タッチしている(ムーブ)
          hitResult = 1;
        } else {
          // タッチしていない
          hitResult = 0;
        }
      }
      
      if (hitResult == 0) {
    	// 接触なし
    	// タップ回数をリセットする
        this.counts[i] = 0;
      }
      
      // Unlike the rectangle pass, no limit, toggle or hold rules apply here.
      switch (hitResult) {
      default:
    	// 接触なし
        continue;
      case 1:
    	// move
        break;
      case 2:
    	// タッチ
    	// 矩形と同じ処理を行う
        if (!this.blocked) {
          commitIfReady(i);
          this.game.enabled = false;
        }
        break;
      }
      
      if ((this.currentIndex != i) && (this.special[i])) {
        this.blocked = true;
      }
      
      this.counts[i] += 1;
      // Every contacted polygon frame becomes current, so the highest such index wins.
      this.currentIndex = i;

    }

    // ここまでポリゴンの判定処理
    
    if (tappedNothing) {
      // tappedNothing tracks only the rectangle pass, so polygon contact alone still lifts the
      // block.
      this.blocked = false;
    }

    // found is skipped only when dirty is set and nothing was contacted.
    if ((!this.dirty) || (!tappedNothing)) {
      this.found[this.currentIndex] = true;
    }

    return this.resultIndex;
  }

  /*!
   * 指定したレイヤーに属するフレームを解放します。
   * 
   *  \param [in] column
   *  レイヤー
   *  
   *  \return
   *  なし
   */
  public final void removeLayer(int column) {
    // Freed slots keep their layer and match again; releasing them twice changes nothing.
    for (int j = 0; j < FRAMES_MAX; j++) {
      if (column == this.layers[j]) {
        releaseSprite(j);
      }
    }
  }

  /*!
   * オフセットの設定処理を行います。
   * 
   *  \param [in] index
   *  フレームインデックス
   *  
   *  \param [in] offsetX
   *  オフセット値:  x
   */
  public final void setOffsetX(int index, int offsetX) {
    // Also resets offsetY to 0, which this form has no way to set.
    this.offsetX[index] = offsetX;
    this.offsetY[index] = 0;
  }

  /*!
   * 未処理のレイヤーに対して drawLayer を呼び、フラグをクリアします。
   * 
   *  \return
   *  なし
   */
  public final void drawAll() {
    // Layers 0 through currentLayer that did not get drawLayer this frame get it now, then every
    // flag clears for the next frame. A negative currentLayer skips the loop.
    for (int i = 0; i < this.currentLayer + 1; i++) {
      if (!this.doneFlags[i]) {
        drawLayer(i);
      }
    }

    for (int j = 0; j < this.doneFlags.length; j++) {
      this.doneFlags[j] = false;
    }
  }

  /*!
   * 指定したレイヤーの処理済みフラグを設定します。
   * 
   * \param [in] col
   * レイヤー
   */
  public void drawLayer(int col) {
    // col must be 0..FLAGS_SIZE-1. An override changes what drawAll does for unmarked layers.
    this.doneFlags[col] = true;
  }
}
