package jp.co.cymevan.spoonpetatsume;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ResourceLoader;
import jp.co.cymevan.engine.surface.Sprite;
import jp.co.cymevan.engine.surface.Stage;

public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public ResourceLoader textRenderer;
    public SpriteLayer buttons;
    public int mode;
    int animTimer;
    public BillingManager scroller;
    boolean firstBonusActive;
    boolean secondBonusActive;
    boolean thirdBonusActive;
    public boolean selectMode;
    public int scrollOffset;
    float fadeAlpha;
    int bgIndex;
    int selectedPlace;
    private int cacheMissCount;
    public int bgId;
    public int eventCode;
    private int bufferOffset;
    private int actionPhase;
    private int eventSubPhase;
    public byte[] flagBytes = new byte[250];
    public int[] placeIndices = new int[30];
    public short[][] petStates;
    public int[][][] layoutTable;
    public int[][] rangeTable;
    private boolean sceneReady;
    boolean active2;
    private boolean sceneStarted;
    public boolean[] active;
    public String[] petNames;
    public String[] pathNames;
    public short[] petBonusRates;
    public short[][] appearRates;
    public long[] itemTimestamps;
    public String[] placeNames;
    public byte[] itemStates;
    public int[][] placeGoods;
    public int[] placeSlotCounts;
    public short[][] petGoodsWeights;
    public int[] goodsWeightTotals;
    public int[] firstBonusRates;
    public int[] secondBonusRates;
    public int[] thirdBonusRates;
    public int[] bgBonusRates;
    public int[] baseAppearRates;
    public int[] itemCounts;
    public int[] animCounts;
    int[] eventIds;
    boolean returnFlag;
    int[] placeIds;
    public int[] iconIds;
    public Sprite[] sprites;
    private IntQueue freePetQueue;
    private boolean isCheckingIn;
    private boolean dialogOpen;
    public int worldWidth;
    private int worldMargin;
    private int[][][] pointTable;
    private int[] freePetFlags;
    private Tweener[] bubbleBoxes;
    private Tweener actionBox;
    public int selectIndex;
    private boolean eventActive;
    private int[] hungerLevels;
    private int[] lastFedTime;
    private int[] moodLevel;
    private int[] albumCounts;
    public String[] albumNames;
    public int[][] cacheIndex;
    private int[] exerciseCount;
    private int[][] gridCells;
    public short[][] cellData;
    private boolean fadeActive;
    private int[][] reservedSlots;
    public int[] counters;
    public long[] timestamps;
    private boolean saveRequested;
    private boolean stateDirty;
    private byte[][] bitmaps2;
    private int[] timers;
    private Stage[] animeSlots;
    private String[] chapterHints;
    private int[] chapterFlags;
    public GActivity activity;

    // Returns a cached animation, loading it into a free cache slot if needed.
    private Stage loadAnimation(String name) {
        while (name != null) {
            int index = 0;
            Stage anim;
            while (index >= 0) {
                index = BitmapRecycler.indexOf(this.chapterHints, this.chapterHints.length, name, index);
                if (index != -1) {
                    if (this.chapterFlags[index] == -1) {
                        anim = this.animeSlots[index];
                        anim.lastUsedTime = System.currentTimeMillis();
                        return anim;
                    }
                    index++;
                }
            }
            // On a miss the first null name slot is taken. A name without a dot gets ".anm"
            // appended before loading.
            int freeSlot = BitmapRecycler.findIndex(this.chapterHints, null);
            if (freeSlot >= 0) {
                String path = !name.contains(".") ? name + ".anm" : name;
                byte[] data = this.textRenderer.loadResource(path);
                if (data == null) {
                    anim = null;
                } else {
                    anim = new Stage(this.textRenderer);
                    anim.load(data, 0);
                }
                // A failed load returns null without claiming the slot.
                if (anim == null) {
                    return null;
                }
                this.chapterHints[freeSlot] = name;
                this.chapterFlags[freeSlot] = -1;
                this.animeSlots[freeSlot] = anim;
                return anim;
            }
            // With no free slot, getCacheTrimCount() slots are released and the lookup starts
            // over.
            this.cacheMissCount++;
            freeAnimationSlots(getCacheTrimCount());
        }
        return null;
    }

    /**
     * A row whose first cell is 0 counts as free, so an id of 0 never holds a slot. Offsets stack:
     * with bufferOffset 0, reserving h = 32 stores 0 and the next reservation gets 32. With no
     * free row, nothing changes.
     */
    private void reserveSlot(int id, int w, int h) {
        int i = 0;
        while (i < this.reservedSlots.length) {
            if (this.reservedSlots[i][0] != 0) {
                i++;
                continue;
            }
            this.reservedSlots[i][0] = id;
            this.reservedSlots[i][1] = w;
            this.reservedSlots[i][2] = this.bufferOffset;
            this.bufferOffset += h;
            break;
        }
    }

    private boolean hasEnoughGold(int price) {
        return price <= getGold();
    }

    /**
     * True while the panel is still moving or held away from rest by a drag.
     */
    private static boolean hasOffset(ScrollPanel panel) {
        return panel.velocity != 0.0f || panel.dragOffset != 0;
    }

    private synchronized boolean loadSaveData(boolean validate) {
        boolean loadBytes;
        String str;
        boolean z2 = false;
        if (getSaveState() != 0) {
            str = "savedata_backup";
        } else {
            str = "savedata_system";
        }
        byte[] bArr = new byte[61440];
        // The backup name is tried first when getSaveState() is nonzero. If that read fails, the
        // system file is read into the same 61440-byte buffer.
        loadBytes = this.textRenderer.loadBytes(str, bArr, validate);
        if ((!loadBytes) && (str.equals("savedata_backup"))) {
            loadBytes = this.textRenderer.loadBytes("savedata_system", bArr, validate);
        }

        if (loadBytes) {
            saveCountersTo(false, bArr);
            saveCounters(false, bArr);

            // Each step returns the offset just past its block, and the nesting makes the
            // innermost call run first: loadSavedAt at byte 280, then loadAt, loadIntAt,
            // loadFloats, loadTable, serializePetData, saveAt, loadOffset, serializeRecords,
            // serializeModeBlocks, saveListAt, saveList. Reordering the calls moves every later
            // block and misreads existing saves.
            new StringBuilder("deserialize save data end:").append(saveList(false, bArr, saveListAt(false, bArr, serializeModeBlocks(false, bArr, serializeRecords(false, bArr, loadOffset(false, bArr, saveAt(false, bArr, serializePetData(false, bArr, loadTable(false, bArr, loadFloats(false, bArr, loadIntAt(false, bArr, loadAt(false, bArr, loadSavedAt(false, bArr, 280)))))))))))));

            StringBuilder stringBuilder = new StringBuilder("保存时刻读取:");
            stringBuilder.append(BitmapRecycler.formatDate("yyyy/MM/dd HH:mm:ss", this.timestamps[0]));
            this.bgId = this.counters[8];
            // Until slot 50 is unlocked, the saved scroll is ignored and the view starts centred
            // in the world, clamped to the valid range.
            if (!isSlotUnlocked(50)) {
                this.counters[10] = getNiwasakiWorldWidth() / 2;
                this.counters[10] = clampScroll(this.counters[10]);
            }
            this.scrollOffset = this.counters[10];
            // Keep the scroller in step with scrollOffset, or the next frame jumps back to the old
            // position.
            getNiwasakiScroller().position = (float) this.scrollOffset;
            z2 = true;
        }

        return z2;
    }

    /**
     * After a full cycle with no available, unlocked index, startIdx itself is returned even if it
     * fails the checks.
     */
    private int findNextValidIndex(int startIdx, int direction) {
        int idx = startIdx;

        do {
            idx = BitmapRecycler.wrapIndex(idx, 149, direction);
            if (idx == startIdx) {
                return idx;
            }
        } while (!isPetAvailable(idx) || !isUnlocked(idx));

        return idx;
    }

    /**
     * With lower 0 this is the midpoint of value and upper, truncated toward value. Example: (20 -
     * 10) / 2 + 10 = 15.
     */
    private static int clampValue(int lower, int value, int upper) {
        return ((((upper - value) - lower) / 2) + value);
    }

    private int loadTable(boolean z, byte[] data, int offset) {
        int offset2;
        if (z) {
            offset2 = offset;
            for (int i = 0; i < 100; i++) {
                for (int n = 0; n < 4; n++) {
                    ResourceLoader.writeInt(this.cellData[i][n], data, (n * 2) + offset2, 2);
                }
                offset2 += 20;
            }
        } else {
            offset2 = offset;
            for (int i = 0; i < 100; i++) {
                for (int n = 0; n < 4; n++) {
                    this.cellData[i][n] = (short) ResourceLoader.readInt(data, (n * 2) + offset2, 2);
                }
                offset2 += 20;
            }
        }
        // Each row uses a 20-byte stride, but only its first 8 bytes (four 2-byte values) are
        // touched. 100 rows × 20 = 2000.
        return offset + 2000;
    }

    private Bitmap2 loadHandle(String str) {
        byte[] readFile = this.textRenderer.loadSdFile(str);

        // Returns null when the file cannot be read, without creating a texture.
        if (readFile == null) {
            return null;
        }

        return this.textRenderer.createTextureFromBytes(readFile, 0, readFile.length);
    }

    /**
     * -1 passes alongside 0 to 149.
     */
    private static boolean isValidPetIdOrNone(int petId) {
        return petId >= -1 && 150 > petId;
    }

    private int getAnytimeCameraType() {
        return this.counters[20];
    }

    private int getChallengeMovableX() {
        return BitmapRecycler.randomRange(fromScreenX(-this.canvas.originX + 100), fromScreenX(this.canvas.getCanvasWidth() - 100));
    }

    private int getChallengeMovableY() {
        return BitmapRecycler.randomRange(fromScreenY(400), fromScreenY(this.canvas.getCanvasHeight() - 200));
    }

    /**
     * clear() zeroes the time fields, so the result is midnight UTC. Calendar months are
     * zero-based.
     */
    private long getChallengeStartTime() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gregorianCalendar.clear();
        gregorianCalendar.set(2015, 10, 10);
        return gregorianCalendar.getTimeInMillis();
    }

    private int getCurrentRandomFreePetId() {
        int[] currentRandomFreePetIds = getCurrentRandomFreePetIds();
        // With no free-pet flags set this returns 0, which cannot be told apart from slot 0.
        return currentRandomFreePetIds.length == 0 ? 0
                : currentRandomFreePetIds[BitmapRecycler.randomIndex(currentRandomFreePetIds)];
    }

    private int[] getCurrentRandomFreePetIds() {
        int i = 0;
        int count = 0;
        for (int n = 0; n < 10; n++) {
            if (this.freePetFlags[n] != 0) {
                count++;
            }
        }
        int[] ids = new int[count];
        int pos = 0;
        for (; i < 10; i++) {
            if (this.freePetFlags[i] != 0) {
                ids[pos] = i;
                pos++;
            }
        }
        return ids;
    }

    private int getCurrentSpoon() {
        return this.counters[19];
    }

    private int getCurrentSpoonButtonImageId() {
        // The spoon index is offset into the system image ids. Example: spoon 2 maps to 137.
        return this.counters[19] + 135;
    }

    private Bitmap2 getCurrentSpoonButtonImage() {
        return loadSystemImage(getCurrentSpoonButtonImageId());
    }

    private ScrollPanel getDebugChallengeFlagList() {
        return buildSpoonLayer(6);
    }

    private ScrollPanel getDebugFlagList() {
        return buildSpoonLayer(1);
    }

    private ScrollPanel getDebugLocatableItemList() {
        return buildSpoonLayer(3);
    }

    private ScrollPanel getDebugMenuList() {
        return buildSpoonLayer(0);
    }

    private ScrollPanel getDebugNekoList() {
        return buildSpoonLayer(2);
    }

    private ScrollPanel getDebugSeList() {
        return buildSpoonLayer(5);
    }

    private int getFrameTime() {
        return this.timers[2];
    }

    private static int getFreePetColliderH() {
        return 35;
    }

    private static int getFreePetColliderW() {
        return 80;
    }

    /**
     * This is empty until bubbleBoxes exists with a first entry. After that, all ten entries are
     * read.
     */
    private int[] getFreePetYs() {
        int i = 0;
        int[] ys;
        if (this.bubbleBoxes == null) {
            ys = new int[0];
        } else if (this.bubbleBoxes[0] == null) {
            ys = new int[0];
        } else {
            ys = new int[10];
            for (; i < 10; i++) {
                ys[i] = this.bubbleBoxes[i].getY();
            }
        }
        return ys;
    }

    private int getInterstitialAdvLoadingState() {
        int interstitialAdvLoadingState;
        if (isSelectionValidAt(0)) {
            interstitialAdvLoadingState = 3;
        } else {
            interstitialAdvLoadingState = this.activity.adCounter;
        }
        return interstitialAdvLoadingState;
    }

    private int getMessageWindowH() {
        return getBitmapHeight(297);
    }

    private int getMessageWindowW() {
        return getBitmapWidth(297);
    }

    private long getNekoPoint() {
        return this.timestamps[2];
    }

    private int getNiwasakiScrollMax() {
        return getNiwasakiWorldWidth() - this.canvas.viewWidth - this.worldMargin;
    }

    private int getNiwasakiScrollX() {
        return (int) getNiwasakiScroller().position;
    }

    /**
     * Example: worldWidth 2000 and margin 100 give 1800. With viewWidth 800, getNiwasakiScrollMax
     * gives 1800 - 800 - 100 = 900.
     */
    private int getNiwasakiWorldWidth() {
        return this.worldWidth - this.worldMargin * 2;
    }

    private int[] getNormalPetIds() {
        int i = 0;
        int count = 0;
        for (int n = 0; n < 150; n++) {
            if (isNormalPet(n)) {
                count++;
            }
        }
        int[] ids = new int[count];
        int pos = 0;
        for (; i < 150; i++) {
            if (isNormalPet(i)) {
                ids[pos] = i;
                pos++;
            }
        }
        return ids;
    }

    private int getReturnPetIds() {
        return this.freePetQueue.removeFirst();
    }

    private ScrollPanel getSelectList() {
        return getPanel(6, 0);
    }

    private int getSpoonBowlX() {
        return this.actionBox.getX() - 120;
    }

    private int getSpoonBowlY() {
        return this.actionBox.getY() + 70;
    }

    private int getSystemMessageH() {
        return getBitmapHeight(297);
    }

    private int getSystemMessageW() {
        return getBitmapWidth(297);
    }

    private int getSystemMessageX() {
        return this.canvas.centerX(getSystemMessageW());
    }

    private int getSystemMessageY() {
        return this.canvas.centerY(getSystemMessageH());
    }

    private int getTimeFromChangeState() {
        return this.timers[1];
    }

    private int getTimeFromLaunch() {
        return this.timers[0];
    }

    private int getTotalPlayingNekoCount() {
        int count = 0;
        for (int i = 0; i < 150; i++) {
            if (this.active[i] && isPlaying(i)) {
                count++;
            }
        }
        return count;
    }

    private int findPetSlot(int group, int mode) {
        return BitmapRecycler.pageIndex((group * 10) + mode, pageCount() * 10) - 1;
    }

    /**
     * This returns roughly the middle of the idx-th third between curr and next. Example: curr 0,
     * next 30, idx 1 gives step 10 and clampValue(0, 10, 20) = 15.
     */
    private static int interpolate(int curr, int next, int idx) {
        int diff = next - curr;
        int step = diff / 3;
        return clampValue(0, step * idx, (step * idx) + step) + curr;
    }

    /**
     * true writes the fields into data and false reads them back; the byte layout is the same both
     * ways.
     */
    private int serializePetData(boolean isLoad, byte[] data, int offset) {
        if (isLoad) {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                ResourceLoader.writeInt(this.hungerLevels[i], data, offset2, 2);
                offset2 += 2;
                ResourceLoader.writeInt(this.lastFedTime[i], data, offset2, 2);
                offset2 += 2;
                ResourceLoader.writeInt(this.moodLevel[i], data, offset2, 1);
                int offset3 = offset2 + 1;
                for (int n = 0; n < 250; n++) {
                    ResourceLoader.writeInt(this.cacheIndex[i][n], data, offset3, 1);
                    offset3++;
                }
                ResourceLoader.writeString(this.albumNames[i], data, offset3);
                offset2 = offset3 + 30;
            }
        } else {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                this.hungerLevels[i] = ResourceLoader.readInt(data, offset2, 2);
                offset2 += 2;
                this.lastFedTime[i] = ResourceLoader.readInt(data, offset2, 2);
                offset2 += 2;
                this.moodLevel[i] = ResourceLoader.readInt(data, offset2, 1);
                int offset3 = offset2 + 1;
                // A stored mood of 3 is widened to 3 | 4 = 7 on read. The write path stores the
                // value as it is.
                if (this.moodLevel[i] == 3) {
                    int[] mM = this.moodLevel;
                    mM[i] = mM[i] | 4;
                }
                for (int n = 0; n < 250; n++) {
                    this.cacheIndex[i][n] = ResourceLoader.readInt(data, offset3, 1);
                    offset3++;
                }
                this.albumNames[i] = ResourceLoader.readString(data, offset3);
                // A missing name reads back as "" so later code never sees null here.
                if (this.albumNames[i] == null) {
                    this.albumNames[i] = "";
                }
                offset2 = offset3 + 30;
            }
        }
        return 42750 + offset;
    }

    private Bitmap2 loadGoodsIcon(String str) {
        return loadImage("image/goods/icon/" + str);
    }

    private static boolean isValidPetId(int petId) {
        return petId >= 0 && 150 > petId;
    }

    /**
     * The stored value is one-based, so a stored 0 yields -1.
     */
    private int getPetSlotIndex(int petId) {
        return this.petStates[petId][9] - 1;
    }

    private int saveAt(boolean isWrite, byte[] data, int offset) {
        if (isWrite) {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                ResourceLoader.writeInt(this.exerciseCount[i], data, offset2, 1);
                offset2++;
                ResourceLoader.writeInt(this.albumCounts[i], data, offset2, 2);
                offset2 += 2;
            }
        } else {
            int offset2 = offset;
            for (int i = 0; i < 150; i++) {
                this.exerciseCount[i] = ResourceLoader.readInt(data, offset2, 1);
                offset2++;
                this.albumCounts[i] = ResourceLoader.readInt(data, offset2, 2);
                offset2 += 2;
            }
        }
        // Three bytes per pet (a 1-byte count and a 2-byte count), and 150 × 3 = 450.
        return offset + 450;
    }

    private Bitmap2 loadHandleFor(String imagePath) {
        return loadImage("image/icon/" + imagePath);
    }

    // For each free slot of the place, picks a visiting pet by weighted lottery and lets it arrive.
    private void spawnVisitors(int place, int period) {
        int goodsTable = this.placeIndices[place];
        if (goodsTable >= 0) {
            for (int slot = this.placeSlotCounts[goodsTable] - 1; slot >= 0; slot--) {
                int pet = 0;
                int occupied;
                while (true) {
                    if (pet >= 150) {
                        occupied = 0;
                        break;
                    }
                    if (this.active[pet] && isPlaying(pet) && this.petStates[pet][0] == place && this.petStates[pet][1] == slot) {
                        occupied = 1;
                        break;
                    }
                    pet++;
                }
                if (occupied == 0) {
                    int goods = this.placeGoods[goodsTable][slot];
                    int totalWeight = this.goodsWeightTotals[goods];
                    // The lottery only runs when some pet has weight for these goods. Each active
                    // pet's weight is subtracted from the roll, and the pet that drives it below
                    // zero is picked.
                    if (totalWeight > 0) {
                        totalWeight--;
                        int roll = BitmapRecycler.random(totalWeight);
                        int visitor;
                        pick: {
                            // While slot 50 is locked and slot 5 unlocked, pet 0 is always chosen
                            // and the rate checks below are bypassed.
                            if (isSlotUnlocked(5)) {
                                visitor = 0;
                            } else {
                                for (visitor = 0; visitor < 150; visitor++) {
                                    if (this.active[visitor]) {
                                        roll -= this.petGoodsWeights[visitor][goods];
                                        if (roll < 0) {
                                            break pick;
                                        }
                                    }
                                }
                                visitor = -1;
                            }
                        }
                        if (visitor >= 0) {
                            if (!isSlotUnlocked(5)) {
                                // A pet with a positive state[3] or one already playing is not
                                // placed; continue moves on to the next slot.
                                if ((this.petStates[visitor][3] > 0 ? 1 : isPlaying(visitor) ? 1 : 0) != 0) {
                                    continue;
                                }
                                int rate = this.baseAppearRates[goods];
                                if (this.firstBonusActive) {
                                    // Each active bonus multiplies the rate. Example: base 1000,
                                    // bonus 50, pet rate 100 gives 1000 × (50 × 100 / 100 + 100) /
                                    // 100 = 1500. Integer division truncates at every step.
                                    rate = rate * (this.firstBonusRates[goods] * this.petBonusRates[visitor] / 100 + 100) / 100;
                                }
                                if (this.secondBonusActive) {
                                    rate = rate * (this.secondBonusRates[goods] * this.petBonusRates[visitor] / 100 + 100) / 100;
                                }
                                if (this.thirdBonusActive) {
                                    rate = rate * (this.thirdBonusRates[goods] * this.petBonusRates[visitor] / 100 + 100) / 100;
                                }
                                // This replaces the stacked rate with base × (bg + 100) / 100
                                // instead of multiplying onto it.
                                if (matchesBackground(getCurrentBg(), place) && this.thirdBonusActive && this.bgBonusRates[goods] != 0) {
                                    rate = this.baseAppearRates[goods] * (this.bgBonusRates[goods] + 100) / 100;
                                }
                                // The period-specific appear rate scales the result, and the
                                // product is passed to chance against 10000.
                                if (!BitmapRecycler.chance(rate * this.appearRates[visitor][period], 10000)) {
                                    continue;
                                }
                            }
                            // The stay length is randomRange(5, 14), and itemTimestamps records
                            // the arrival.
                            assignPet(visitor, place, slot, BitmapRecycler.randomRange(5, 14), period, true);
                            String.format("%s\u6765\u5230\u4e86 (%s\u56de\u76ee)", this.petNames[visitor], Integer.valueOf(this.hungerLevels[visitor]));
                            new StringBuilder("\u573a\u6240").append(place).append(" No.").append(goodsTable).append(":")
                                    .append(this.placeNames[goodsTable]);
                            this.itemTimestamps[visitor] = System.currentTimeMillis();
                            if (isSlotUnlocked(5)) {
                                changeMode(6);
                                saveGame(false);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setPosAt(int k, int x, int y) {
        if (this.buttons != null) {
            setSpriteStyle(k, 17, 130);
            setButtonWH(k);
            setModeAt(k, x, y);
            resizeSprite(k, 70);
            resizeSpriteVertical(k, 70);
            this.buttons.setFrame(k, 0);
        }
    }

    private int findPlayingPet(int place, int kind) {
        int i;
        for (i = 0; i < 150; i++) {
            if (isPetActive(i) && isPlaying(i) && this.petStates[i][4] == kind && this.petStates[i][0] == place) {
                return i;
            }
        }
        i = -1;
        return i;
    }

    private int loadOffset(boolean isLoad, byte[] data, int offset) {
        int offset2;
        if (isLoad) {
            offset2 = offset;
            for (int j = 0; j < 150; j++) {
                ResourceLoader.writeLong(this.itemTimestamps[j], data, offset2);
                offset2 += 8;
            }
        } else {
            offset2 = offset;
            for (int j = 0; j < 150; j++) {
                this.itemTimestamps[j] = ResourceLoader.readLong(data, offset2);
                offset2 += 8;
            }
        }
        // 150 timestamps × 8 bytes = 1200.
        return offset + 1200;
    }

    private Bitmap2 loadImage(String path) {
        return loadImageEntry(path, -1);
    }

    private void initGraphics() {
        this.active2 = true;
        setScene(200);
        this.buttons.activate();
    }

    private void setAnimAt(int k, int a1, int a2) {
        if (this.buttons != null) {
            setSpriteStyle(k, 18, 140);
            setButtonWH(k);
            setModeAt(k, a1, a2);
            resizeSprite(k, 70);
            resizeSpriteVertical(k, 70);
            this.buttons.setFrame(k, 0);
        }
    }

    /**
     * The byte is signed, so only values 1 to 127 count as remaining.
     */
    private boolean hasRemainingItem(int bin) {
        return this.flagBytes[bin] > (byte) 0;
    }

    /**
     * If no slot maps to subMode, slot ends at 8 and the result wraps from there. The + 8 keeps
     * the modulo positive for dir down to -8 - slot. Example: slot 0, dir -1 gives 7.
     */
    private static int findNeighborSlot(int subMode, int dir) {
        int slot;
        for (slot = 0; slot < 8; slot++) {
            if (toValidIndex(slot) == subMode) {
                break;
            }
        }
        return toValidIndex(((slot + dir) + 8) % 8);
    }

    private int serializeRecords(boolean isWrite, byte[] data, int offset) {
        if (isWrite) {
            int offset2 = offset;
            for (int i = 0; i < 15; i++) {
                for (int n = 0; n < 30; n++) {
                    ResourceLoader.writeInt(this.gridCells[i][n], data, (n * 4) + offset2, 4);
                }
                offset2 += 120;
            }
        } else {
            int offset2 = offset;
            for (int i = 0; i < 15; i++) {
                for (int n = 0; n < 30; n++) {
                    this.gridCells[i][n] = ResourceLoader.readInt(data, (n * 4) + offset2, 4);
                }
                offset2 += 120;
            }
        }
        // 15 rows × 30 ints × 4 bytes = 1800.
        return offset + 1800;
    }

    private void resetFlags() {
        // Menus and events are cleared before the flags, so they are shut down while their state
        // flags are still set.
        closeMenus();
        clearEvents();
        this.fadeActive = false;
        this.dialogOpen = false;
        this.saveRequested = false;
        this.stateDirty = false;
        this.isCheckingIn = false;
        this.returnFlag = false;
    }

    private void setSpriteStyle(int k, int style, int size) {
        drawPanelScaled(k, style, 0, 0, size);
        setButtonWH(k);
    }

    /**
     * Only states 1 through 9 count as in use; 0 is empty.
     */
    private boolean isItemInUse(int index) {
        return this.itemStates[index] > 0 && this.itemStates[index] < 10;
    }

    private int getPointScreenX(int group, int index) {
        return toScreenX(this.pointTable[group][index][0]);
    }

    private int serializeModeBlocks(boolean isWrite, byte[] data, int offset) {
        int offset2;
        int i;
        int len;
        if (isWrite) {
            offset2 = offset;
            for (i = 0; i < this.bitmaps2.length; i++) {
                len = this.bitmaps2[i].length;
                ResourceLoader.writeBytes(this.bitmaps2[i], data, offset2, len);
                offset2 += len;
            }
        } else {
            offset2 = offset;
            for (i = 0; i < this.bitmaps2.length; i++) {
                len = this.bitmaps2[i].length;
                ResourceLoader.copyBytes(this.bitmaps2[i], data, offset2, len);
                offset2 += len;
            }
        }
        // The block always spans 2048 bytes, whatever the arrays hold. Their total length must
        // stay at or below 2048, or they run into the next block.
        return offset + 2048;
    }

    private void resetScene() {
        this.sceneReady = true;
        this.sceneStarted = false;
        this.actionPhase = 0;
        resetFlags();
        this.eventActive = false;
        this.selectIndex = 0;
        this.selectMode = false;
        this.eventSubPhase = 0;
    }

    private void setSpriteOffset(int k, int x, int y) {
        if (this.buttons != null) {
            SpriteLayer spriteLayer = this.buttons;
            spriteLayer.offsetX[k] = x;
            spriteLayer.update(k, false);
            spriteLayer = this.buttons;
            spriteLayer.offsetY[k] = y;
            spriteLayer.update(k, false);
        }
    }

    private boolean isItemEmpty(int index) {
        return this.itemStates[index] == 0;
    }

    /**
     * Ranks come out of order by count: 0 for none, 2 for 1 to 9, 1 for 10 or more.
     */
    private int getItemRank(int index) {
        int count = this.itemCounts[index];
        return count == 0 ? 0 : 10 <= count ? 1 : 2;
    }

    private int getPointScreenY(int group, int index) {
        return toScreenY(this.pointTable[group][index][0]);
    }

    private void setModeAt(int k, int x, int y) {
        if (buttons != null) {
            buttons.posX[k] = x;
            buttons.posY[k] = y;
            buttons.update(k, false);
        }
    }
}
