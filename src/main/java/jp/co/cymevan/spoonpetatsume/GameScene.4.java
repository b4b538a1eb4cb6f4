package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.engine.surface.TextRenderer;

public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public TextRenderer textRenderer;
    public OverlayView overlay;
    public ButtonLayer buttons;
    public PopupView popup;
    public ListPanel listPanel;
    public int frameCount2;
    public int eventCode;
    public int scrollOffset;
    int bowlIndex;
    int fadeTimer;
    int takaraIndex;
    float fadeProgress;
    int selectedIndex;
    int menuCursor;
    public int sceneId;
    public int sceneParam;
    private boolean gameOver;
    private int[] freePetYsCache;
    private boolean isDragging;
    private boolean spoonRotated;
    private int charExp;
    public boolean debugMode = false;
    public byte[] flagBytes = new byte[250];
    public int[] petSlots = new int[30];
    public short[][] petStats;
    public int[][][] grid;
    public int[][] boundsTable;
    public boolean loaded;
    public boolean[] active;
    public short[] petIds;
    public String[] names;
    public String[] itemDescriptions;
    public String[] labelTexts;
    public String[] captionTexts;
    public String[] messageTexts;
    public short[] frameWidths;
    public String[] itemTags;
    public String[][] itemLabels;
    public int[] animCounts;
    public String[][] animNames;
    public int[][] animIndexes;
    public int[] iconIds;
    String[] animePaths;
    String[] bannerNames;
    String[] itemLabels2;
    public int[] itemIds;
    private IntQueue animController;
    private final int[] fixedOffsets;
    private boolean[] hiddenFlags;
    private final int[] baseOffsets;
    private boolean isSaved;
    public int listCount;
    private int maxSlots2;
    private int cachedBgIndex;
    private int[][][] freePetTable;
    public IntStack hudPanel;
    private int[][][] edgeWeights;
    private int[] bubbleX;
    private int[] bubbleY;
    private Tweener[] bubbleBoxes;
    private int[] bubbleStates;
    private int[] bubbleFrames;
    private int[] bubbleLinks;
    private int activeBubbles;
    private int[] lastFedTime;
    public int[] counters;
    private byte[][] bitmaps2;
    public GActivity activity;

    /**
     * Returns the valid slot for this kind, -1 when there is no valid slot, or -2 when the slot's
     * limit has been reached.
     */
    private int countItemsOf(int i1) {
        int g1 = toGroupIndex(i1);
        int iSlot = toValidSlot(petSlots[g1]);
        if (iSlot < 0) {
            iSlot = -1;
        } else {
            int g2 = toGroupIndex(i1);
            int iSlot2 = toValidSlot(petSlots[g2]);
            // A slot counts only while fixedOffsets times 12 exceeds its counter. With
            // fixedOffsets 5 the limit is 60, and a counter of 60 already gives -2. drawPets
            // treats -2 as eating.
            boolean z1 = iSlot2 >= 0 && (fixedOffsets[iSlot2] * 12) > counters[baseOffsets[i1]];
            if (!z1) {
                iSlot = -2;
            }
        }
        return iSlot;
    }

    private void refreshCounts() {
        // The raw scroll is clamped to the range from maxSlots2 to getNiwasakiScrollMax before it
        // is used for drawing.
        this.scrollOffset = this.getNiwasakiScrollX();
        this.scrollOffset = this.clampScroll(this.scrollOffset);
        if (this.isSlotUnlocked(50)) {
            this.getNiwasakiScroller().update();
        }
    }

    private void drawFrame(int framePath, int x) {
        this.addFrameRaw(framePath, 0, 0, 0, 0, x, 0);
    }

    private void drawPets() {
        if (this.charExp != 0) {
            this.canvas.translate(this.charExp);
        }

        drawTileGrid();

        if (this.gameOver) {
            for (int button = 20; button < 35; button++) {
                if (this.isSpoonPressed(button)) {
                    this.drawIcon(this.buttons.getSpriteId(0, button), 0);
                }
            }
        }

        int bgIndex = this.counters[14];
        int[] freeOrder = BitmapRecycler.sortedOrder(this.getFreePetYs());
        int[] petOrder = this.getFreePetOrder(bgIndex);

        // Placed pets and free pets are merged by Y so that lower ones are drawn later
        int petPos = 0;
        int freePos = 0;
        // Placed pets and free pets are merged like two sorted lists, each read in ascending Y. An
        // exhausted side reports Y 9999999 so the other side always wins. On equal Y the placed
        // pet is drawn first, because the free pet must be strictly above (freeY < petY) to go
        // ahead.
        while (petOrder.length > petPos || freeOrder.length > freePos) {
            int pet = 0;
            int petY = 9999999;
            if (petPos < petOrder.length) {
                pet = petOrder[petPos];
                this.getCurrentBg();
                int currentBg = this.getCurrentBg();
                petY = this.freePetTable[currentBg][pet][1];
            }

            int freePet = 0;
            int freeY = 9999999;
            if (freePos < freeOrder.length) {
                freePet = freeOrder[freePos];
                freeY = this.bubbleBoxes[freePet].getY();
            }

            if (freeY < petY) {
                // Free pets in mood group 600 are passed over without an update, but still take
                // their place in the order.
                if (this.getPetMoodGroup(freePet) != 600) {
                    this.updatePetAnimation(freePet);
                }
                freePos++;
                continue;
            }

            boolean eating = false;
            for (int slot = 0; slot < 150; slot++) {
                if (this.isFlagSet(slot) && this.isPlacementActive(slot) && this.petStats[slot][0] == pet) {
                    eating = true;
                    break;
                }
            }

            int kind = toKindIndex(pet);
            if (kind >= 0 && this.countItemsOf(kind) == -2) {
                eating = true;
            }

            if (this.petSlots[pet] >= 0) {
                Stage stage = this.findStageImage(pet);
                if (stage != null) {
                    boolean visible = this.isSlotBlocking(pet);
                    // Animation 0 or 2 is drawn before the held items and 1 or 3 after them, so
                    // the items sit between two layers of the pet.
                    if (eating) {
                        stage.setAnimation(2);
                    } else {
                        stage.setAnimation(0);
                    }
                    // pet * 8 + pet % 8 shifts each pet's cycle so that pets do not animate in
                    // step. For pet 3 the shift is 27; at frameCount2 10 the frame is 37 / 2 = 18.
                    stage.setFrame((this.frameCount2 + (pet * 8 + pet % 8)) / 2);
                    if (visible) {
                        int x = this.getPetXOffset(pet);
                        int y = this.getPetStat(pet);
                        stage.draw(this.canvas, x, y);
                    }

                    if (eating) {
                        int slotType = this.petSlots[pet];
                        for (int part = 0; part < this.animCounts[slotType]; part++) {
                            for (int slot = 0; slot < 150; slot++) {
                                if (this.isPlacementActive(slot) && this.petStats[slot][0] == pet
                                        && this.petStats[slot][1] == part) {
                                    Stage item;
                                    if (this.hasCustomAnimation(slot)) {
                                        short group = this.petStats[slot][4];
                                        short index = this.petStats[slot][5];
                                        if (index >= 0 && group >= 0) {
                                            item = this.loadCustomAnimation(slot, this.animNames[group][index]);
                                        } else {
                                            item = null;
                                        }
                                    } else if (this.hasPetMessage(pet)) {
                                        item = this.loadItemBitmap(slot, "eat");
                                        if (item == null) {
                                            item = this.loadItemBitmap(slot, "gift");
                                        }
                                    } else {
                                        item = this.loadItemBitmap(slot, "anime");
                                    }

                                    if (item != null) {
                                        if (this.hasCustomAnimation(slot)) {
                                            short group = this.petStats[slot][4];
                                            short index = this.petStats[slot][5];
                                            item.setAnimation(this.animIndexes[group][index]);
                                        } else {
                                            item.setAnimation(0);
                                        }

                                        int frame = this.frameCount2 + (pet * 8 + pet % 8);
                                        // Items advance only on even ticks, matching the halved
                                        // frame, and stay still while isSaved is set.
                                        if ((frame & 1) == 0 && !this.isSaved) {
                                            item.step();
                                        }
                                        item.setFrame(frame / 2);
                                        Stage petStage = this.findStageImage(pet);
                                        if (petStage != null) {
                                            int partX = getSpriteValue(petStage, part);
                                            int partY = sampleSlot(petStage, part);
                                            int x = partX + this.getPetXOffset(pet);
                                            int y = partY + this.getPetStat(pet);
                                            item.draw(this.canvas, x, y);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (eating) {
                        stage.setAnimation(3);
                    } else {
                        stage.setAnimation(1);
                    }
                    stage.setFrame((this.frameCount2 + (pet * 8 + pet % 8)) / 2);
                    if (visible) {
                        int x = this.getPetXOffset(pet);
                        int y = this.getPetStat(pet);
                        stage.draw(this.canvas, x, y);
                    }
                }
            }
            petPos++;
        }

        // The engawa image is drawn after every pet, so it covers them.
        drawBackground();

        int[] order = this.getFreePetOrder(this.counters[14]);
        for (int i = 0; i < order.length; i++) {
            int pet = order[i];
            boolean showIcon;
            if (!this.isSlotUnlocked(10)) {
                showIcon = false;
            } else if (!this.isPetVisible(pet)) {
                showIcon = false;
            } else {
                int kind = toKindIndex(pet);
                // The marker shows only in scene 300, for unlocked slot 10, for a visible pet
                // whose kind is flagged in hiddenFlags. Kind 1 uses button 11 and every other kind
                // uses button 10.
                showIcon = kind >= 0 && this.hiddenFlags[kind] && this.sceneId == 300;
            }

            if (showIcon) {
                int button = 10;
                if (toKindIndex(pet) == 1) {
                    button = 11;
                }
                if (this.isSpoonPressed(button)) {
                    GlGraphics g1 = this.canvas;
                    Bitmap2 icon = this.loadSystemImage(54);
                    float x = this.getPetXOffset(pet) - 42;
                    float y = this.getPetStat(pet) + TextRenderer.oscillate(this.frameCount2, 10) - 15;
                    g1.drawImage(icon, x, y, 8);
                }
            }
        }

        // This undoes the translate made at the start. Both must stay paired or later drawing is
        // shifted.
        if (this.charExp != 0) {
            this.canvas.translate(-this.charExp);
        }
    }

    private void placeLabel(int slotIndex, int groupIdx) {
        if (this.buttons != null) {
            int x = this.getBoxIndex(groupIdx);
            this.setSpritePos(slotIndex, x + 10);
            int y = this.getStageTop(groupIdx);
            this.setSpriteY(slotIndex, y);
        }
    }

    private boolean hitsSpoonBowl(int slotIndex) {
        boolean fallThrough;
        if (this.canSpoonAct()) {
            int x1 = this.buttons.hitX[slotIndex] + this.buttons.offsetX[slotIndex];
            int y1 = this.buttons.hitY[slotIndex] + this.buttons.offsetY[slotIndex];
            int w = this.buttons.hitW[slotIndex];
            int x2 = this.buttons.hitH[slotIndex];
            fallThrough = false;
            int offsetX = this.getSpoonBowlX();
            int offsetY = this.getSpoonBowlY();
            // Axis-aligned box test with both edges inclusive. A box at x 100 with w 20 accepts
            // bowl x from 100 to 120.
            if ((x1 <= offsetX) && (offsetX <= x1 + w)) {
                if ((y1 <= offsetY) && (offsetY <= y1 + x2)) {
                    fallThrough = true;
                }
            }
        } else {
            int[][] convexLabel = this.buttons.hitPolygons[slotIndex];
            int xPad = this.buttons.offsetX[slotIndex];
            // The polygon path returns false when no polygon is set for this slot.
            int yPad = this.buttons.offsetY[slotIndex];
            int sScroll = this.getSpoonBowlX();
            int sSpeed = this.getSpoonBowlY();

            if (convexLabel != null) {
                int len = convexLabel.length;
                // The bowl must lie on the same side of every edge as each vertex of the polygon
                for (int i1 = 0; i1 < len - 1; i1++) {
                    for (int i2 = 0; i2 < len - 1; i2++) {
                        float ax = convexLabel[i2][0] + xPad;
                        float ay = convexLabel[i2][1] + yPad;
                        float bx = convexLabel[i2 + 1][0] + xPad;
                        float by = convexLabel[i2 + 1][1] + yPad;

                        float cross1 = (ax - (convexLabel[i1][0] + xPad)) * (ay - by)
                                + (ax - bx) * (convexLabel[i1][1] + yPad - ay);
                        float cross2 = (ax - sScroll) * (ay - by) + (sSpeed - ay) * (ax - bx);

                        if (!(cross1 * cross2 >= 0.0F)) {
                            return false;
                        }
                    }
                }
                return true;
            }
            fallThrough = false;
        }

        return fallThrough;
    }

    private int toCanvasX(int slotIndex) {
        return -this.canvas.offsetX + slotIndex;
    }

    private void drawBackground() {
        int r2 = this.toScreenX(0);
        int r3 = this.toCanvasY(0);
        Bitmap2 r6 = this.loadImage(this.getEngawaImageName(), -1);

        if (r6 != null) {
            int r7 = this.getCurrentBg();
            // In this mode the engawa is drawn at twice its bitmap size.
            if (this.canSpoonAct()) {
                int r9 = getOffsetX(r7) + r2;
                int r11 = r3 + getOffsetY(r7);
                int r12 = r6.width * 2;
                int r13 = r6.height * 2;
                GlGraphics r15 = this.canvas;
                r15.drawImage(r6, r9, r11, r12, r13, 0);
            } else {
                int r9 = r2 + getOffsetX(r7);
                int r11 = r3 + getOffsetY(r7);
                GlGraphics r15 = this.canvas;
                r15.drawImage(r6, r9, r11, 0);
            }
        }
    }

    private void setSpritePos(int i1, int i2) {
        if (this.buttons != null) {
            this.buttons.setPosX(i1, i2);
        }
    }

    /**
     * With canvas.offsetX 0 and scrollOffset 100, X 150 maps to 50, and fromScreenX(50) gives back
     * 150.
     */
    private int toScreenX(int i1) {
        return this.toCanvasX(i1) - this.scrollOffset;
    }

    private void drawHud() {
        int x = -this.canvas.offsetX + 3;
        int dy = this.canvas.getBaseY();

        GlGraphics r1 = this.canvas;
        Bitmap2 imgSilver = this.loadSystemImage(112);
        r1.drawImage(imgSilver, x, dy, 8);

        x += getBitmapHeight(112);
        GlGraphics r2 = this.canvas;
        Bitmap2 imgGold = this.loadSystemImage(113);
        r2.drawImage(imgGold, x, dy, 8);

        int hudDy = dy - 5;
        // Each value is drawn 5 above its icon, starting 8 to the left of where the next icon
        // begins.
        int textX = -this.canvas.offsetX + 3 + this.getBitmapHeight(112) - 8;

        int silverVal = this.getSilver();
        this.drawSlotAt(silverVal, textX, hudDy, 12);
        textX += this.getBitmapHeight(113);

        int goldVal = this.getGold();
        this.drawPetPartAt(goldVal, textX, hudDy, 12);
    }

    private void setSpriteY(int i1, int i2) {
        if (this.buttons != null) {
            this.buttons.setPosY(i1, i2);
        }
    }

    /**
     * Maps a Y in the listCount-tall field to canvas space; fromScreenY undoes it.
     */
    private int toCanvasY(int i1) {
        return -this.canvas.offsetY - (this.listCount - this.canvas.height) + i1;
    }

    private void moveSpriteX(int slotIndex, int nx) {
        if (this.buttons != null) {
            this.buttons.setPosX(slotIndex, this.buttons.posX[slotIndex] + nx);
        }
    }

    private boolean handleSpoonHit() {
        boolean handled = false;
        // Only pets in mood group 100, 200 or 500 can be fed, and only while dragging with the
        // spoon rotated.
        if (this.isDragging && this.spoonRotated) {
            for (int petIndex = 0; petIndex < 10; petIndex++) {
                int moodGroup = this.getPetMoodGroup(petIndex);
                switch (moodGroup) {
                    case 100:
                    case 200:
                    case 500:
                        break;
                    default:
                        continue;
                }

                int hitX = this.getSpoonColliderX();
                int hitY = this.getSpoonColliderY();
                int hitW = this.getSpoonColliderW();
                int hitH = this.getSpoonColliderH();

                // The pet hit box is 80 by 35, centred on the bubble X and starting 17 above its
                // Y, in the same screen space as the spoon collider.
                int petX = this.toScreenX(this.bubbleBoxes[petIndex].getX()) - 40;
                int petY = this.toCanvasY(this.bubbleBoxes[petIndex].getY()) - 17;
                int petW = 80;
                int petH = 35;

                boolean collided = BitmapRecycler.rectsOverlap(hitX, hitY, hitW + hitX, hitH + hitY, petX, petY,
                        petX + petW, petY + petH);
                // Only the first colliding pet is handled. The method returns here even when
                // feeding was refused, so pets further on are never tested.
                if (collided) {
                    boolean canFeed;

                    // Feeding is refused when the stack is full, or when hasNext() holds and top
                    // is 0 or above. If the top entry's state is 3, feeding is allowed only while
                    // top is at most 1. Any other non-zero top state refuses it.
                    if (this.hudPanel.isFull()) {
                        canFeed = false;
                    } else if (this.hasNext() && this.hudPanel.top >= 0) {
                        canFeed = false;
                    } else {
                        int targetSlot = -1;
                        int targetBin = -1;
                        canFeed = true;
                        if (!this.hudPanel.isEmpty()) {
                            targetSlot = this.hudPanel.peek();
                            targetBin = this.bubbleStates[targetSlot];
                            if (targetBin == 3) {
                                if (1 < this.hudPanel.top) {
                                    canFeed = false;
                                }
                            } else if (targetBin != 0) {
                                canFeed = false;
                            }
                        }

                        if (canFeed) {
                            this.hudPanel.push(petIndex);
                            int feedLevel = this.hudPanel.top;
                            int feedResult = targetBin;
                            // A non-zero bubbleX marks the slot as taken, and findFreePetSlot
                            // looks for 0. Writing 600 keeps this pet out of reuse.
                            this.bubbleX[petIndex] = 600;

                            if (this.sceneId != 1500) {
                                int petBowlId = this.bubbleY[petIndex];
                                // Counts feedings per bubbleY value, capped at 9999. Scene 1500
                                // does not count.
                                this.lastFedTime[petBowlId] = BitmapRecycler.addClamped(this.lastFedTime[petBowlId],
                                        0, 9999, 1);
                            }

                            // feedLevel is the new top index, 0 for the first pet fed. At level 0
                            // the result is state 0 at 50%, state 1 at 25% and state 2 at 25%. At
                            // level 1 it is state 0 at 50%; otherwise the pet and the one below
                            // become a state 3 pair with links 0 and 1. At higher levels the pet
                            // copies the state below it.
                            if (feedLevel == 0) {
                                if (BitmapRecycler.chance(50, 100)) {
                                    feedResult = 0;
                                } else if (BitmapRecycler.chance(50, 100)) {
                                    feedResult = 1;
                                } else {
                                    feedResult = 2;
                                }
                            } else if (feedLevel == 1) {
                                if (BitmapRecycler.chance(50, 100)) {
                                    feedResult = 0;
                                } else {
                                    this.bubbleStates[targetSlot] = 3;
                                    this.bubbleLinks[targetSlot] = 0;
                                    this.bubbleLinks[petIndex] = 1;
                                    feedResult = 3;
                                }
                            } else if (feedResult == 3) {
                                this.bubbleLinks[targetSlot] = 0;
                            }

                            this.bubbleStates[petIndex] = feedResult;
                            if (feedResult == 0) {
                                this.bubbleLinks[petIndex] = BitmapRecycler.randomInt(1);
                            }

                            this.bubbleFrames[petIndex] = feedLevel;
                        }
                    }

                    if (canFeed) {
                        this.playCue3();
                        this.playRandomCue();
                        handled = true;
                    }
                    return handled;
                }
            }
        }
        return handled;
    }

    private int fromScreenX(int i1) {
        return i1 - (-this.canvas.offsetX - this.scrollOffset);
    }

    private void updateBubbles() {
        int i = 0;
        while (i < 10) {
            this.clearPetMood(i);
            i++;
        }
    }

    private void shiftSpriteX(int slotIndex, int nx) {
        if (this.buttons != null) {
            int offsetY = this.buttons.posY[slotIndex];
            this.buttons.setPosY(slotIndex, offsetY + nx);
        }
    }

    private int findFreePetSlot() {
        int i1 = 0;
        while (i1 < 10) {
            if (this.bubbleX[i1] == 0) {
                return i1;
            }
            i1++;
        }
        return -1;
    }

    private int fromScreenY(int i1) {
        return i1 - (-this.canvas.offsetY - (this.listCount - this.canvas.height));
    }

    /**
     * Grows the hit width by val and shifts it left by half of val, keeping the centre. With val
     * 10, hitX moves by -5 and hitW grows by 10. With an odd val such as 7, the shift is -3
     * because integer division truncates.
     */
    private void resizeSprite(int idx, int val) {
        if (this.buttons != null) {
            int half = -val / 2;
            int posX = this.buttons.hitX[idx];
            this.buttons.hitX[idx] = half + posX;
            int width = this.buttons.hitW[idx];
            this.buttons.hitW[idx] = width + val;
        }
    }

    /**
     * Returns the highest taken slot, or -1 when all ten are free.
     */
    private int findLastPetSlot() {
        int idx = 9;
        while (idx >= 0) {
            if (this.bubbleX[idx] != 0) {
                return idx;
            }
            idx--;
        }
        return -1;
    }

    private int clampScroll(int i1) {
        int max = this.getNiwasakiScrollMax();
        int min = this.maxSlots2;
        int clamped = BitmapRecycler.clamp(i1, min, max);
        return clamped;
    }

    /**
     * Same centring as resizeSprite, applied to hitY and hitH.
     */
    private void resizeSpriteVertical(int idx, int val) {
        if (this.buttons != null) {
            int half = -val / 2;
            int posY = this.buttons.hitY[idx];
            this.buttons.hitY[idx] = half + posY;
            int height = this.buttons.hitH[idx];
            this.buttons.hitH[idx] = height + val;
        }
    }

    /**
     * Scans from slot 9 down and returns the highest taken slot whose bubbleY is 0, or -1.
     */
    private int findActivePetSlot() {
        int idx = 9;
        while (idx >= 0) {
            if (this.bubbleX[idx] != 0 && this.bubbleY[idx] == 0) {
                return idx;
            }
            idx--;
        }
        return -1;
    }

    /**
     * Bit 10 sets mask 4 in byte 1. Negative positions and positions past the array are ignored.
     */
    private void setBitmapFlag(int idx, int bitPos) {
        byte[] barr = this.bitmaps2[idx];
        if (bitPos >= 0) {
            int byteIdx = bitPos / 8;
            if (barr.length > byteIdx) {
                int mask = 1 << (bitPos & 7);
                barr[byteIdx] |= mask;
            }
        }
    }

    /**
     * The sorted order is cached per background index and rebuilt only when the index changes.
     * Callers share the same array, so they must not modify it.
     */
    private int[] getFreePetOrder(int bgIndex) {
        if (bgIndex != this.cachedBgIndex) {
            this.freePetYsCache = null;
            this.cachedBgIndex = bgIndex;
        }

        if (this.freePetYsCache == null) {
            int len = this.freePetTable[bgIndex].length;
            int[] positions = new int[len];

            for (int i = 0; i < len; i++) {
                int y = this.freePetTable[bgIndex][i][1];
                positions[i] = y;
            }

            int[] sorted = BitmapRecycler.sortedOrder(positions);
            this.freePetYsCache = sorted;
        }

        return this.freePetYsCache;
    }

    private void clearBitmapFlag(int idx, int bitPos) {
        byte[] barr = this.bitmaps2[idx];
        if (bitPos >= 0) {
            int byteIdx = bitPos / 8;
            if (barr.length > byteIdx) {
                int maskInv = 1 << (bitPos & 7);
                // XOR with 0xffff turns mask 4 into 0xfffb, which clears only that bit of the
                // byte.
                int mask = 0xffff ^ maskInv;
                barr[byteIdx] &= mask;
            }
        }
    }

    /**
     * True only when activeBubbles is a valid index into edgeWeights.
     */
    private boolean hasFreePetTable() {
        return this.activeBubbles >= 0 && this.edgeWeights.length > this.activeBubbles;
    }

    /**
     * Finds the first active placement that belongs to this pet. Placement slots 101-103, 107-109
     * and 111 hide the pet's body. With no match the index is -1 and the pet stays visible.
     */
    private boolean isSlotBlocking(int i1) {
        boolean result = true;

        int slotIdx = 0;
        while (true) {
            int count = 150;
            if (slotIdx >= count) {
                slotIdx = -1;
                break;
            }

            boolean hasSlot = this.active[slotIdx];
            if (hasSlot) {
                boolean isActive = this.isPlacementActive(slotIdx);
                if (isActive) {
                    int barcode = this.petStats[slotIdx][0];
                    if (barcode == i1) {
                        break;
                    }
                }
            }
            slotIdx++;
        }

        switch (slotIdx) {
            case 101:
            case 102:
            case 103:
            case 107:
            case 108:
            case 109:
            case 111:
                result = false;
                break;
            default:
                result = true;
                break;
        }

        return result;
    }

    /**
     * Backgrounds 0 and 2 share the offset 377, 536. Background 1 and any other index use 0, 0.
     */
    private static int getOffsetX(int i1) {
        int x = 0;
        switch (i1) {
            case 0:
            case 2:
                x = 377;
                break;
            case 1:
                x = 0;
                break;
        }
        return x;
    }

    // Each entry uses two bits: 100/101 when a bit is out of range, otherwise the two bit values
    private int getPetCollisionFlags(int index, int i1) {
        int flags = 0;
        int offset = i1 * 2 + 0;
        int halfX = i1 * 2 + 1;

        boolean isHalf1 = BitmapRecycler.isBitInRange(this.bitmaps2[index], offset);
        if (!isHalf1) {
            return 100;
        }

        boolean isHalf2 = BitmapRecycler.isBitInRange(this.bitmaps2[index], halfX);
        if (!isHalf2) {
            return 101;
        }

        boolean set1 = BitmapRecycler.isBitSet(this.bitmaps2[index], offset);
        if (set1) {
            flags = flags | 1;
        }

        boolean set2 = BitmapRecycler.isBitSet(this.bitmaps2[index], halfX);
        if (set2) {
            flags = flags | 2;
        }

        return flags;
    }

    /**
     * Clears the mood of all ten pets, then replaces every Tweener, so any earlier bubble
     * positions are lost.
     */
    private void initPets() {
        this.updateBubbles();

        int i = 0;
        do {
            Tweener r6 = new Tweener();
            this.bubbleBoxes[i] = r6;
            i = i + 1;
        } while (i < 10);
    }

    private static int getOffsetY(int i1) {
        int y = 0;
        switch (i1) {
            case 0:
            case 2:
                y = 536;
                break;
            case 1:
                y = 0;
                break;
        }
        return y;
    }

    /**
     * Returns null when either the label or the group tag is missing.
     */
    private Stage getAnimationBitmap(int index, int i1) {
        Stage result = null;
        String lbl = this.itemLabels[index][i1];
        if (lbl == null) {
            return result;
        }

        String tag = this.itemTags[index];
        if (tag == null) {
            return result;
        }

        result = this.loadGoodsImage(lbl, tag);
        return result;
    }

    /**
     * Queued slots that are no longer placed get a placement attempt and are then marked as seen.
     */
    private void updatePetQueue2() {
        this.initPets();

        int i = 0;
        while (i < this.animController.size) {
            int slot = this.animController.get(i);
            boolean valid = this.isPlacementActive(slot);
            if (!valid) {
                this.tryPlaceItem(slot);
                this.markSlotSeen(slot);
            }
            i++;
        }
    }

    private int getPetXOffset(int i1) {
        int bg = this.getCurrentBg();
        int r4 = this.getPetSlotValue(bg, i1);
        return r4;
    }

    /**
     * Returns null unless a saved file exists for the sprite key.
     */
    private Bitmap2 findSpriteImage(int index, int i1) {
        String key = spriteKey(index, i1);
        boolean exists = this.textRenderer.hasSavedFile(key);
        if (exists) {
            String name = spriteName(index, i1);
            Bitmap2 bmp = this.loadImage(name, -2);
            return bmp;
        } else {
            return null;
        }
    }

}
