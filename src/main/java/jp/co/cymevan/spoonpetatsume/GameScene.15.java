package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.lib.engine.Graphics;
import jp.co.cymevan.lib.engine.Scene;
import jp.co.cymevan.lib.engine.TextRenderer;

/**
 * Scene holding several screens, each driven by its own state field. Scroll panels are cached per
 * id in effectSprites and rebuilt by getPanel.
 */
public final class GameScene extends Scene {

    public Graphics canvas;
    public TextRenderer textRenderer;
    public DataLoader battleScreen;
    public SpriteLayer buttons;
    public ColorFader soundPlayer;
    public SpriteBuffer bgLayer;
    public int eventCode;
    public int shopItemCount;
    int cursorIndex;
    int dialogChoice;
    public SubView subView;
    public boolean touchEnabled;
    boolean paused;
    int listItemCount;
    int returnScene;
    float fadeAlpha;
    int selectedIndex2;
    int fadeTimer;
    int columnOffset;
    int columnPageCount;
    boolean dirty2;
    private int closeDialogState;
    private int currentPage;
    private int currentEntry;
    public int recordCount;
    int cachedState;
    public int sceneId;
    public int state;
    public int gameState;
    private int goodsCount;
    private int goodsScroll;
    private int goodsPageCount;
    private int lastDamage;
    private int[] itemIds;
    private int cameraMode;
    private int refillScroll;
    private int refillPageCount;
    private int[] refillItems;
    private int itemTotal;
    private int selectedRow;
    private int lastSlot;
    public boolean loaded = false;
    private float density = 1.5F;
    public byte[] flagBytes = new byte[250];
    public int[] slotCounts = new int[30];
    public short[][] petStats;
    public int[][][] stageLayouts;
    public int[][] positionTable;
    public boolean[] visibleFlags;
    public String[] dialogTexts;
    public String[] animNames2;
    public String[] captions;
    public String[] descriptions;
    public String[] helpTexts;
    public short[] presentIds;
    public short[] itemPrices;
    public String[] names;
    public boolean[] unlocked;
    public String[][] itemLabels;
    public int[] itemCosts;
    public int[] costTable;
    public int[] eventStarts;
    public String[][] altTexts;
    public int[] eventFlags;
    public boolean[][] slotEnabled;
    final int slotLimit;
    int[] animeOffsets;
    boolean locked;
    int battleTurn;
    private String[] customNames;
    private int activeSlot;
    private final int[] hpBase;
    private final int[] spdBase;
    private AnimController animController;
    private boolean dialogOpen;
    public int listCount;
    private int[] bubbleX;
    private int[] bubbleY;
    private Tweener[] bubbleBoxes;
    private int[] prevTargets;
    private int[] bubbleSpeeds;
    private int[] nextTargets;
    public int completed;
    public String[] albumNames;
    public int[][] albumFlags;
    private String[] fallbackNames;
    private int[][] gridCells;
    public short[][] records;
    private ScrollPanel[] effectSprites;
    private float[][] colorMatrix;
    private float[] colorValues;
    public int[] counters;
    public long[] timestamps;
    private int[] effectSizes;
    private int[] waitTimers;
    public GActivity activity;

    private void setCountDownFrameTimer(int i) {
        waitTimers[0] = i;
    }

    private void setCurrentSpoon(int spoonId) {
        counters[19] = spoonId;
    }

    private void setFillFoodDialog(int spoonId) {
        // A negative spoonId opens no dialog.
        if (spoonId >= 0) {
            String mes = null;
            // Each turn owns a stride of seven slots; its first slot holds the spoon in use. The
            // message depends on whether the spoon differs, is 0, or the food state is -2.
            if (spoonId != slotCounts[battleTurn * 7]) {
                mes = names[spoonId] + "%r\u8981\u53d8\u66f4\u5417\uff1f";
            } else if (spoonId == 0 || getFoodState(battleTurn) == -2) {
                mes = names[spoonId] + "%r\u8981\u8865\u5145\u5417\uff1f";
            } else {
                mes = names[spoonId] + "%r\u8981\u91cd\u65b0\u505a\u5417\uff1f";
            }
            initScrollLayout(mes, 40);
            dialogOpen = true;
            // The cursor points at the same first slot of the turn that the comparison above used.
            cursorIndex = battleTurn * 7;
            dialogChoice = spoonId;

        }

    }

    private void setKidModeOn(long elapsed) {
        timestamps[1] = elapsed;
    }

    private void setModeCamera(int i) {
        this.cameraMode = i;
    }

    private void setNekoPoint(long i) {
        timestamps[2] = i;
    }

    private void setNextTargetPoint(int n) {
        int currentBg = this.getCurrentBg();
        int[][] posts = this.getMapLayer(currentBg);
        // Shift the route: the previous target takes the current one, the current takes the next,
        // and a new next is picked from the current and previous targets.
        prevTargets[n] = this.bubbleSpeeds[n];
        bubbleSpeeds[n] = nextTargets[n];
        nextTargets[n] = pickAlternateItem(currentBg, this.bubbleSpeeds[n], this.prevTargets[n]);
        int moveTargetX, moveTargetY;
        // Only indices below posts.length are looked up; anything else moves toward (0, 0).
        if (nextTargets[n] < posts.length) {
            moveTargetX = posts[nextTargets[n]][0];
            moveTargetY = posts[nextTargets[n]][1];
        } else {
            moveTargetX = moveTargetY = 0;
        }
        // When hasNext() holds and no free pet table exists, the challenge position replaces the
        // map post as the target.
        if ((hasNext() && !this.hasFreePetTable())) {
            moveTargetX = this.getChallengeMovableX();
            moveTargetY = this.getChallengeMovableY();
        }
        int petStatus = this.getPetMoodGroup(n);
        int[] dp;
        int[] drt;
        if (petStatus == 100) {
            dp = new int[]{10, 10, 10, 10};
            drt = new int[]{1500, 2000, 2500, 3000};
        } else {
            dp = new int[]{10, 10, 10, 10, 10};
            drt = new int[]{5000, 5500, 6000, 6500, 7000};
        }
        int index = BitmapRecycler.pickWeighted(dp, drt);
        if (!hasNext()) {
            // The duration is the distance divided by index, so a larger index means a faster
            // move. Halving index when hasNext() is false doubles the travel time.
            index /= 2;
        }
        Tweener bobj = bubbleBoxes[n];
        int x = bobj.getX();
        int y = bobj.getY();
        // 現在位置から目標位置への移動を設定し直す
        bobj.frame = 0;
        // Start, end and the distance used for the duration are all in scaled units, so they must
        // be multiplied by the same scale.
        bobj.startX = bobj.scale * x;
        bobj.startY = bobj.scale * y;
        bobj.endX = bobj.scale * moveTargetX;
        bobj.endY = moveTargetY * bobj.scale;
        bobj.duration = (int) (BitmapRecycler.distance(bobj.startX, bobj.startY, bobj.endX, bobj.endY) / index);
    }

    private void setPresentFlagOff(int petId) {
        // Present flags live at bit index presentIds[petId] + 100.
        clearBitFlag(presentIds[petId] + 100);
    }

    /**
     * ペット配置
     */
    private void setRandomFreePets(int num) {
        // Each pass takes the lowest pet id below 150 that is available, not active, and not
        // already held by a bubble. f stays -1 when none qualifies and is still handed to
        // tryPlaceItem.
        for (int i = 0; i < num; ++i) {
            int f = -1;
            for (int j = 0; j < 150; ++j) {
                if (isPetAvailable(j)) {
                    if (!isPlacementActive(j)) {
                        boolean hasAppearedPet = false;
                        // A bubble slot is in use when bubbleX is non-zero; bubbleY then holds the
                        // pet id it shows.
                        for (int k = 0; k < 10; ++k) {
                            if (bubbleX[k] != 0 && bubbleY[k] == j) {
                                hasAppearedPet = true;
                                break;
                            }
                        }
                        if (!hasAppearedPet) {
                            f = j;
                            break;
                        }
                    }
                }
            }
            tryPlaceItem(f);
        }
    }

    /**
     * ペット配置
     */
    private void setRandomFreePetsByPosition(int num) {
        final int[] ids = getNormalPetIds();
        // Shuffling gives a random order. ids[i] is read for i < num, so num must not exceed the
        // number of normal pet ids.
        BitmapRecycler.shuffle(ids);
        for (int i = 0; i < num; ++i) {
            if (this.hasFreePetTable()) {
                tryPlaceItem(ids[i]);
            } else {
                final int x = this.getChallengeMovableX();
                final int y = this.getChallengeMovableY();
                int slot = ids[i];
                if (isFlagSet(slot)) {
                    int index = this.findFreePetSlot();
                    if (index >= 0 && this.hasLayerAt(this.getCurrentBg())) {
                        bubbleY[index] = slot;
                        bubbleSpeeds[index] = -1;
                        nextTargets[index] = -1;
                        bubbleBoxes[index].setPosition(x, y);
                        // bubbleX is written last, after the pet id, the -1 targets and the
                        // position, because a non-zero bubbleX marks the slot as occupied.
                        bubbleX[index] = 102;
                    }
                }
            }
        }
    }

    private void setSingleShotFrameH$255e752(int width) {
        // A negative argument writes the shared colorValues; otherwise it writes that row of
        // colorMatrix. The H variant sets column 3 and the W variant sets column 2.
        if (width < 0) {
            colorValues[3] = 200;
        } else {
            colorMatrix[width][3] = 200;
        }
    }

    private void setSingleShotFrameW$255e752(int width) {
        if (width < 0) {
            colorValues[2] = 300;
        } else {
            colorMatrix[width][2] = 300;
        }
    }

    private void setToysrusButton(int num) {
        final int h = getBitmapHeight(284);
        final int w = getBitmapWidth(284);
        final int x = computeSlotX(h, 0);
        final int y = remainingFrames(w) - 10;
        addImageButton(num, 284, x, y, 740);
    }

    private void setYesNo(String val) {
        initScrollLayout(val, 0);
    }

    private static String imageFileName(int num, int val) {
        return resourcePath(num, val) + ".png";
    }

    private void switchPage(int slot) {
        int i;
        // Snapshot the 30 slot counts into the current page's row before anything is cleared.
        for (i = 0; i < 30; ++i) {
            gridCells[counters[14]][i] = slotCounts[i];
        }
        final int PET_BALLS = 150;
        for (i = 0; i < PET_BALLS; ++i) {
        	setLayer(i, true);
        }
        for (i = 0; i < slotCounts.length; ++i) {
            if (!isSlotLocked(i)) {
                clearSlot(i);
            }
        }
        clearUnlockFlags();
        resetPets();
        animController.size = 0;

        // counters[14] must change before the restore loop, so the loop reads the new page's row.
        // saveGame runs between the two steps.
        counters[14] = slot;
        saveGame(false);
        for (i = 0; i < 30; ++i) {
            // Locked slots keep their current values across the page switch; only unlocked slots
            // are taken from the new page.
            if (!isSlotLocked(i)) {
                slotCounts[i] = gridCells[counters[14]][i];
            }
        }
    }

    private boolean updateCloseDialog() {
        boolean retVal = true;
        switch (closeDialogState) {
            // Setup runs once and returns true. The next state waits for finish or lock, and state
            // 0 leaves the dialog idle.
            case 100: {
                showBanner(1);
                this.resetState();
                buttons.setLayer(5);
                setCloseButton(1);
                closeDialogState++;
            }
            break;
            case 100 + 1: {
                // 両方とも必ず判定する
                if (isFinished() | isLocked()) {
                    soundPlayer.setFade(1, 0, 32);
                    playCue1();
                    closeDialogState = 0;
                }
                retVal = false;
            }
            break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    private int pageCount() {
        // Ceiling division into pages of ten: 0 items give 0 pages, 10 give 1, 11 give 2.
        return (listItemCount + 9) / 10;
    }

    private void drawSlot(int y) {
        final int h = getBitmapHeight(150);
        final int w = getBitmapWidth(150);
        final int x = canvas.toScreenX(h) + 0;
        final int midY = canvas.toScreenY(w) + y;
        canvas.drawImage(loadSystemImage(150), x, midY, 0);
        // The hit area is registered only while no route is active, so the slot is drawn but not
        // clickable during a route.
        if (!hasActiveRoute()) {
            markHit(x, midY, h, w);
        }
    }

    private boolean isOwned(int slot, int shift) {
        boolean retVal = true;
        shift = (1 * shift);
        int bitIdx = shift + 0;
        int[] bits = albumFlags[slot];
        // 32ビット単位で格納されたフラグを調べる
        if ((bitIdx < 0) || (bits.length <= (bitIdx / 32)) || (((1 << (bitIdx & 0x1f)) & bits[(bitIdx / 32)]) == 0)) {
            retVal = false;
        }
        return retVal;
    }

    private String getCustomName(int id) {
        String retVal = customNames[id];

        // A null custom name falls back to a fixed default. Id 1 has its own default; every other
        // id shares one.
        if (id == 0) {
            if (retVal == null) {
                retVal = "\u6211";
            }
        } else if (id == 1) {
            if (retVal == null) {
                retVal = "\u6211\u7684\u5bb6";
            }
        } else {
            if (retVal == null) {
                retVal = "\u6211";
            }
        }
        return retVal;
    }

    private void drawLabel(int id, int value) {
        {
            final int imH = this.getBitmapHeight(292);
            // Drawn right to left from the bottom-right corner: icon, value, separator, then id.
            // Each step moves x left by the width just drawn plus a gap.
            int x = canvas.getRightEdge();
            int y = canvas.getBottomEdge() - 3;
            canvas.drawImage(loadSystemImage(292), x, y, 12);
            x -= imH + 5;
            final int typeOfs = calcDigitOffset(value, 0);
            drawFloatAt(value, x, y, 0);
            x -= typeOfs - 15;
            //separator
            {
                final int mW = this.effectSizes[0];
                drawPetPart(10, x, y);
                x -= mW + 5;
                drawFloatAt(id, x, y, 0);
            }
        }
    }

    private boolean updateMainScreen() {
        boolean retVal = true;
        switch (state) {
            case 0: {
                showBanner(1);
                this.releasePanel(0);
                buttons.resetAll();
                clearButtons();
                this.resetState();
                setMenuButton(0);
                setHouseButton(5);
                setLeftArrowButton(2);
                shiftSpriteX(2, 350);
                resizeSprite(2, 70);
                resizeSpriteVertical(2, 70);
                setRightArrowButton(3);
                shiftSpriteX(3, 350);
                resizeSprite(3, 70);
                resizeSpriteVertical(3, 70);
                // 4列で並べ、3段目は2番目の位置に寄せる
                for (int i = 0; i < 10; ++i) {
                    int btnIdx = 20 + i;
                    int rY = (i / 4);
                    int rX = (i % 4);
                    int x = rX * 140 + 110;
                    int y2 = rY * 147 + 265;
                    if ((rY == 2) && (rX == 1)) {
                        x = 530;
                    }
                    this.addFrameRaw(btnIdx, x - 50, y2 - 44, 101, 89, 800, i);
                }
                layoutMenuAt(10, 42);
                setButtonCenterX(10);
                setSpriteY(10, canvas.logicalHeight - getStageY(10) - 110);
                final int HOME_SPRITE_SIZE = 100;
                // A 100 x 100 frame centered horizontally, 120 below the vertical middle.
                this.addFrame(16, canvas.logicalWidth / 2 - HOME_SPRITE_SIZE / 2, canvas.logicalHeight / 2 + 120 - HOME_SPRITE_SIZE / 2, HOME_SPRITE_SIZE, HOME_SPRITE_SIZE, -1);
                final int HOME_BTN_ID_OFS = 47;
                {
                    setToysrusButton(HOME_BTN_ID_OFS);
                    setAmazonButton(HOME_BTN_ID_OFS + 1);
                }
                currentPage = 0;
                state = 100;
            }
            break;
            case 100: {
                // currentEntry is passed through findNextValidIndex backward and then forward
                // before use.
                currentEntry = findNextValidIndex(findNextValidIndex(currentEntry, -1), 1);
                hideButton(12);
                hideButton(13);
                // Both arrows appear only when stepping back from the entry lands on a different
                // index.
                if (currentEntry != findNextValidIndex(currentEntry, -1)) {
                    setSmallLeftArrowButton(12);
                    setSmallRightArrowButton(13);
                }
                selectedIndex2 = getAssignedItem(currentEntry);
                this.waitTimers[0] = 0;
                state++;
            }
            break;
            case 100 + 1: {
                handle:
                {
                    // 両方とも必ず判定する
                    if (this.isFinished() | this.isCancelled()) {
                        clearPending();
                        startEffect(300, 4);
                    } else if (this.isTopScreen()) {
                        state = 1000;
                    } else {
                        if (isTriggered(10)) {
                            final int currentPet = selectedIndex2;
                            // Only an even, owned item that differs from the current one can be
                            // assigned. break handle skips the rest of the frame's input but still
                            // reaches retVal = false.
                            if (!isEven(currentPet) || !isSpoonOwned(currentPet) || currentPet == getAssignedItem(currentEntry)) {
                                break handle;
                            }
                            playCue3();
                            // Column 9 stores the item index plus one, not the index itself.
                            this.petStats[currentEntry][9] = (short) (currentPet + 1);
                            saveGame(false);
                        }
                        final int lastCX = currentPage;

                        ScrollPanel p = this.getPanel(0, 0);
                        if (this.isGoodsScreen()) {
                            // The goods and settings screens fling the panel in opposite
                            // directions at the same speed.
                            p.flingVelocity = -350.0F;
                            p.flinging = true;
                        }
                        if (this.isSettingsScreen()) {
                            p.flingVelocity = 350.0F;
                            p.flinging = true;
                        }
                        // Touching an arrow button blocks the panel from also taking the touch as
                        // a drag.
                        if ((isTouched(2)) || (isTouched(3))) {
                            p.touchBlocked = true;
                        }
                        p.update(textRenderer, true);
                        // Multiplying before dividing keeps precision in integer math. For
                        // example, offset 100 on an 800 x 480 view gives 100 * 800 / 480 = 166.
                        itemTotal = p.scrollOffset * canvas.viewWidth / canvas.viewHeight;
                        currentPage = p.page;
                        // A page change resets the scroll and itemTotal, so the next page starts
                        // from its origin.
                        if (currentPage != lastCX) {
                            playCue8();
                            p.resetScroll();
                            itemTotal = 0;
                        }
                        if (!this.hasOffset(p)) {
                            if (isSelectionValidAt(0)) {
                                activeSlot = 0;
                                if (isTriggered(16)) {
                                    // hpBase and spdBase are indexed by the same pick, so they
                                    // must be the same length.
                                    activeSlot = BitmapRecycler.pickWeighted(this.hpBase);
                                    this.setCountDownFrameTimer(this.spdBase[activeSlot]);
                                }
                            }

                            int next;
                            // next is only assigned when the event code matches. Stepping state
                            // back to 100 recomputes the arrows and the assigned item for the new
                            // entry.
                            if (this.eventCode == 780 && (next = findNextValidIndex(currentEntry, -1)) != currentEntry) {
                                playCue8();
                                currentEntry = next;
                                --state;
                            } else if (this.eventCode == 790 && (next = findNextValidIndex(currentEntry, 1)) != currentEntry) {
                                playCue8();
                                currentEntry = next;
                                --state;
                            } else {
                                if (isTouched(12) || isTouched(13)) {
                                    p.touchBlocked = true;
                                }
                                if (this.eventCode == 800) {
                                    int sel = buttons.hitTest(0);
                                    int newTakaraIndex = toItemIndex(currentPage, sel);
                                    clearPending();
                                    selectedIndex2 = newTakaraIndex;
                                    if (!isEven(newTakaraIndex) || !isSpoonOwned(newTakaraIndex)) {
                                        break handle;
                                    }
                                }
                                if (this.eventCode == 740) {
                                    clearPending();
                                    openStoreLink((String) null);
                                }
                                if (this.eventCode == 750) {
                                    clearPending();
                                    openAmazonLink((String) null);
                                }
                            }
                        }
                    }
                }
                retVal = false;
            }
            break;
            // No break here on purpose: opening the menu falls through to 1001, so the state
            // machine also runs on the frame the menu opens.
            case 1000:
                openMenu(600);
                state = 1001;
            case 1001:
                retVal = updateStateMachine();
                if (!isReady()) {
                    // When the menu is no longer ready, state returns to 0 and the whole main
                    // screen is rebuilt.
                    state = 0;
                }
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    private ScrollPanel getPanel(int id, int dataOfs) {
        ScrollPanel p;
        // A cached panel is returned as is. Ids below 5 depend on sceneId; ids 5 and up do not. An
        // unknown scene or id returns null and caches nothing.
        if (this.hasPanel(id)) {
            p = effectSprites[id];
        } else if (id < 5) {
            this.releasePanel(id);
            p = null;
            switch (sceneId) {
                case 400:
                    switch (id) {
                        case 0: {
                            goodsScroll = 0;
                            // Goods are shown four to a page, so 9 goods give (9 + 3) / 4 = 3
                            // pages.
                            goodsPageCount = (goodsCount + 3) / 4;
                            p = new ScrollPanel(this, goodsPageCount, 1);
                            p.setPosition(-canvas.viewX, -canvas.viewY);
                            p.setSize(canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.itemsPerRow = 1;
                            p.setPadding(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < goodsPageCount; ++i) {
                                p.setItem(p.createItem(""), 0, i);
                            }
                            p.appendMode = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            // Snap over 31 frames.
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.layout();
                            p.scrollTo(goodsScroll);
                            p.pagingEnabled = true;
                            effectSprites[id] = p;
                        }
                        break;
                        case 1: {
                            int slotMax = 0;
                            for (int i = 0; i < 150; ++i) {
                                if (isFlagSet(i)) {
                                    ++slotMax;
                                }
                            }
                            p = new ScrollPanel(this, slotMax, 1);
                            p.setGrid(8, 1);
                            p.setPadding(12, 8);
                            p.setSize(510, 96);
                            p.setPosition(canvas.toScreenX(p.getContentWidth() + 60), 120);
                            p.itemsPerRow = 0;
                            p.orientation = 0;
                            for (int i = 0; i < 150; ++i) {
                                if (isFlagSet(i)) {
                                    // Items are placed at column i, the pet id, not at a running
                                    // count.
                                    p.setItem(p.createItem(""), 0, i);
                                }
                            }
                            p.appendMode = true;
                            p.showScrollBar = true;
                            p.layout();
                            p.scrollTo(0);
                            p.rowHeight = 60;
                            p.friction = 0.93f;
                            effectSprites[id] = p;
                        }
                        break;
                    }
                    break;
                case 700:
                    switch (id) {
                        case 0: {
                            refillPageCount = (refillItems.length + 3) / 4;
                            p = new ScrollPanel(this, refillPageCount, 1);
                            p.setPosition(-canvas.viewX, -canvas.viewY);
                            p.setSize(canvas.viewWidth, canvas.viewHeight);
                            p.setClipRect(-canvas.viewX, -canvas.viewY, canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.showFrame = false;
                            p.itemsPerRow = 1;
                            p.setPadding(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < refillPageCount; ++i) {
                                p.setItem(p.createItem(""), 0, i);
                            }
                            p.appendMode = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.layout();
                            p.scrollTo(refillScroll);
                            p.pagingEnabled = true;
                            effectSprites[id] = p;
                        }
                        break;
                        case 1: {
                            p = loadItemPanel(0);
                            effectSprites[id] = p;
                        }
                        break;
                        case 2: {
                            p = loadItemPanel(1);
                            effectSprites[id] = p;
                        }
                        break;
                        case 3: {
                            p = loadItemPanel(2);
                            effectSprites[id] = p;
                        }
                        break;
                        case 4: {
                            p = loadItemPanel(3);
                            effectSprites[id] = p;
                        }
                        break;
                    }
                    break;
                case 800:
                    switch (id) {
                        case 0: {
                            // 表示対象になる商品だけを数えてから集める
                            int Slot = 0;
                            for (int i = 0; i < shopItemCount; ++i) {
                                final int ofs = itemCosts[i];
                                if ((unlocked[ofs] || (flagBytes[ofs] != 0)) && ofs != 95) {
                                    ++Slot;
                                }
                            }
                            int[] ids = new int[Slot];
                            Slot = 0;
                            for (int i = 0; i < shopItemCount; ++i) {
                                final int ofs = itemCosts[i];
                                if ((unlocked[ofs] || (flagBytes[ofs] != 0)) && ofs != 95) {
                                    ids[Slot] = ofs;
                                    ++Slot;
                                }
                            }
                            itemIds = ids;
                            itemTotal = 0;
                            selectedRow = 0;
                            lastSlot = -1;
                            // Four items per page, so 0 visible items give a panel with 0 pages.
                            lastDamage = (itemIds.length + 3) / 4;
                            p = new ScrollPanel(this, lastDamage, 1);
                            p.setPosition(-canvas.viewX, -canvas.viewY);
                            p.setSize(canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.itemsPerRow = 1;
                            p.setPadding(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < lastDamage; ++i) {
                                p.setItem(p.createItem(""), 0, i);
                            }
                            p.appendMode = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.pagingEnabled = true;
                            p.layout();
                            p.scrollTo(selectedRow);
                            effectSprites[id] = p;
                        }
                        break;
                        case 1: {
                            p = loadGoodsPanel(0);
                            effectSprites[id] = p;
                        }
                        break;
                        case 2: {
                            p = loadGoodsPanel(1);
                            effectSprites[id] = p;
                        }
                        break;
                        case 3: {
                            p = loadGoodsPanel(2);
                            effectSprites[id] = p;
                        }
                        break;
                        case 4: {
                            p = loadGoodsPanel(3);
                            effectSprites[id] = p;
                        }
                        break;
                    }
                    break;
                case 1100:
                    switch (id) {
                        case 0: {
                            p = new ScrollPanel(this, 100, 1);
                            p.setPosition(26, 120);
                            p.setSize(520, 214);
                            p.setGrid(3, 1);
                            p.itemsPerRow = 2;
                            p.setPadding(12, 12);
                            p.orientation = 0;
                            // Filled from the last record down. records[i][0] indexes albumNames.
                            for (int i = recordCount - 1; i >= 0; --i) {
                                p.setItem(p.createItem(albumNames[records[i][0]]), 0, i);
                            }
                            p.appendMode = true;
                            p.showScrollBar = true;
                            p.layout();
                            p.scrollTo(0);
                            p.rowHeight = 60;
                            p.barRed = 150;
                            p.barGreen = 138;
                            p.barBlue = 216;
                            p.barAlpha = 67;
                            p.customBarColor = true;
                            p.friction = 0.93f;
                            effectSprites[id] = p;
                        }
                        break;
                    }
                    break;
                case 1400:
                    switch (id) {
                        case 0: {
                            p = new ScrollPanel(this, 100, 3);
                            p.setPosition(26, 120);
                            p.setSize(520, 214);
                            p.setGrid(3, 1);
                            p.itemsPerRow = 3;
                            p.setPadding(12, 12);
                            p.orientation = 0;
                            for (int i = 0; i < fallbackNames.length; ++i) {
                                // Null names leave their column empty.
                                if (fallbackNames[i] != null) {
                                    p.setItem(p.createItem((String) null), 0, i);
                                }
                            }
                            p.appendMode = true;
                            p.showScrollBar = true;
                            p.layout();
                            p.scrollTo(0);
                            p.rowHeight = 60;
                            effectSprites[id] = p;
                        }
                        break;
                    }
                    break;
                case 1600:
                    switch (id) {
                        case 0: {
                            int pages = pageCount();
                            p = new ScrollPanel(this, pages, 1);
                            p.setPosition(-canvas.viewX, -canvas.viewY);
                            p.setSize(canvas.viewWidth, canvas.viewHeight);
                            p.setClipRect(-canvas.viewX, -canvas.viewY, canvas.viewWidth, canvas.viewHeight);
                            p.setGrid(1, 1);
                            p.showFrame = false;
                            p.itemsPerRow = 1;
                            p.setPadding(0, 0);
                            p.orientation = 1;
                            for (int i = 0; i < pages; ++i) {
                                p.setItem(p.createItem(""), 0, i);
                            }
                            p.appendMode = true;
                            p.friction = 1.0f;
                            p.snapSpeed = 32.0f;
                            p.snapFrames = 0x1f;
                            p.density = this.density;
                            p.layout();
                            p.scrollTo(refillScroll);
                            p.pagingEnabled = true;
                            effectSprites[id] = p;
                        }
                        break;
                    }
                    break;
            }
        } else {
            this.releasePanel(id);
            p = null;
            switch (id) {
                case 5: {
                    // Ceiling division into pages of six. For example, 13 items give (13 + 5) / 6
                    // = 3 pages, and 0 items give 0 pages.
                    columnPageCount = (countItemsOf(dataOfs) + 5) / 6;
                    // If the page count dropped to or below the remembered page, step back one
                    // page. The clamp below then keeps the offset at 0 when there are no pages.
                    if (columnPageCount <= columnOffset) {
                        --columnOffset;
                    }
                    if (columnOffset < 0) {
                        columnOffset = 0;
                    }
                    p = new ScrollPanel(this, columnPageCount, 1);
                    p.setPosition(-canvas.viewX, -canvas.viewY);
                    p.setSize(canvas.viewWidth, canvas.viewHeight);
                    p.setGrid(1, 1);
                    p.itemsPerRow = 1;
                    p.setPadding(0, 0);
                    p.orientation = 1;
                    for (int i = 0; i < columnPageCount; ++i) {
                        p.setItem(p.createItem(""), 0, i);
                    }
                    p.appendMode = true;
                    p.friction = 1.0f;
                    p.snapSpeed = 32.0f;
                    p.snapFrames = 0x1f;
                    p.density = this.density;
                    p.layout();
                    p.scrollTo(columnOffset);
                    // The restored page is both scrolled to and selected, so the highlight matches
                    // the visible page.
                    p.setSelection(columnOffset);
                    p.pagingEnabled = true;
                    effectSprites[id] = p;
                }
                break;
                case 6: {
                    p = loadAnimPanel(-1);
                    effectSprites[id] = p;
                }
                break;
                case 7: {
                    p = loadAnimPanel(dataOfs);
                    effectSprites[id] = p;
                }
                break;
            }
        }
        return p;
    }
}
