package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.Animation;
import jp.co.cymevan.engine.surface.Element;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.Image;
import jp.co.cymevan.engine.surface.SoundPlayer;
import jp.co.cymevan.engine.surface.Toolkit;
import jp.co.cymevan.engine.surface.Util;
import jp.co.cymevan.platform.PlatformService;

/**
 * Main game surface. It holds the whole game state in public arrays and counters that the rest of
 * the game reads and writes directly.
 */
public final class GameCanvas extends GameSurfaceView {
    public GlGraphics graphics;
    public Toolkit toolkit;
    public SoundPlayer sound;
    public ButtonManager buttons;
    public ScreenFader fader;
    public int frameCount;
    public int touchedButton;
    int cursorIndex;
    public Profile profile;
    public volatile boolean running;
    int scrollPosition;
    int scrollMax;
    boolean menuVisible;
    boolean houseVisible;
    boolean waitingInput;
    public PlatformService platformService;
    int selectedPet;
    public boolean initialized;
    public int listScrollX;
    public int listScrollY;
    boolean dragging;
    int dragStartX;
    int dragStartY;
    int dragLastX;
    float dragVelocity;
    int dragLastY;
    int pageIndex;
    int pageCount;
    int tabIndex;
    int tabCount;
    boolean needsRedraw;
    public int money;
    private Image temporaryImage;
    private int popupTimer;
    private boolean guideVisible;
    private int guideX;
    private int guideY;
    private int guideTargetX;
    private int guideTargetY;
    private int guideType;
    private int guideMoveFrames;
    private int guideWaitFrames;
    private boolean balloonDrawPending;
    private int balloonOffsetY;
    private int balloonResult;
    private String balloonText;
    private boolean tickerVisible;
    private int tickerMargin;
    private String tickerFramePath;
    private int spoonMenuMode;
    private int dialogMode;
    private int dialogAnswer;
    /**
     * One count per item id 0 to 249, the same range the item list (type 3) walks.
     */
    public byte[] itemCounts = new byte[250];
    /**
     * One model id per slot 0 to 29. A negative entry means the slot has no model, and
     * loadSlotModel returns null for it.
     */
    public int[] slotModelIds = new int[30];
    public short[][] petRecords;
    public boolean[] slotFlags;
    public short[] petLevels;
    public String[] petSpecies;
    public String[] petCodes;
    public boolean[] itemOwned;
    public int[][] colorTable;
    public short[][] stageTables;
    public boolean[][] clearFlags;
    public int[][] scoreTable;
    public int[] counters;
    final int itemMax;
    int[] unlockFlagIds;
    int[] itemPrices;
    int[] itemStocks;
    String[] treasureNames;
    String[] treasureTexts;
    String[] treasureImageNames;
    int[] treasureValues;
    boolean[] treasureFound;
    boolean sortDescending;
    int sortMode;
    String[] messageLines;
    int[] messageColors;
    public int[] timers;
    public Element[] elements;
    public int[] elementStates;
    Motion cameraMotion;
    int[][] layoutTable;
    public int screenWidth;
    public int screenHeight;
    public final int maxFrameSkip;
    public StatusPanel statusPanel;
    private int[] markerIds;
    private Motion[] markerMotions;
    public int loadProgress;
    public int[] settings;
    public long[] timestamps;
    private boolean guideSuspended;
    private boolean balloonVisible;
    private int tickerIndex;
    private String[] tickerImagePaths;
    private Motion[] tickerMotions;
    public int[] flagBits;
    private final String[] menuLabels;
    private ScrollList[] scrollLists;
    private int[] waitCounters;
    private Animation[] loadedAnimations;
    private String[] animationPaths;
    private int[] animationIds;
    public Image[] loadedImages;
    public String[] imagePaths;
    public int[] imageIds;
    public String[] resourcePaths;
    public int[] resourceIds;
    public long[] resourceTimes;
    public GActivity activity;

    // Lazily builds the scroll list of the given type.
    private ScrollList getScrollList(int type) {
        // Built lists are cached per type and returned on later calls. An unknown type stores
        // null, so it is rebuilt and returns null on every call. A type outside scrollLists
        // throws.
        if (this.scrollLists[type] == null) {
            ScrollList list;
            switch (type) {
                case 0:
                    list = new ScrollList(this, 1, 1);
                    // The first argument of setCapacity matches the number of addItem calls below.
                    // Column 0 of each item holds the source index (label, pet, item, ...).
                    list.setCapacity(menuLabels.length, 3);
                    list.setItemSize(250, 100);
                    list.setMargins(8, 2);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < menuLabels.length; i++) {
                        int item = list.addItem(menuLabels[i]);
                        list.setItemValue(item, 0, i);
                        list.setItemValue(item, 1, 0);
                    }
                    list.ready = true;
                    list.finish();
                    break;
                case 1:
                    list = new ScrollList(this, 1, 1);
                    list.setCapacity(1600, 3);
                    list.setItemSize(75, 75);
                    list.setMargins(7, 6);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 1600; i++) {
                        list.setItemValue(list.addItem(""), 0, i);
                    }
                    list.ready = true;
                    list.finish();
                    break;
                case 2:
                    list = new ScrollList(this, 1, 1);
                    // Capacity is for all 150 pets, but only pets that hasPet reports are added,
                    // so the list can hold fewer rows than its capacity.
                    list.setCapacity(150, 3);
                    list.setItemSize(250, 100);
                    list.setMargins(8, 2);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 150; i++) {
                        if (hasPet(i)) {
                            list.setItemValue(list.addItem(""), 0, i);
                        }
                    }
                    list.ready = true;
                    list.finish();
                    break;
                case 3:
                    list = new ScrollList(this, 1, 1);
                    list.setCapacity(250, 3);
                    list.setItemSize(250, 100);
                    list.setMargins(8, 2);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 250; i++) {
                        // Item 0 is always listed. Any other item is listed only if it is
                        // available or already owned.
                        if (isItemAvailable(i) || i == 0 || itemOwned[i]) {
                            list.setItemValue(list.addItem(""), 0, i);
                        }
                    }
                    list.ready = true;
                    list.finish();
                    break;
                case 4:
                    list = new ScrollList(this, 1, 1);
                    // Capacity 0 with no items: this type is always built empty.
                    list.setCapacity(0, 3);
                    list.setItemSize(75, 75);
                    list.setMargins(7, 6);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    list.ready = true;
                    list.finish();
                    break;
                case 5:
                    list = new ScrollList(this, 1, 1);
                    list.setCapacity(ItemTable.count(), 3);
                    list.setItemSize(250, 100);
                    list.setMargins(8, 2);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < ItemTable.count(); i++) {
                        list.setItemValue(list.addItem(""), 0, i);
                    }
                    list.ready = true;
                    list.finish();
                    break;
                case 6:
                    list = new ScrollList(this, 1, 1);
                    list.setCapacity(3650, 3);
                    list.setItemSize(75, 75);
                    list.setMargins(7, 6);
                    list.y = 0;
                    list.setPadding(8, 8);
                    list.layout();
                    list.resetScroll();
                    list.x = 0;
                    for (int i = 0; i < 3650; i++) {
                        list.setItemValue(list.addItem(""), 0, i);
                    }
                    list.ready = true;
                    list.finish();
                    break;
                default:
                    list = null;
                    break;
            }
            scrollLists[type] = list;
        }
        return this.scrollLists[type];
    }

    // Draws the pointing hand of the tutorial guide.
    private void drawGuide() {
        int x = 0;
        // Nothing is drawn while the guide is suspended or isBusy() holds.
        if (guideVisible && !guideSuspended && !isBusy()) {
            int y;
            boolean bobbing;
            boolean visible;
            switch (guideType) {
                case 10:
                    {
                        // Four hands at anchors 1 to 4 share one bob offset and one fade. The
                        // early return skips the shared single-hand draw below.
                        graphics.setAlpha(255 - Toolkit.bounce(frameCount, 10) * 4);
                        int offset = Toolkit.bounce(frameCount, 10);
                        for (int i = 1; i <= 4; i++) {
                            GlGraphics target = graphics;
                            Image hand = getSystemImage(301);
                            float anchorX = guideAnchorX(i);
                            float anchorY = guideAnchorY(i) + offset;
                            target.drawImage(hand, anchorX, anchorY, 1);
                        }
                        graphics.setAlpha(255);
                        return;
                    }
                case 20:
                    x = guideAnchorX(0);
                    y = guideAnchorY(0);
                    visible = true;
                    bobbing = true;
                    break;
                case 30:
                    // Visible for 15 of every 30 frames while sliding left 24 px a frame, from x
                    // 480 to 480 - 14*24 = 144.
                    visible = frameCount % 30 < 15;
                    x = 480 - frameCount % 30 * 24;
                    bobbing = false;
                    y = 440;
                    break;
                case 40:
                    // Mirror of type 30: visible for 15 of every 30 frames, sliding right from x
                    // 160 to 160 + 14*24 = 496.
                    visible = frameCount % 30 < 15;
                    x = frameCount % 30 * 24 + 160;
                    bobbing = false;
                    y = 440;
                    break;
                case 200:
                    // Type 200 uses guideX/guideY as set by the caller. startGuide resets both to
                    // 0, so they must be set after it.
                    x = guideX;
                    y = this.guideY;
                    bobbing = true;
                    visible = true;
                    break;
                case 300:
                    {
                        // Moves from the start to the target, then stays hidden for the wait frames.
                        int cycle = this.guideMoveFrames + guideWaitFrames;
                        // guideMoveFrames must be positive: a zero cycle or zero move length
                        // throws ArithmeticException. Example: with move 20 and wait 10, frame 10
                        // gives phase 10, halfway to the target. Frame 25 gives phase 25, which is
                        // hidden.
                        int moveFrames = this.guideMoveFrames;
                        int phase = frameCount % cycle;
                        visible = moveFrames > phase;
                        x = guideX + (guideTargetX - guideX) * phase / moveFrames;
                        y = phase * (guideTargetY - this.guideY) / moveFrames + this.guideY;
                        bobbing = true;
                        break;
                    }
                default:
                    y = 0;
                    bobbing = true;
                    visible = true;
                    break;
            }
            if (visible) {
                if (bobbing) {
                    // The same bounce drives both the vertical bob and the fade, so the hand is
                    // faintest at its lowest point.
                    y += Toolkit.bounce(frameCount, 10);
                    graphics.setAlpha(255 - Toolkit.bounce(frameCount, 10) * 4);
                }
                GlGraphics target = graphics;
                Image hand = getSystemImage(301);
                target.drawImage(hand, x, y, 1);
                // Alpha is restored so later draws are not faded.
                graphics.setAlpha(255);
            }
        }
    }

    private boolean isBalloonAccepted() {
        return balloonResult == 0;
    }

    private boolean isWaitOver(int index) {
        return waitCounters[index] <= 0;
    }

    private Animation loadSlotModel(int slot) {
        int modelId = slotModelIds[slot];
        if (modelId >= 0) {
            int pet = 0;
            // Finds the first active pet whose record field 0 equals this slot, or -1 if none of
            // the 150 matches.
            while (true) {
                if (pet >= 150) {
                    pet = -1;
                    break;
                }
                if (isPetActive(pet) && petRecords[pet][0] == slot) {
                    break;
                }
                pet++;
            }
            int color;
            if (pet >= 0) {
                short row = petRecords[pet][4];
                // Color comes from colorTable[record 4][record 5]. It is only applied when
                // usesColorVariant(slot) holds, and otherwise 0 is passed.
                color = colorTable[row][petRecords[pet][5]];
            } else {
                color = 0;
            }
            return loadModel(modelId, usesColorVariant(slot) ? color : 0);
        }
        return null;
    }

    private void closeBalloonButtons() {
        buttons.clear();
        buttons.enable(58);
        buttons.enable(59);
        balloonVisible = false;
    }

    private void updateBalloon() {
        // Cleared every update and set again only while the balloon is visible, so drawBalloon
        // draws only after an update that saw it open.
        balloonDrawPending = false;
        if (balloonVisible) {
            balloonDrawPending = true;
            // Input is ignored until wait counter 3 has run out, so a balloon cannot be answered
            // on the frame it opens.
            if (isWaitOver(3)) {
                if (isBackPressed() || isCloseTouched() || isReleased(59)) {
                    // Back, close (10) or button 59 declines with result 1. Button 58 accepts with
                    // result 0. balloonResult starts at 0, so isBalloonAccepted reads true until a
                    // balloon is answered.
                    balloonResult = 1;
                    closeBalloonButtons();
                } else if (isReleased(58)) {
                    balloonResult = 0;
                    closeBalloonButtons();
                }
            }
        }
    }

    private void releaseAnimation(int index) {
        animationPaths[index] = null;
        animationIds[index] = -1;
        // The path and id are cleared even when nothing was loaded in this slot.
        if (loadedAnimations[index] != null) {
            loadedAnimations[index].release();
            loadedAnimations[index] = null;
        }
    }

    private int widthOfImage(int id) {
        Image image = getSystemImage(id);
        // A missing image counts as width 0, so layout math still runs.
        return image == null ? 0 : image.width;
    }

    private void drawBalloon() {
        if (balloonVisible && balloonDrawPending) {
            drawShade(64);
            int width = widthOfImage(297);
            int height = heightOfImage(297);
            int x = centerX(width);
            // balloonOffsetY shifts the centered frame vertically. The text is drawn at a fixed
            // inset of 55, 36 from the frame's corner.
            int y = centerY(height) + balloonOffsetY;
            GlGraphics target = graphics;
            Image frame = getSystemImage(297);
            target.drawImage(frame, x, y, 0);
            drawBalloonArea(x, y, width, height);
            graphics.resetColor();
            graphics.setFontSize(30);
            toolkit.drawString(graphics, this.balloonText, x + 55, y + 36);
            // Drawn once per pending update, so a second draw call in the same frame draws
            // nothing.
            balloonDrawPending = false;
        }
    }

    private int heightOfImage(int id) {
        return heightOf(getSystemImage(id));
    }

    private void startUiRequest() {
        GActivity current = activity;
        // If the activity is not ready, only requestState 3 is recorded. Otherwise state 1 is set
        // and UiRequest runs on the UI thread. Both paths start the 400 countdown.
        if (!current.isReady()) {
            current.requestState = 3;
        } else {
            current.requestState = 1;
            current.runOnUiThread(new UiRequest(current));
        }
        setCountDownFrameTimer(400);
    }

    private Image getSpeciesIcon(int pet) {
        Image icon;
        if (!hasPet(pet)) {
            icon = null;
        } else {
            // 263 is the fallback icon for an empty or unmatched species string. Each listed
            // species string maps to one icon from 264 to 272.
            int id = 263;
            if (!Util.isEmpty(petSpecies[pet])) {
                if (petSpecies[pet].equals("\u72d7")) {
                    id = 264;
                } else if (petSpecies[pet].equals("\u5154\u5b50")) {
                    id = 265;
                } else if (petSpecies[pet].equals("\u732b")) {
                    id = 266;
                } else if (petSpecies[pet].equals("\u677e\u9f20")) {
                    id = 267;
                } else if (petSpecies[pet].equals("\u7f8a")) {
                    id = 268;
                } else if (petSpecies[pet].equals("\u732a")) {
                    id = 269;
                } else if (petSpecies[pet].equals("\u9e21")) {
                    id = 270;
                } else if (petSpecies[pet].equals("\u718a")) {
                    id = 271;
                } else if (petSpecies[pet].equals("\u7a00\u6709")) {
                    id = 272;
                }
            }
            icon = getSystemImage(id);
        }
        return icon;
    }

    // Replaces any pending runnable on the activity's handler with a new one.
    private void postActivityTask() {
        GActivity current = activity;
        // Removes the previous runnable first, so at most one PostedRequest stays queued on the
        // handler.
        if (current.pendingRunnable != null) {
            if (current.handler != null) {
                current.handler.removeCallbacks(current.pendingRunnable);
            }
            current.pendingRunnable = null;
        }
        current.handler.post(current.pendingRunnable = new PostedRequest(current));
    }

    private Image getEnglishNameImage(int pet) {
        // Uses the part after the first underscore of the pet code. For example, "pet_05" loads
        // "image/eigo/eigo_05". A code without "_" throws ArrayIndexOutOfBoundsException.
        return !hasPet(pet) ? null : loadCachedImage("image/eigo/eigo_" + petCodes[pet].split("_")[1]);
    }

    private void setFontSize22() {
        graphics.setFontSize(22);
    }

    private Image getFaceImage(int pet) {
        // A negative pet loads the unknown face. Any other index must be valid in petCodes.
        return loadCachedImage("image/face/" + (pet < 0 ? "face_unknown" : petCodes[pet]));
    }

    private void setFontSize20() {
        graphics.setFontSize(20);
    }

    private Image getFlyerImage(int index) {
        return loadImage(getFlyerPath(index), -1);
    }

    private void setFontSize24() {
        graphics.setFontSize(24);
    }

    private static String getFlyerPath(int index) {
        return "image/flyer/flyer_" + Util.padNumber(index, 2);
    }

    private void setFontSize28() {
        graphics.setFontSize(28);
    }

    private Image getTreasureImage(int index) {
        Image image = null;
        // An out-of-range index or a null name gives null rather than an exception.
        if (index >= 0 && treasureImageNames.length > index) {
            String name = treasureImageNames[index];
            if (name != null) {
                image = loadCachedImage("image/takara/" + name);
            }
        }
        return image;
    }

    private void setFontSize30() {
        graphics.setFontSize(30);
    }

    private void clearTicker() {
        int i = 0;
        tickerVisible = false;
        tickerFramePath = null;
        for (int j = 0; j < tickerImagePaths.length; j++) {
            tickerImagePaths[j] = null;
        }
        for (; i < tickerMotions.length; i++) {
            // Motions are reset, not dropped, so tickerMotions must hold non-null entries.
            // tickerIndex -1 marks no ticker entry selected.
            tickerMotions[i].reset();
        }
        tickerIndex = -1;
    }

    private void releaseImage(int index) {
        imagePaths[index] = null;
        imageIds[index] = -1;
        if (loadedImages[index] != null) {
            // Permanent images are never handed back to the toolkit, but the slot is still
            // emptied.
            if (!loadedImages[index].isPermanent()) {
                toolkit.releaseImage(loadedImages[index]);
            }
            loadedImages[index] = null;
        }
    }

    private void drawTicker() {
        if (tickerVisible) {
            Image frame = loadImage(tickerFramePath, -1);
            Image first = loadImage(tickerImagePaths[0], -1);
            Image second = loadImage(tickerImagePaths[1], -1);
            // Nothing is drawn until the frame and both content images have loaded.
            if (frame != null && first != null && second != null) {
                int width = frame.width;
                int height = frame.height;
                int x = graphics.getCenteredX(width);
                int y = tickerMotions[0].getY();
                graphics.drawImage(frame, x, y, 8);
                // Clip to the inside of the frame while the contents scroll.
                graphics.setClip(x + tickerMargin, y - height, width - tickerMargin * 2, height);
                int firstX = tickerMotions[0].getX();
                int contentY = y - frame.height / 2;
                graphics.drawImage(first, firstX, contentY, 2);
                int secondX = tickerMotions[1].getX();
                graphics.drawImage(second, secondX, contentY, 2);
                graphics.clearClip();
            }
        }
    }

    private void releaseResource(int index) {
        // Empty slots are skipped, so releasing twice is harmless. The load time is reset to 0
        // with the path.
        if (resourcePaths[index] != null) {
            int id = resourceIds[index];
            toolkit.unloadResource(id);
            resourcePaths[index] = null;
            resourceIds[index] = -1;
            resourceTimes[index] = 0L;
        }
    }

    private void hideButton5() {
        buttons.disable(5);
    }

    private void hideButton6() {
        buttons.disable(6);
    }

    private void hideButtons5And6() {
        hideButton5();
        hideButton6();
    }

    private void focusButton0() {
        buttons.focus(0);
    }

    private void clearTouchedButton() {
        touchedButton = -1;
        // Clears released flags for buttons 0 to 63, so buttons.released must hold at least 64
        // entries.
        for (int i = 0; i < 64; i++) {
            buttons.released[i] = false;
        }
    }

    private boolean isNoButtonTouched() {
        return touchedButton == -1;
    }

    private boolean isTouched630() {
        return touchedButton == 630;
    }

    private boolean isCloseTouched() {
        return touchedButton == 10;
    }

    private boolean isTouched90() {
        return touchedButton == 90;
    }

    private void applyListScroll() {
        // Only buttons 20 to 39 follow the horizontal list scroll. They move left by listScrollX.
        for (int i = 20; i < 40; i++) {
            buttons.setOffsetX(i, -listScrollX);
        }
    }

    private void playBgm(int id) {
        if (sound != null) {
            String name = BgmTable.get(id);
            if (name != null) {
                // If the requested track is already playing, the volume is set again instead of
                // restarting the track. An unknown id plays nothing.
                if (sound.currentMusic != null && sound.currentMusic.equals(name)) {
                    sound.setMusicVolume(100, 0);
                } else {
                    sound.playMusic(name);
                }
            }
        }
    }

    private void releaseTemporaryImage() {
        if (temporaryImage != null) {
            toolkit.releaseImage(temporaryImage);
            temporaryImage = null;
        }
    }

    private void playSe(int id) {
        if (sound != null) {
            sound.playEffect(id);
        }
    }

    private void drawMarkers() {
        if (markerIds != null) {
            for (int i = 0; i < markerIds.length; i++) {
                // Marker i is drawn only while its button i + 40 is active and visible.
                if (isMarkerActive(i) && isButtonVisible(i + 40)) {
                    int x = toScreenX(markerMotions[i].getX());
                    int y = toScreenY(markerMotions[i].getY());
                    GlGraphics target = graphics;
                    Image marker = getSystemImage(260);
                    target.drawImage(marker, x, y, 9);
                }
            }
        }
    }

    private void startGuide(int type) {
        guideVisible = true;
        guideX = 0;
        guideY = 0;
        this.guideType = type;
    }

    private int centerX(int width) {
        return graphics.getCenteredX(width);
    }

    private boolean isSpoonMenuOpen() {
        return spoonMenuMode != 0;
    }

    private int centerY(int height) {
        return graphics.getCenteredY(height);
    }

    // Closes the spoon menu or switches to a touched spoon (buttons 50 to 58).
    private boolean updateSpoonMenu() {
        if (isSpoonMenuOpen()) {
            // Back or close leaves the menu, restores the menu and house buttons, and starts a
            // fade.
            if (isBackPressed() || isCloseTouched()) {
                playCancelSe();
                spoonMenuMode = 0;
                buttons.reset();
                setMenuButton(0);
                setHouseButton(5);
                setSpoonMenuVisible(false);
                fader.start(1, 0, 32);
            } else {
                // Buttons 50 to 58 stand for spoons 0 to 8. Touching the current spoon does
                // nothing.
                for (int i = 0; i < 9; i++) {
                    int button = i + 50;
                    if (isTouching(button)) {
                        int current = getCurrentSpoon() + 50;
                        if (button != current) {
                            ("spoon touched:" + button).toString();
                            playSpoonSe();
                            setCurrentSpoon(button - 50);
                            // The chosen spoon's button is hidden and the previous one shown
                            // again. Returning here limits the change to one switch per frame.
                            buttons.visible[button] = false;
                            buttons.visible[current] = true;
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    private int alignRight(int width) {
        return graphics.getWidth() - width;
    }

    private void closeDialog() {
        clearTouchedButton();
        buttons.clear();
        buttons.enable(58);
        buttons.enable(59);
        dialogMode = 0;
    }

    private boolean isDialogOpen() {
        return dialogMode != 0;
    }

    private boolean isReleased(int button) {
        return buttons.released[button];
    }

    private boolean isConfirmed() {
        if (isDialogOpen()) {
            // While a dialog is open, its answer decides. Otherwise settings[16] does.
            return dialogAnswer != 0;
        }
        return settings[16] != 0;
    }

    private boolean isTouching(int button) {
        return buttons.touchFrames[button] > 0;
    }

    private void resetDialog() {
        clearTouchedButton();
        dialogMode = 0;
    }

    private void hideButton(int button) {
        if (buttons != null) {
            buttons.visible[button] = false;
        }
    }

    private int getButtonWidth(int button) {
        // These getters return -1 when buttons is null. In that case getButtonRight and
        // getButtonBottom return -2.
        return buttons == null ? -1 : buttons.width[button];
    }

    private boolean hasTimestamp() {
        return 0L < timestamps[1];
    }

    private int getButtonHeight(int button) {
        return buttons == null ? -1 : buttons.height[button];
    }

    private boolean isSpoonMenuActive() {
        return checkSpoonMenu(true);
    }

    private int getButtonX(int button) {
        return buttons == null ? -1 : buttons.left[button];
    }

    private void hideSpoonMenu() {
        setSpoonMenuVisible(false);
    }

    private int getButtonY(int button) {
        return buttons == null ? -1 : buttons.top[button];
    }

    private void applyBgmVolume() {
        setBgmVolume(settings[3]);
    }

    private int getButtonRight(int button) {
        return getButtonX(button) + getButtonWidth(button);
    }

    private void applySeVolume() {
        setSeVolume(settings[2]);
    }

    private int getButtonBottom(int button) {
        return getButtonY(button) + getButtonHeight(button);
    }

    private void playSe4() {
        sound.playEffect(4);
    }

    private int getButtonCenterX(int button) {
        return buttons == null ? -1 : buttons.left[button] + buttons.width[button] / 2;
    }

    private void playSe13() {
        sound.playEffect(13);
    }

    private int getButtonCenterY(int button) {
        return buttons == null ? -1 : buttons.top[button] + buttons.height[button] / 2;
    }

    private void playRandomSe() {
        // Results 0 to 3 pick effects 14 to 17. Any other result plays nothing.
        switch (Util.random(0, 3)) {
            case 0:
                {
                    sound.playEffect(14);
                    break;
                }
            case 1:
                {
                    sound.playEffect(15);
                    break;
                }
            case 2:
                {
                    sound.playEffect(16);
                    break;
                }
            case 3:
                {
                    sound.playEffect(17);
                    break;
                }
            default:
                break;
        }
    }

    private void playSe3() {
        sound.playEffect(3);
    }

    private void showButton(int button) {
        buttons.visible[button] = true;
        buttons.pressed[button] = false;
    }

    private void playSe6() {
        sound.playEffect(6);
    }

    private boolean isButtonPressed(int button) {
        // A button counts as pressed only while it is active.
        return buttons != null && buttons.active[button] && buttons.pressed[button];
    }

    private void playCancelSe() {
        sound.playEffect(1);
    }

    private void enableButton(int button) {
        if (buttons != null) {
            buttons.enable(button);
        }
    }

    private void playSpoonSe() {
        sound.playEffect(8);
    }

    private boolean isButtonVisible(int button) {
        return buttons != null && buttons.active[button] && buttons.visible[button];
    }

    private void playSe7() {
        sound.playEffect(7);
    }

    private boolean setFlag(int id) {
        // Word id / 32, bit id & 31. For example, id 37 sets bit 5 of flagBits[1]. The id must be
        // non-negative.
        flagBits[id / 32] |= 1 << (id & 0x1f);
        return false;
    }

    private void playSe5() {
        sound.playEffect(5);
    }

    private boolean clearFlag(int id) {
        flagBits[id / 32] &= ~(1 << (id & 0x1f));
        return false;
    }

    private void startShortWait() {
        // Blocks isBackPressed until waitCounters[1] drops to 0 or below.
        waitCounters[1] = 10;
    }

    // A negative id asks whether flag -id is cleared.
    private boolean isFlagSet(int id) {
        boolean result = true;
        if (id >= 0) {
            if ((flagBits[id / 32] & 1 << (id & 0x1f)) == 0) {
                result = false;
            }
        } else {
            // For example, -37 is true only while flag 37 is clear. Id 0 cannot be negated, so it
            // always asks whether flag 0 is set.
            int flag = id * -1;
            if ((1 << (flag & 0x1f) & flagBits[flag / 32]) != 0) {
                result = false;
            }
        }
        return result;
    }

    private boolean isBackPressed() {
        // Back is honored only when no button is touched and wait counter 1 has run out.
        return isNoButtonTouched() && isWaitOver(1) && toolkit.isBackKeyPressed();
    }

    private boolean isExtraFlagSet(int id) {
        // Extra flags live 100 above their id. Because of the offset, only ids below -100 become
        // the negated "cleared" query.
        return isFlagSet(id + 100);
    }

    private void resetPopupTimer() {
        popupTimer = 0;
    }

    private boolean isUnlocked(int index) {
        // Index -1 is always unlocked. Any other index must pass isValidIndex before its flag id
        // is read.
        return index == -1 || (isValidIndex(index) && isExtraFlagSet(unlockFlagIds[index]));
    }

    private static int heightOf(Image image) {
        return image == null ? 0 : image.height;
    }
}
