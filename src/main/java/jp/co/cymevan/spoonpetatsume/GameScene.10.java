package jp.co.cymevan.spoonpetatsume;

import android.graphics.Rect;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;

public final class GameScene extends GameSurfaceView {
    /**
     * Frame width and height (286x242), then the photo area inside the frame (246x164).
     */
    private static final int[] slotSizes = {286, 242, 246, 164};
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public GameScreen menuPanel;
    public DataLoader battleScreen;
    public SpriteLayer buttons;
    public ColorFader soundPlayer;
    public int frameCount2;
    public int eventCode;
    public boolean touchEnabled;
    float fadeAlpha;
    int selectedIndex2;
    int bowlIndex;
    int columnOffset;
    int animTimer;
    int focusedPicture;
    public int state;
    public int cameraX;
    private int albumId;
    private int dragSourcePicture;
    private int dragTouchId;
    private int deleteSlot;
    private int attackPower;
    private int equipBonus;
    private int adWaitCount;
    private int delayFrames;
    public int[] slotValues = new int[30];
    public short[][] petStats;
    public int[][][] grid;
    public int[][] boundsTable;
    public short[] petIds;
    public String[] dialogTexts;
    public String[] captions;
    public short[] presentIds;
    public short[] itemPrices;
    public String[] pathNames;
    public String[] dialogTexts2;
    public String[][] itemTexts;
    public boolean[] unlocked;
    public int[] eventStarts;
    public int[][] cellLayoutA;
    public int[] defenseBonusPct;
    public int[] cellTypes;
    public boolean[][] slotEnabled;
    boolean[] bookFlags;
    boolean initialized2;
    public int[] iconIds;
    public int bgmId;
    public int listCount;
    public int completed;
    public String[] albumNames;
    private int[] albumCounts;
    private int[][] animGrid;
    public int[][] albumFlags;
    private boolean actionBusy;
    public int[] bitFlags;

    /**
     * This is the album view's state machine on attackPower. 100 builds the sprites, 101 browses,
     * 200 drags, 300 deletes, 400 moves to another album, and 1000 tells updateMenuState to go
     * back to the album list.
     */
    private boolean isDone() {
        boolean result = false;
        switch (this.attackPower) {
            case 0:
                // The rest of setup waits until the fade-out has finished.
                if (this.soundPlayer.isFadingOut()) {
                    return false;
                }
                this.soundPlayer.setFade(0, 0, 64);
                compactAlbum(this.albumId);
                releasePanel(5);
                this.columnOffset = 0;
                this.bowlIndex = -1;
                this.attackPower = 100;
                this.delayFrames = 2;
                return true;
            case 100:
                this.buttons.clearSprites();
                setCloseButton(1);
                setHouseButton(5);
                for (int slot = 0; slot < 6; slot++) {
                    // Six frames per page with sprite ids 20 to 25. They all report event 270 and
                    // carry selection value slot + 1.
                    addFrameRaw(slot + 20, this.animGrid[slot][0], this.animGrid[slot][1], slotSizes[0], slotSizes[1], 270, slot + 1);
                }
                this.attackPower++;
                return true;
            case 101: {
                if (this.bowlIndex < 0) {
                    this.focusedPicture = -1;
                }
                if (isFinished()) {
                    playCue1();
                    // When the view was entered from the album list (initialized2 true), leaving
                    // it does not fade to black. The flag is cleared either way.
                    if (!this.initialized2) {
                        this.soundPlayer.fadeToBlack(64);
                    }
                    this.attackPower = 1000;
                    this.initialized2 = false;
                } else {
                    int noPhotoHit;
                    if (this.bowlIndex >= 0) {
                        if (!isSpoonPressed(10)) {
                            setSpriteStyle(10, 46, 550);
                            placeLabel(10, 1);
                        }
                        if (!isSpoonPressed(11)) {
                            setSpriteStyle(11, 44, 560);
                            placeLabel(11, 10);
                        }
                        if (!isSpoonPressed(15)) {
                            setSpriteStyle(15, 285, 310);
                            setButtonLeft(15);
                            shiftSpriteY(15, 10);
                            setButtonBottom(15);
                            shiftSpriteX(15, -10);
                        }
                    } else if (this.bowlIndex < 0) {
                        this.buttons.hideSprite(10);
                        this.buttons.hideSprite(11);
                        this.buttons.hideSprite(15);
                    }
                    if (this.bowlIndex >= 0) {
                        // A long press on the selected photo asks whether to delete it
                        for (int slot = this.bowlIndex; slot < this.bowlIndex + 1; slot++) {
                            int picture = slot + (this.columnOffset * 6);
                            // A long press needs all of these at once: the album owns the photo,
                            // the active pointer went down inside its slot and is still inside, it
                            // has moved no more than 20 px on either axis, and it has been held at
                            // least 1300 ms. Because picture = slot + page * 6 with slot in 0..5,
                            // picture % 6 is the slot again.
                            if (isOwned(this.albumId, picture) && this.textRenderer.hitTestAny(this.animGrid[picture % 6][0], this.animGrid[picture % 6][1], slotSizes[0], slotSizes[1]) && this.textRenderer.isPointerIn(this.textRenderer.activeIndex, this.animGrid[picture % 6][0], this.animGrid[picture % 6][1], slotSizes[0], slotSizes[1]) && 20 >= Math.abs(this.textRenderer.currentX[this.textRenderer.activeIndex] - this.textRenderer.startX[this.textRenderer.activeIndex]) && 20 >= Math.abs(this.textRenderer.currentY[this.textRenderer.activeIndex] - this.textRenderer.startY[this.textRenderer.activeIndex]) && System.currentTimeMillis() - this.textRenderer.downTime[this.textRenderer.activeIndex] >= 1300L) {
                                this.deleteSlot = picture;
                                hideMessage();
                                setYesNo("要删除照片吗？");
                                this.attackPower = 300;
                                return result;
                            }
                        }
                        noPhotoHit = 1;
                        // Moving the pointer on the selected photo starts dragging it
                        for (int slot = this.bowlIndex; slot < this.bowlIndex + 1; slot++) {
                            int picture = (this.columnOffset * 6) + slot;
                            if (isOwned(this.albumId, picture) && this.textRenderer.hitTestAny(this.animGrid[picture % 6][0], this.animGrid[picture % 6][1], slotSizes[0], slotSizes[1])) {
                                noPhotoHit = 0;
                                // Moving more than 20 px on either axis makes this a drag instead.
                                // This is the same threshold the long press uses, so one gesture
                                // cannot be both.
                                if (Math.abs(this.textRenderer.currentX[this.textRenderer.activeIndex] - this.textRenderer.startX[this.textRenderer.activeIndex]) > 20 || Math.abs(this.textRenderer.currentY[this.textRenderer.activeIndex] - this.textRenderer.startY[this.textRenderer.activeIndex]) > 20) {
                                    this.attackPower = 200;
                                    this.equipBonus = 0;
                                    getPanel(5, this.albumId).offsetTarget = 0.0f;
                                    this.animTimer = 0;
                                    this.dragSourcePicture = picture;
                                    this.dragTouchId = this.textRenderer.activeIndex;
                                    return result;
                                }
                            }
                        }
                    } else {
                        noPhotoHit = 1;
                    }
                    if (noPhotoHit != 0) {
                        int previousPage = this.columnOffset;
                        ScrollPanel panel = getPanel(5, this.albumId);
                        panel.handleTouch(this.textRenderer, true);
                        // Integer maths, multiply before divide. For example, velocity 10 on a
                        // 1280x720 view gives 10 * 1280 / 720 = 17.
                        this.equipBonus = panel.velocity * this.canvas.viewWidth / this.canvas.viewHeight;
                        this.columnOffset = panel.pageIndex;
                        // Turning the page drops the selection and any leftover scroll speed.
                        if (this.columnOffset != previousPage) {
                            playCue8();
                            this.bowlIndex = -1;
                            this.equipBonus = 0;
                            panel.stopScroll();
                            updatePictureFlags(this.albumId);
                        }
                        // While hasOffset reports true for the panel, no button event is handled
                        // this frame.
                        if (hasOffset(panel)) {
                            return result;
                        }
                    }
                    if (isCancelled()) {
                        clearPending();
                        startEffect(300, 4);
                    } else {
                        switch (this.eventCode) {
                            case 270: {
                                // Frame sprites were given selection values slot + 1, so
                                // subtracting 1 gives the slot. The page offset then turns that
                                // into the picture index.
                                int picture = (this.columnOffset * 6) + (this.buttons.getSelectedIndex(0) - 1);
                                if (isOwned(this.albumId, picture)) {
                                    // A first tap only selects the photo. A second tap on the
                                    // already selected photo toggles its set mark, and albums that
                                    // pass isExtraSlot skip the toggle.
                                    if (this.buttons.getSelectedIndex(0) - 1 != this.bowlIndex) {
                                        clearPending();
                                        this.bowlIndex = this.buttons.getSelectedIndex(0) - 1;
                                        this.focusedPicture = picture;
                                        break;
                                    }
                                    if (!isExtraSlot(this.albumId)) {
                                        if (isPictureSet(this.albumId, picture)) {
                                            int album = this.albumId;
                                            // Zeroing this album's entry is how a set photo is
                                            // unset.
                                            this.albumCounts[album] = 0;
                                            playCue1();
                                        } else {
                                            setPicture(this.albumId, picture);
                                            playCue13();
                                        }
                                        saveGame(false);
                                    }
                                }
                                break;
                            }
                            case 310:
                                sharePetImage(this.albumId, this.bowlIndex + (this.columnOffset * 6));
                                break;
                            case 550:
                                this.deleteSlot = this.bowlIndex + (this.columnOffset * 6);
                                this.attackPower = 300;
                                break;
                            case 560:
                                this.dragSourcePicture = this.bowlIndex + (this.columnOffset * 6);
                                this.attackPower = 400;
                                break;
                            default:
                                break;
                        }
                    }
                }
                return result;
            }
            case 200: {
                // An animTimer of 100 or more means an edge-triggered page flip is under way. The
                // drag stays live, and when the page changes the timer drops to 0, so the edge has
                // to be held again for another flip.
                if (100 <= this.animTimer) {
                    int previousPage = this.columnOffset;
                    this.animTimer++;
                    ScrollPanel panel = getPanel(5, this.albumId);
                    panel.setAutoScroll(false);
                    this.equipBonus = panel.velocity * this.canvas.viewWidth / this.canvas.viewHeight;
                    this.columnOffset = panel.pageIndex;
                    if (previousPage != this.columnOffset) {
                        panel.stopScroll();
                        this.equipBonus = 0;
                        this.animTimer = 0;
                        clearPending();
                    }
                } else {
                    this.buttons.scales[10] = 0;
                    this.buttons.scales[11] = 0;
                    int deleteDistance = Math.abs((this.buttons.posX[10] + (this.buttons.widths[10] / 2)) - this.textRenderer.currentX[this.dragTouchId]);
                    int moveDistance = Math.abs((this.buttons.posX[11] + (this.buttons.widths[11] / 2)) - this.textRenderer.currentX[this.dragTouchId]);
                    // Enlarge the button the dragged photo hovers over
                    if (deleteDistance < moveDistance) {
                        if (deleteDistance < 80 && Math.abs((this.buttons.posY[10] + (this.buttons.heights[10] / 2)) - this.textRenderer.currentY[this.dragTouchId]) < 80) {
                            this.buttons.scales[10] = 150;
                        }
                    } else if (moveDistance < 80 && Math.abs((this.buttons.posY[11] + (this.buttons.heights[11] / 2)) - this.textRenderer.currentY[this.dragTouchId]) < 80) {
                        this.buttons.scales[11] = 150;
                    }
                    // The drag ends once its pointer is no longer inside the visible view
                    // rectangle. The drop target is then worked out from the last pointer
                    // position.
                    if (!this.textRenderer.isPointerIn(this.dragTouchId, -this.canvas.originX, -this.canvas.originY, this.canvas.viewWidth, this.canvas.viewHeight)) {
                        int slot = 0;
                        while (slot < 6) {
                            int picture = (this.columnOffset * 6) + slot;
                            // A 3x3 px rectangle around the pointer is tested against each owned
                            // slot on the current page. Empty slots never take a drop.
                            if (!isOwned(this.albumId, picture) || !ImageManager.intersects(new Rect(this.textRenderer.currentX[this.dragTouchId] - 1, this.textRenderer.currentY[this.dragTouchId] - 1, this.textRenderer.currentX[this.dragTouchId] + 2, this.textRenderer.currentY[this.dragTouchId] + 2), new Rect(this.animGrid[slot][0], this.animGrid[slot][1], this.animGrid[slot][0] + slotSizes[0], this.animGrid[slot][1] + slotSizes[1]))) {
                                slot++;
                                continue;
                            }
                            // Dropping a photo onto its own slot changes nothing and goes back to
                            // browsing.
                            if (picture != this.dragSourcePicture) {
                                clearPending();
                                // Swap the two stored photos through a temporary name
                                ImageManager files = this.textRenderer;
                                String targetName = fileNameOf(this.albumId, picture);
                                String sourceName = fileNameOf(this.albumId, this.dragSourcePicture);
                                // The target name is taken, so the target file is first parked
                                // under a temporary name; the source then takes the target name
                                // and the parked file takes the source name.
                                if (files.renameStored(targetName, "_TEMP_FILE_")) {
                                    files.renameStored(sourceName, targetName);
                                    if (!files.renameStored("_TEMP_FILE_", sourceName)) {
                                        files.renameStored("_TEMP_FILE_", targetName);
                                    }
                                }
                                // The set mark belongs to a slot index, not to a file, so after
                                // the swap it is moved to whichever index now holds the marked
                                // photo.
                                if (isPictureSet(this.albumId, picture)) {
                                    setPicture(this.albumId, this.dragSourcePicture);
                                } else if (isPictureSet(this.albumId, this.dragSourcePicture)) {
                                    setPicture(this.albumId, picture);
                                }
                                reapplyPendingEntries();
                                updatePictureFlags(this.albumId);
                                this.bowlIndex = -1;
                            }
                            break;
                        }
                        // No photo slot was hit, so the drop falls to the delete and move buttons.
                        // It uses the same 80 px test on both axes as the hover scaling above,
                        // otherwise it returns to browsing.
                        if (slot >= 6) {
                            if (deleteDistance < 80 && Math.abs((this.buttons.posY[10] + (this.buttons.heights[10] / 2)) - this.textRenderer.currentY[this.dragTouchId]) < 80) {
                                this.deleteSlot = this.dragSourcePicture;
                                this.attackPower = 300;
                            } else if (moveDistance < 80 && Math.abs((this.buttons.posY[11] + (this.buttons.heights[11] / 2)) - this.textRenderer.currentY[this.dragTouchId]) < 80) {
                                this.attackPower = 400;
                            } else {
                                this.attackPower = 100;
                            }
                        } else {
                            this.attackPower = 100;
                        }
                    } else {
                        // Holding the drag at a screen edge flips the page
                        ScrollPanel panel = getPanel(5, this.albumId);
                        if (this.textRenderer.hitAnyPointer(-this.canvas.originX, -this.canvas.originY, 100, this.canvas.viewHeight)) {
                            this.animTimer++;
                            // The pointer must stay in the 100 px edge strip for 18 frames in a
                            // row before the panel is pushed one page, -290 to the left or +290 to
                            // the right. Leaving both strips resets the count.
                            if (this.animTimer > 17) {
                                panel.offsetTarget = -290.0f;
                                this.animTimer = 100;
                            }
                        } else if (this.textRenderer.hitAnyPointer((this.canvas.viewWidth - 100) + (-this.canvas.originX), -this.canvas.originY, 100, this.canvas.viewHeight)) {
                            this.animTimer++;
                            if (this.animTimer > 17) {
                                panel.offsetTarget = 290.0f;
                                this.animTimer = 100;
                            }
                        } else {
                            this.animTimer = 0;
                        }
                    }
                }
                return result;
            }
            case 300:
                hideMessage();
                setYesNo("要删除照片吗？");
                this.attackPower++;
                // falls through
            case 301: {
                // The dialog answer is read only after actionBusy clears.
                if (this.actionBusy) {
                    return false;
                }
                // An adWaitCount of 0 is taken as confirmation. Any other value cancels and only
                // clears the selection.
                if (this.adWaitCount == 0) {
                    clearPending();
                    int album = this.albumId;
                    int picture = this.deleteSlot;
                    ImageManager.deleteFile(this.textRenderer.getPngPath(fileNameOf(album, picture)));
                    ("delete picture:" + album + ", " + picture).toString();
                    if (isPictureSet(album, picture)) {
                        this.albumCounts[album] = 0;
                    }
                    // Compaction runs after the file is deleted, so the later photos close up
                    // behind it. The panel is then released so it gets rebuilt.
                    compactAlbum(this.albumId);
                    reapplyPendingEntries();
                    this.bowlIndex = -1;
                    releasePanel(5);
                } else {
                    playCue1();
                    this.bowlIndex = -1;
                }
                this.attackPower = 100;
                return false;
            }
            case 400:
                this.buttons.setMode(1);
                setCloseButton(0);
                releasePanel(7);
                this.attackPower++;
                return true;
            case 401: {
                if (isFinished()) {
                    playCue1();
                    this.bowlIndex = -1;
                    this.attackPower = 100;
                    clearTrigger0();
                    setCloseButton(0);
                } else {
                    ScrollPanel panel = getPanel(7, this.albumId);
                    // Until panel 7 exists, this frame waits.
                    if (panel == null) {
                        return false;
                    }
                    updateVisibleFlags(panel);
                    panel.handleTouch(this.textRenderer);
                    int touched = panel.findTouchedIndex(this.textRenderer);
                    if (touched >= 0) {
                        // Move the dragged photo into the first free slot of the chosen album
                        String sourceName = fileNameOf(this.albumId, this.dragSourcePicture);
                        int targetAlbum = panel.findIndex(touched);
                        int freeSlot = findFreeSlot(targetAlbum);
                        // targetName is null when findFreeSlot finds no free slot in the chosen
                        // album.
                        String targetName = freeSlot < 0 ? null : fileNameOf(targetAlbum, freeSlot);
                        this.textRenderer.renameStored(sourceName, targetName);
                        this.attackPower = 100;
                        clearPending();
                        this.bowlIndex = -1;
                        reapplyPendingEntries();
                        // The source album is compacted to close the slot it left. All albums'
                        // flags are then refreshed, because the target album changed too.
                        compactAlbum(this.albumId);
                        this.bowlIndex = -1;
                        releasePanel(5);
                        refreshAllFlags();
                        clearTrigger0();
                        setCloseButton(0);
                    }
                }
                return false;
            }
            default:
                return result;
        }
    }

    private void drawEditPhase() {
        addSpriteSized(8);
        this.buttons.markDone(5);
        drawPhotoSlot(this.albumId);
        // The phase comes from attackPower in hundreds: 2xx is dragging, 3xx is the delete dialog,
        // 4xx is the album picker.
        switch (this.attackPower / 100) {
            case 2: {
                // The dragged photo follows the pointer, half transparent
                this.canvas.setAlpha(128);
                GlGraphics graphics = this.canvas;
                Bitmap2 frameImage = loadSystemImage(9);
                // The 286x242 frame is centred on the pointer, since 143 = 286 / 2 and 121 = 242 /
                // 2.
                float frameX = this.textRenderer.currentX[this.dragTouchId] - 143;
                float frameY = this.textRenderer.currentY[this.dragTouchId] - 121;
                graphics.drawBitmap(frameImage, frameX, frameY, 0);
                Bitmap2 photo = findSpriteImage(this.albumId, this.dragSourcePicture);
                // The 246x164 photo sits (286 - 246) / 2 + 2 = 22 px in from the frame's left and
                // 20 px down.
                int photoX = this.textRenderer.currentX[this.dragTouchId] - 143 + (slotSizes[0] - slotSizes[2]) / 2 + 2;
                int photoY = this.textRenderer.currentY[this.dragTouchId] - 121 + 20;
                int photoWidth = slotSizes[2];
                int photoHeight = slotSizes[3];
                drawImageRegion(photo, photoX, photoY, photoWidth, photoHeight, 0);
                // Alpha is put back so that whatever is drawn after this is opaque.
                this.canvas.setAlpha(255);
                return;
            }
            case 3:
                drawSummary();
                drawShelf(findSpriteImage(this.albumId, this.deleteSlot));
                return;
            case 4:
                drawPanelList(getPanel(7, 0));
                return;
            default:
                return;
        }
    }

    private void updatePictureFlags(int album) {
        // Flags are rebuilt from scratch from the saved files, so a bit never outlives its file.
        BitmapRecycler.fillInts(this.albumFlags[album], 0);
        int count = getPriceLevel(album);
        for (int picture = 0; picture < count; picture++) {
            if (this.textRenderer.hasSavedFile(pictureName(album, picture))) {
                ("picture flag on:" + album + " ," + picture).toString();
                // One bit per picture. For example, picture 37 goes to word 37 / 32 = 1, bit 37 &
                // 31 = 5. Pictures past the end of the array are dropped.
                int bit = 0 + (picture * 1);
                int[] flags = this.albumFlags[album];
                if (bit >= 0) {
                    int word = bit / 32;
                    if (flags.length > word) {
                        flags[word] = flags[word] | (1 << (bit & 31));
                    }
                }
            }
        }
    }

    private void refreshAllFlags() {
        for (int album = 0; album < 150; album++) {
            if (isFlagSet(album) || isExtraSlot(album)) {
                updatePictureFlags(album);
            }
        }
    }

    private void compactAlbum(int album) {
        int count = getPriceLevel(album);
        // For each index where isPictureEmpty is false, the first later index where it is true has
        // its file renamed onto this index, and its set mark follows. Changes are saved once,
        // after the whole pass.
        for (int picture = 0; picture < count; picture++) {
            if (!isPictureEmpty(album, picture)) {
                // Pull the next later photo forward into this gap
                for (int next = picture + 1; next < count; next++) {
                    if (isPictureEmpty(album, next)) {
                        this.textRenderer.renameStored(fileNameOf(album, next), fileNameOf(album, picture));
                        if (isPictureSet(album, next)) {
                            setPicture(album, picture);
                        }
                        break;
                    }
                }
            }
        }
        saveGame(false);
        updatePictureFlags(album);
    }

    /**
     * The picker lists every available album except the one being viewed. The free album always
     * comes first, under id 149.
     */
    private ScrollPanel createAlbumPanel(int excludedAlbum) {
        ScrollPanel panel = new ScrollPanel(this, 100, 1);
        panel.setPosition(32, 120);
        panel.setSize(510, 96);
        panel.setGrid(8, 1);
        panel.columns = 4;
        panel.setSpacing(12, 8);
        panel.scrollX = 0;
        // The free album item goes in ahead of the loop, so it is always first in the list.
        panel.addItem(panel.createItem("自由相册"), 0, 149);
        for (int album = 0; album < 150; album++) {
            if (isAlbumAvailable(album) && album != excludedAlbum) {
                panel.addItem(panel.createItem(this.albumNames[album]), 0, album);
            }
        }
        panel.wrap = true;
        panel.centered = true;
        panel.rebuild();
        panel.setCurrent(0);
        panel.duration = 60;
        // Scrolling decays by a factor of 0.93 per step.
        panel.friction = 0.93f;
        return panel;
    }

    /**
     * This is the album list state machine on state. It returns false while waiting for input in
     * 101, and otherwise passes on the album view's result in 201.
     */
    private boolean updateMenuState() {
        boolean result = true;
        switch (this.state) {
            case 0:
                showBanner(1);
                clearTrigger0();
                clearTriggers();
                refreshAllFlags();
                releasePanel(6);
                this.state = 100;
                this.delayFrames = 0;
                break;
            case 100:
                this.buttons.clearSprites();
                setMenuButton(0);
                setHouseButton(5);
                resetState();
                this.state++;
                this.delayFrames = 0;
                break;
            case 101: {
                int finished = isFinished() ? 1 : 0;
                if ((isCancelled() ? 1 : finished) != 0) {
                    clearPending();
                    startEffect(300, 4);
                } else if (isTopScreen()) {
                    openMenu(520);
                    this.state = 300;
                } else {
                    ScrollPanel panel = getPanel(6, 0);
                    if (panel != null) {
                        panel.handleTouch(this.textRenderer);
                        int touched = panel.findTouchedIndex(this.textRenderer);
                        if (touched >= 0) {
                            clearPending();
                            this.albumId = panel.findIndex(touched);
                            // This marks that the album view was entered from this list.
                            this.initialized2 = true;
                            this.state = 200;
                            break;
                        }
                    }
                }
                result = false;
                break;
            }
            case 200:
                // Starting at 0 makes the album view run its full setup.
                this.attackPower = 0;
                this.state++;
                break;
            case 201: {
                boolean albumResult = isDone();
                switch (this.attackPower) {
                    case 1000:
                        this.state = 100;
                        return result;
                    default:
                        result = albumResult;
                        return result;
                }
            }
            case 300:
                result = updateStateMachine();
                // The menu opened at 300 keeps running until isReady turns false, and then the
                // list is rebuilt.
                if (!isReady()) {
                    this.state = 100;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
