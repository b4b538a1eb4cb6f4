package jp.co.cymevan.spoonpetatsume;

import android.graphics.Bitmap;
import android.media.SoundPool;

import jp.co.cymevan.engine.surface.AsyncLoader;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.GraphicsSystem;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.engine.surface.Utils;
import jp.co.cymevan.spoonpetatsume.billing.BillingHelper;
import jp.co.cymevan.spoonpetatsume.billing.BillingResult;

public final class GameScene extends GameSurfaceView
{
  public GlGraphics canvas;
  
  public GraphicsSystem gSystem;
  
  public AudioPlayer audio;
  
  public GameScreen menuPanel;
  
  public DataLoader battleScreen;
  
  public SpriteLayer buttons;
  
  public ColorFader soundPlayer;
  
  public SpriteBuffer bgLayer;
  
  public ProductTable catalog;
  
  public volatile boolean running2;
  
  boolean needsReload;
  
  boolean snowSeason;
  
  int cachedState;
  
  int selectedItemId;
  
  int animeIndex;
  
  boolean isAnimating;
  
  private int flagsCurrent;
  
  private int flagsPrevious;
  
  private int cacheMisses;
  
  private volatile boolean loaded2;
  
  private int currentPage;
  
  private int currentPetSlot;
  
  public int eventStep;
  
  public int sceneId;
  
  public int playerLevel;
  
  public int sceneType;
  
  private AdvManager adState;
  
  private int scrollOffset;
  
  private int activeGroup;
  
  private boolean dirty3;
  
  private AdvManager particleSystem;

  public byte[] flagBytes = new byte[250];
  public int[] slotOwners = new int[30];
  public short[][] shortTable;
  public int[][][] pointTable;
  public int[][] boundsTable;
  private boolean isInitialized;
  public boolean loaded;
  boolean altStart;
  private boolean active;
  private boolean selecting;
  public boolean[] owned;
  public short[] petIds;
  public String[] names;
  public byte[] itemFlags;
  public byte[] itemCounts;
  public int[] itemLevels;
  int[] animeDelays;
  int[] animeFrames;
  String[] animeNames;
  String[] animePaths;
  String[] animeLabels;
  String[] memoTexts;
  int[] slotIds;
  public int[] iconIds;
  int[][] bitmaps;
  private int[][][] buttonRects;
  private int[] moodLevel;
  public String[] altNames;
  private String[] fallbackNames;
  private int[][] gridCells;
  public int[] counters;
  public long[] timestamps;
  public int[] bitFlags;
  private Stage[] animeSlots;
  public Bitmap2[] cellSprites;
  public String[] cellNames;
  public int[] cellIndexes;
  public GActivity activity;

  private void drawItemList()
  {
    for (int i1 = -10; i1 < 20; i1++) {
      int itemId = getItemAt(this.currentPage, i1);
      if (isValidItem(itemId)) {
        int slot = Utils.mod(i1, 10) + 20;
        // Draws three pages of ten slots: i1 of -10..-1 is the previous page, 0..9 the current one
        // and 10..19 the next. For example, i1 = 13 uses slot 23 and is shifted one pageWidth
        // right, less scrollOffset.
        int x = getSlotX(slot) + ((i1 + 10) / 10 - 1) * this.canvas.pageWidth - this.scrollOffset;
        int y = getSlotY(slot);
        int width = getSlotWidth(slot);
        int height = getSlotHeight(slot);
        int centerX = x + width / 2;
        int centerY = y + height / 2;
        // only slots inside the visible area are drawn
        if (this.canvas.getVisibleRight() >= x && x + width >= -this.canvas.offsetX) {
          // The tint is set here and cleared at the second isSlotDimmed check, so it covers only
          // the frame and icon. Both checks must stay paired or the tint leaks into later draws.
          if (isSlotDimmed(slot)) {
            this.canvas.setTint(0.8F, 0.8F, 0.95F);
          }
          if (this.selectedItemId == itemId) {
            this.canvas.drawImage(getImage(38), centerX, centerY, 3);
          } else {
            this.canvas.drawImage(getImage(37), centerX, centerY, 3);
          }
          if (itemId == -1) {
            this.canvas.drawImage(getImage(34), centerX, centerY, 3);
          } else {
            Bitmap2 icon = getItemIcon(itemId);
            if (icon != null) {
              if (isDiscovered(itemId)) {
                this.canvas.drawImagePivot(icon, centerX, centerY, icon.width / 2, icon.height / 2, 3);
              } else {
                this.canvas.drawImage(getImage(31), centerX, centerY, 3);
              }
            }
          }
          if (isSlotDimmed(slot)) {
            this.canvas.clearTint();
          }
          // This field holds the item id plus one, so its value minus one is compared with itemId.
          if (this.shortTable[this.currentPetSlot][9] - 1 == itemId) {
            this.canvas.drawImage(getImage(96), centerX, centerY, 3);
          }
        }
      }
    }
  }

  private void countResult(int kind)
  {
    // Kind 0 counts in counters[9], any other kind in counters[11].
    if (kind == 0) {
      this.counters[9]++;
    } else {
      this.counters[11]++;
    }
  }

  private void initScene()
  {
    this.canvas = getGraphics();
    this.gSystem = getGSystem();
    this.audio = getAudio();
    if (this.audio != null)
    {
      this.audio.activity = this.activity;
      AudioPlayer player = this.audio;
      // Stream type 3 is the music stream. All sound and stream ids start at -1, meaning unused.
      player.soundPool = new SoundPool(10, 3, 0);
      player.maxStreams = 18;
      player.soundIds = new int[player.maxStreams];
      player.streamIds = new int[player.maxStreams];
      for (int i1 = 0; i1 < player.maxStreams; i1++) {
        player.soundIds[i1] = -1;
        player.streamIds[i1] = -1;
      }
    }
    this.menuPanel = new GameScreen(this);
    this.menuPanel.loader = this.battleScreen;
    this.menuPanel.setViewport(50, 670, 320);
    this.menuPanel.layoutId = 27;
    this.battleScreen = new DataLoader(this);
    this.battleScreen.setIconIds(this.iconIds.length, this.iconIds);
    this.soundPlayer = new ColorFader(this);
    // Cancels any queued show task, so only the task posted below runs.
    if (this.activity.uiHandler != null) {
      this.activity.uiHandler.removeCallbacks(this.activity.showViewTask);
      this.activity.showViewTask = null;
    }
    this.running2 = true;
    this.activity.uiHandler.post(this.activity.showViewTask = new InitTask(this));
    this.particleSystem = new AdvManager(this, this.activity.gameHandler, this.activity.hideViewTask);
    this.adState = new AdvManager(this, this.activity.mainHandler, this.activity.reloadTask);
    this.buttons = new SpriteLayer(this);
    this.buttons.visible = true;
    this.gSystem.suspended = false;
    this.bgLayer = new SpriteBuffer();
    this.isAnimating = false;

    float[] arrayOfFloat = new float[48];

    GlGraphics.computeCircle(arrayOfFloat, 125.0F);
    // computeCircle writes 16 points with a stride of three floats. The 17th point wraps to the
    // first through i1 % 16, which closes the outline. y is scaled to a 250 x 90 ellipse matching
    // boundsTable[0]; for example, y = 125 becomes 45.
    for (int i1 = 0; i1 < 17; i1++) {
      this.pointTable[0][i1][0] = ((int)arrayOfFloat[i1 % 16 * 3 + 0]);
      this.pointTable[0][i1][1] = ((int)(arrayOfFloat[i1 % 16 * 3 + 1] * 90.0F / 250.0F));
    }

    GlGraphics.computeCircle(arrayOfFloat, 185.0F);
    // Same ring scaled to 370 x 130, so the largest y of 185 becomes 65, matching boundsTable[1].
    for (int i1 = 0; i1 < 17; i1++) {
      this.pointTable[1][i1][0] = ((int)arrayOfFloat[i1 % 16 * 3 + 0]);
      this.pointTable[1][i1][1] = ((int)(arrayOfFloat[i1 % 16 * 3 + 1] * 130.0F / 370.0F));
    }

    GlGraphics.computeCircle(arrayOfFloat, 100.0F);
    for (int i1 = 0; i1 < 17; i1++) {
      this.pointTable[2][i1][0] = ((int)arrayOfFloat[i1 % 16 * 3 + 0]);
      this.pointTable[2][i1][1] = ((int)arrayOfFloat[i1 % 16 * 3 + 1]);
    }

    // fixed ellipse points when the computed circle came back empty
    if ((this.pointTable[0][0][0] == 0) && (this.pointTable[0][0][1] == 0))
    {
      int[][][] arrayOfInt1 = new int[][][] { { { 125, 0 }, { 115, 17 }, { 88, 31 }, { 47, 41 }, { 0, 45 }, { -47, 41 }, { -88, 31 }, { -115, 17 }, { -125, 0 }, { -115, -17 }, { -88, -31 }, { -47, -41 }, { 0, -45 }, { 47, -41 }, { 88, -31 }, { 115, -17 }, { 125, 0 } }, { { 185, 0 }, { 170, 24 }, { 130, 45 }, { 70, 60 }, { 0, 65 }, { -70, 60 }, { -130, 45 }, { -170, 24 }, { -185, 0 }, { -170, -24 }, { -130, -45 }, { -70, -60 }, { 0, -65 }, { 70, -60 }, { 130, -45 }, { 170, -24 }, { 185, 0 } }, { { 100, 0 }, { 92, 38 }, { 70, 70 }, { 38, 92 }, { 0, 100 }, { -38, 92 }, { -70, 70 }, { -92, 38 }, { -100, 0 }, { -92, -38 }, { -70, -70 }, { -38, -92 }, { 0, -100 }, { 38, -92 }, { 70, -70 }, { 92, -38 }, { 100, 0 } } };

      for (int i4 = 0; i4 < 3; i4++) {
        for (int i2 = 0; i2 < 17; i2++) {
          this.pointTable[i4][i2][0] = arrayOfInt1[i4][i2][0];
          this.pointTable[i4][i2][1] = arrayOfInt1[i4][i2][1];
        }
      }
    }

    // Each row is x, y, width and height of a ring's bounding box, centred on the origin.
    this.boundsTable[0][0] = -125;
    this.boundsTable[0][1] = -45;
    this.boundsTable[0][2] = 250;
    this.boundsTable[0][3] = 90;
    this.boundsTable[1][0] = -185;
    this.boundsTable[1][1] = -65;
    this.boundsTable[1][2] = 370;
    this.boundsTable[1][3] = 130;
    this.boundsTable[2][0] = -100;
    this.boundsTable[2][1] = -100;
    this.boundsTable[2][2] = 200;
    this.boundsTable[2][3] = 200;

    GActivity localGActivity = this.activity;
    String str = localGActivity.getLicenseKey();
    // Billing is set up only when a license key exists.
    if (str != null) {
      localGActivity.resultHandler = new BillingHelper(localGActivity, str);
      BillingHelper helper = localGActivity.resultHandler;
      helper.startSetup();
      helper.setupRequested = true;

      BillingHelper locald = localGActivity.resultHandler;
      new ActivityBinder(localGActivity);
      locald.startSetup();

      if (locald.setUpDone) {
        throw new IllegalStateException("IAB helper is already set up.");
      }

      new BillingResult(3, "Billing service unavailable on device.");
    }

    if (this.altStart)
      startEffect(200, 4);
    else
      startEffect(100, 0);
  }

  private boolean isOwned(int index)
  {
    // Out-of-range indices count as not owned instead of throwing.
    return index >= 0 && this.owned.length > index ? this.owned[index] : false;
  }

  private boolean matchesFilter(int item, int filter)
  {
    // Filter -1 accepts everything and 0 accepts only special items. Filters 1 and 2 accept
    // non-special items with flag 0 plus flag 1 or 2 respectively, so flag-0 items appear in both.
    // Filter 3 accepts items with a positive count. Unknown filters reject everything. Filters 1
    // to 3 index itemFlags and itemCounts directly, so item must be in range.
    switch (filter)
    {
    case -1:
      return true;
    case 0:
      if (isSpecialItem(item)) {
        return true;
      }
      break;
    case 1:
      if (isSpecialItem(item)) {
        return false;
      }
      if (this.itemFlags[item] == 0 || this.itemFlags[item] == 1) {
        return true;
      }
      break;
    case 2:
      if (isSpecialItem(item)) {
        return false;
      }
      if (this.itemFlags[item] == 0 || this.itemFlags[item] == 2) {
        return true;
      }
      break;
    case 3:
      if (isSpecialItem(item)) {
        return false;
      }
      if (this.itemCounts[item] > 0) {
        return true;
      }
      break;
    default:
      break;
    }
    return false;
  }

  private void fillDefaultNames()
  {
    for (int i1 = 0; i1 < 150; i1++) {
      // altNames and names are read only for owned indices below 150. Null or empty alt names fall
      // back to the default name.
      if (isOwned(i1) && (this.altNames[i1] == null || this.altNames[i1].equals(""))) {
        this.altNames[i1] = this.names[i1];
      }
    }
  }

  private void drawSlotBadge(int slot, int type)
  {
    int x = getMarkX(slot);
    int y = getMarkY(slot);
    switch (type)
    {
    case 0:
      this.canvas.drawImage(getImage(180), x, y, 3);
      break;
    case 1:
      this.canvas.drawImage(getImage(183), x, y, 3);
      break;
    case 2:
      this.canvas.drawImage(getImage(181), x, y, 3);
      break;
    case 3:
      this.canvas.drawImage(getImage(182), x, y, 3);
      break;
    default:
      break;
    }
  }

  private boolean isSelectable(int index)
  {
    // Only mood levels 1 and 3 are selectable. index is not range-checked here.
    return !isBusy(index) && (this.moodLevel[index] == 1 || this.moodLevel[index] == 3);
  }

  private void initNewGame()
  {
    // a zero in counters[1] marks save data that was never initialised
    if (this.counters[1] == 0) {
      this.counters[0] = 1;
      this.counters[1] = 1;
      this.counters[2] = 70;
      this.counters[3] = 70;
      this.counters[4] = 1;
      setSilver(60);
      setGold(0);
      this.flagBytes[0] = 100;
      // -1 marks an empty owner or grid cell.
      for (int i1 = 0; i1 < this.slotOwners.length; i1++) {
        this.slotOwners[i1] = -1;
      }
      for (int i1 = 0; i1 < this.gridCells.length; i1++) {
        for (int i2 = 0; i2 < this.gridCells[i1].length; i2++) {
          this.gridCells[i1][i2] = -1;
        }
      }
      this.counters[10] = 0;
      this.counters[11] = 0;
      this.counters[12] = 0;
      for (int i1 = 0; i1 < this.bitFlags.length; i1++) {
        this.bitFlags[i1] = 0;
      }
      this.eventStep = 0;
      this.counters[16] = 0;
      for (int i1 = 0; i1 < 5; i1++) {
        this.memoTexts[i1] = "";
      }
      this.counters[18] = 0;
      saveData(true);
    }
    recalcStatus();
    recalcItems();
  }

  private void drawWindowFrame(int y, int rows)
  {
    // Image 257 is cut into a 41-pixel top, a 104-pixel middle and a 48-pixel bottom. Steps of 40
    // and 99 make the pieces overlap. For example, rows = 3 at y = 100 draws them at 100, 140 and
    // 239. With rows = 1 only the top is drawn.
    for (int i3 = 0; i3 < rows; i3++) {
      if (i3 == 0) {
        this.canvas.drawRegion(getImage(257), 0, 0, 561, 41, 9.0F, y, 0);
        y += 40;
      } else if (i3 == rows - 1) {
        this.canvas.drawRegion(getImage(257), 0, 144, 561, 48, 9.0F, y, 0);
      } else {
        this.canvas.drawRegion(getImage(257), 0, 40, 561, 104, 9.0F, y, 0);
        y += 99;
      }
    }
  }

  private boolean hasMood(int index)
  {
    // isOwned is checked first, so moodLevel is read only for in-range owned indices.
    return isOwned(index) && this.moodLevel[index] > 0;
  }

  public final Bitmap2 loadImage(String name, int type)
  {
    boolean created = false;
    Bitmap2 result = null;
    // Each pass either returns or evicts one cache entry, then searches again. A null name returns
    // null.
    while (name != null) {
      int index = 0;
      while (index >= 0) {
        index = Utils.indexOf(this.cellNames, this.cellNames.length, name, index);
        // Not found: index becomes -1, the loop test fails, and the search ends.
        if (index == -1) {
          continue;
        }
        // The same name cached with another type is skipped, so one name can have one entry per
        // type.
        if (this.cellIndexes[index] != type) {
          index++;
          continue;
        }
        Bitmap2 cached = this.cellSprites[index];
        if (!cached.isDisposed()) {
          cached.lastUsed = System.currentTimeMillis();
          return cached;
        }
        // A disposed entry is released and reloaded into a free slot.
        releaseTrayImage(index);
        break;
      }
      // A free slot is one whose name is null. A failed load leaves it free and returns null.
      int free = Utils.findFirst(this.cellNames, null);
      if (free >= 0) {
        Bitmap2 image;
        if (type >= 0) {
          image = loadPackedImage(name, type);
        } else if (-1 == type) {
          GraphicsSystem system = this.gSystem;
          image = new Bitmap2();
          // For type -1 the bitmap is uploaded as a GL texture, then both bitmaps are recycled, so
          // only the texture id remains.
          Bitmap bitmap = GraphicsSystem.loadBitmap(system.resources, name);
          if (bitmap != null) {
            image.setBitmap(bitmap);
            bitmap.recycle();
            image.name = "create from id = " + name;
            image.textureId = system.createTexture(image.bitmap);
            image.state = 0;
            image.data = null;
            image.bitmap.recycle();
            image.bitmap = null;
            created = true;
          }
          if (!created) {
            image = null;
          } else {
            image.handle = system.registerTexture(image);
          }
        } else if (-2 == type) {
          image = loadImageFile(Utils.concat(name, ".png"));
        } else {
          image = loadImageFile(name);
        }
        if (image != null) {
          ("image cache load:" + free + "," + name + "," + type).toString();
          this.cellNames[free] = name;
          this.cellIndexes[free] = type;
          this.cellSprites[free] = image;
          result = image;
        }
        return result;
      }
      // cache is full: drop the oldest entry and try again
      this.cacheMisses++;
      int oldest = findOldestCacheIndex();
      ("resource cache is full, so release index:" + oldest + ", " + this.cellNames[oldest]).toString();
      releaseTrayImage(oldest);
    }
    return result;
  }

  @Override
  public final void onCreateResources()
  {
    for (int i1 = 0; i1 < 3; i1++)
      for (int i2 = 0; i2 < 3; i2++) {
        // Fills a 3 x 3 grid in row-major order: columns spread across x 0..640 and rows across y
        // 470..1000.
        int i3 = i1 * 3 + i2;
        int i4 = interpolate(0, 640, i2);
        int i5 = interpolate(470, 1000, i1);
        this.buttonRects[0][i3][0] = i4;
        this.buttonRects[0][i3][1] = i5;
      }
    int i6 = clampValue(0, 0, 640);
    int i7 = clampValue(0, 470, 1000) + 50;

    // Five buttons around a centre 50 below the first row: one above and two mirrored pairs at x
    // ±228 and ±192.
    this.buttonRects[1][0][0] = (i6 + 0);
    this.buttonRects[1][0][1] = (i7 - 240);
    this.buttonRects[1][1][0] = (i6 - 228);
    this.buttonRects[1][1][1] = (i7 - 72);
    this.buttonRects[1][2][0] = (i6 + 228);
    this.buttonRects[1][2][1] = (i7 - 72);
    this.buttonRects[1][3][0] = (i6 - 192);
    this.buttonRects[1][3][1] = (i7 + 139);
    this.buttonRects[1][4][0] = (i6 + 192);
    this.buttonRects[1][4][1] = (i7 + 139);
  }

  public final void applyPurchase(String key)
  {
    int amount = this.catalog.getAmount(key);
    // Zero or negative amounts credit nothing and nothing is saved.
    if (amount > 0) {
      addCoins(amount);
      saveData(false);
    }
  }

  public final void loadData(String s1, String s2)
  {
    this.battleScreen.request(s1, s2);
    AsyncLoader loader;
    // keep processing until no entry is pending
    do {
      this.battleScreen.process();
      loader = this.battleScreen;
      loader.pendingCount = 0;
      for (int i1 = 0; i1 < loader.slotCount; i1++) {
        if (loader.pending[i1]) {
          loader.pendingCount++;
        }
      }
    } while (loader.pendingCount > 0);
  }

  public final Stage loadSystemAnime(String name)
  {
    Stage anime = loadAnime("anime/system/" + name);
    Bitmap2 image = loadAnimeImage("anime/system/" + name);
    // The anime's image goes into slot 0.
    anime.images[0] = image;
    return anime;
  }

  public final Bitmap2 getImage(int id)
  {
    return loadImage(ImageIds.getId(id), -1);
  }

  @Override
  public final void onLoadResources()
  {
    if (this.menuPanel != null) {
      this.menuPanel.tick();
    }
    // One-shot: graphics and the opening BGM are set up only on the first load after the flag is
    // set.
    if (this.isInitialized) {
      this.isInitialized = false;
      initGraphics();
      if (this.audio != null) {
        String str = BgmNames.getName(1);

        // BGM is reset only when the name changes, so a playing track is not restarted.
        if (!str.equals(this.audio.bgmName)) {
          AudioPlayer player = this.audio;
          player.bgmName = str;
          player.bgmState = 0;
        }
      }
    }

    this.loaded2 = true;
  }

  @Override
  public final void onUnloadResources()
  {
    // Audio is released only when every condition holds, including that slot 5 or 10 is unlocked
    // and the activity is not paused.
    if ((this.active) && (!this.selecting) && (!this.loaded) && ((isSlotUnlocked(5)) || (isSlotUnlocked(10))) && (!this.activity.paused))
      releaseAudio();
  }

  @Override
  public final void updatePhysics()
  {
    if (this.bgLayer != null) {
      SpriteBuffer localSpriteBuffer = this.bgLayer;

      // Moves this frame's entries into the aux arrays and resets count, so new entries start
      // empty while size keeps the last frame's length.
      localSpriteBuffer.size = localSpriteBuffer.count;
      for (int i3 = 0; i3 < localSpriteBuffer.count; i3++) {
        localSpriteBuffer.shortAux[i3] = localSpriteBuffer.shortData[i3];
        localSpriteBuffer.byteAux[i3] = localSpriteBuffer.byteData[i3];
        localSpriteBuffer.floatAux[i3] = localSpriteBuffer.floatData[i3];
      }

      localSpriteBuffer.count = 0;
      localSpriteBuffer.dirty = false;
      for (int i3 = 0; i3 < localSpriteBuffer.boolData.length; i3++) {
        localSpriteBuffer.boolData[i3] = false;
      }
    }

    if (this.gSystem != null) {
      this.gSystem.enabled = true;
      // The previous frame's flags are kept so a change between frames can be detected.
      this.flagsPrevious = this.flagsCurrent;

      GraphicsSystem system = this.gSystem;
      int i1;

      if (system.dirty) {
        i1 = system.frameCount | 0;
        system.frameCount = 0;
      } else {
        i1 = 0;
      }
      this.flagsCurrent = i1 | system.frameIndex;
    }

    // playerLevel is the requested scene and sceneId the current one. sceneType keeps the scene
    // being left.
    if (this.sceneId != this.playerLevel) {
      this.sceneType = this.sceneId;

      switch (this.playerLevel)
      {
      // Scene 1700 releases the game system before the switch.
      case 1700:
        releaseGameSystem();
        break;
      default:
        break;
      }

      this.soundPlayer.setFade(1, 0, 0);
      this.dirty3 = false;
      this.activeGroup = 0;

      setScene(this.playerLevel);
    }

    // loaded2 is volatile because onLoadResources sets it and this method consumes it. Clearing it
    // first makes the release run once per load.
    if (this.loaded2) {
      this.loaded2 = false;
      for (int i4 = 0; i4 < 64; i4++) {
        releaseTrayImage(i4);
      }
      for (int i5 = 0; i5 < this.animeSlots.length; i5++) {
        releaseTray(i5);
      }
      for (int i6 = 0; i6 < 2; i6++)
        releaseRowImage(i6);
    }
  }
}
