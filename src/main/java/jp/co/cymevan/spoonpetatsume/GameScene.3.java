package jp.co.cymevan.spoonpetatsume;

import java.io.File;
import jp.co.cymevan.common.BackBuffer;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;

/**
 * Scene that loads the game and runs the garden screen. Each update method handles one step per
 * call, picked by `state`, and most of them return false.
 */
public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public AudioPlayer imageCache;
    public GameScreen menuPanel;
    public PanelView panelView;
    public SpriteLayer buttons;
    public ColorFader soundPlayer;
    public SpriteBuffer bgLayer;
    public int frameCount2;
    public int eventCode;
    public BillingManager scroller;
    public volatile boolean running2;
    int bowlIndex;
    boolean comboActive;
    public boolean touchEnabled;
    float scrollSpeed;
    int touchX;
    int touchY;
    int touchStartX;
    int touchStartY;
    int touchFrames;
    private int messageIndex;
    private boolean frontSlotReady;
    private boolean bedSlotReady;
    public int bgId;
    public int state;
    public int cameraX;
    public int cameraY;
    private boolean hasQueuedPets;
    private int hpMax;
    private int mpMax;
    private boolean blinking;
    private int itemIndex;
    private boolean isDragging;
    private boolean spoonRotated;
    private boolean spoonTouched;
    private boolean dirty3;
    private int messageX;
    private int lossCount;
    private int animationType;
    private int adWaitCount;
    private boolean bannerVisible;
    private int bannerTimer;
    private int bannerY;
    private String bannerImageName;
    private int eventY;
    private int eventStep;
    private int eventX;
    private int requestCount;
    private BackBuffer backBuffer;
    public boolean debugMode = false;
    public byte[] flagBytes = new byte[250];
    public int[] slotGoods = new int[30];
    public short[][] petStats;
    public boolean loaded;
    boolean active2;
    private boolean isAwaitingInput;
    public short[] petIds;
    public String[] names;
    public String[] adviceTexts;
    public String[] descriptions;
    public String[] animNames;
    public String[] captions;
    public String[] labelTexts;
    public String[] helpTexts;
    public short[] presentIds;
    public short[] treasureIds;
    public String[][] itemTexts;
    public int[][] damageGrid;
    public int[] animCounts;
    public String[][] cellLabels;
    final int maxSlots;
    private final String[] loadingTips;
    private IntQueue animController;
    private IntQueue freePetQueue;
    private int[] topCandidates;
    private boolean[] hiddenFlags;
    private boolean loadFinished;
    public IntStack hudPanel;
    private int[] bubbleY;
    private int[] bubbleStates;
    private AnimSprite dragSprite;
    public int activeEvent;
    private int[] hungerLevels;
    private int[] slotFlags;
    public int[][] cacheIndex;
    public int[][] recordGrid;
    private int effectTimer;
    private int[] digitLayout;
    private boolean yesNoOpen;
    private final String[] bannerNames2;
    private int cardIndex;
    private int bannerStyle;
    private String[] bannerTexts;
    private AnimSprite[] bannerSprites;
    public GActivity activity;

    private String getPetName(int col, int row) {
        return textRenderer.getText(getPetNameId(col, row));
    }

    private void endScene() {
        backBuffer = null;
        requestCount = 0;
        clearEffects();
        buttons.clear();
        ColorFader fader = soundPlayer;
        for (int i = 0; i < fader.layerCount; i++) {
            fader.fade(i, 0, 0);
        }
        dirty3 = false;
        activeEvent = 0;
    }

    private void markSlotSeen(int index) {
        slotFlags[index] |= 1;
    }

    private int trySavePet(int col, int row) {
        return textRenderer.saveRecord(activity, this, getPetRecordId(col, row)) != 0 ? -2 : row;
    }

    /**
     * Runs one loading step per call. States 0, 1 and 500 return true and every other path returns
     * false. bowlIndex goes up by one for each finished step from 2 to 110.
     */
    private boolean updateLoading() {
        boolean result = true;
        switch (state) {
            case 0:
                {
                    new StringBuilder("\u8bfb\u53d6\u5f00\u59cb:")
                            .append(BitmapRecycler.formatNow("yyyy/MM/dd HH:mm:ss"));
                    // itemIndex picks one of the loadingTips entries at random.
                    itemIndex = BitmapRecycler.randomRange(0, loadingTips.length - 1);
                    state++;
                    return result;
                }
            case 1:
                endScene();
                bowlIndex = 0;
                state++;
                return result;
            case 2:
                // While running2 is set, state stays at 2, so this step is tried again on the next
                // call.
                if (!running2) {
                    GActivity act = activity;
                    // Any task still posted to the activity handler is removed and cleared before
                    // save data is read.
                    if (act.pendingTask != null) {
                        if (act.handler != null) {
                            act.handler.removeCallbacks(act.pendingTask);
                        }
                        act.pendingTask = null;
                    }
                    System.gc();
                    // loadSaveData(true) runs only when loadSaveData(false) reports failure.
                    if (!loadSaveData(false)) {
                        loadSaveData(true);
                    }
                    loadGameConfig();
                    bowlIndex++;
                    state = 5;
                    return false;
                }
                break;
            case 5:
                textRenderer.reload();
                bowlIndex++;
                state = 10;
                return false;
            case 10:
                bowlIndex++;
                state = 20;
                return false;
            case 20:
                if (!active2) {
                    runDialog("evt00_data", "ENTRY_01_NEKO");
                }
                fillDefaultNames();
                bowlIndex++;
                state = 30;
                return false;
            case 30:
                if (!active2) {
                    runDialog("evt00_data", "ENTRY_02_GOODS");
                }
                bowlIndex++;
                state = 40;
                return false;
            case 40:
                if (!active2) {
                    runDialog("evt00_data", "ENTRY_03_SHOP");
                }
                bowlIndex++;
                state = 50;
                return false;
            case 50:
                if (!active2) {
                    runDialog("evt00_data", "ENTRY_04_TAKARA");
                }
                bowlIndex++;
                state = 60;
                return false;
            case 60:
                bowlIndex++;
                state = 70;
                return false;
            case 70:
                bowlIndex++;
                state = 80;
                return false;
            case 80:
                // The pet queue is rebuilt here only while slot flag 6 is not unlocked.
                if (!isSlotUnlocked(6)) {
                    updatePetQueue();
                }
                bowlIndex++;
                state = 90;
                return false;
            case 90:
                // Pet images are loaded in two batches, 0 to 8 here and 9 to 17 in the next state.
                // Each call does one batch, and names that return null are skipped.
                for (int i = 0; i < 9; i++) {
                    if (SoundNames.getName(i) != null) {
                        loadPetImage(i);
                    }
                }
                bowlIndex++;
                state = 100;
                return false;
            case 100:
                for (int i = 9; i < 18; i++) {
                    if (SoundNames.getName(i) != null) {
                        loadPetImage(i);
                    }
                }
                bowlIndex++;
                state = 110;
                return false;
            case 110:
                touchEnabled = false;
                pickRandomSlot();
                // flagBytes[0] is set before refreshAllFlags, so the refresh sees the new value.
                flagBytes[0] = 100;
                refreshAllFlags();
                loadFinished = true;
                active2 = false;
                isAwaitingInput = true;
                bowlIndex++;
                state++;
                startEffect(300, 4);
                // startEffect overwrites eventX, eventY and the timers, so a fed pet ends up with
                // the 1700 effect instead of 300. Both branches return false.
                if (isPetFed(false)) {
                    startEffect(1700, 4);
                    return false;
                }
                break;
            case 111:
                return false;
            case 500:
                setYesNo("\u672a\u53d1\u73b0\u5b58\u6863%r\u8981\u5236\u4f5c%r\u7cfb\u7684\u5b58\u6863\u5417\uff1f");
                soundPlayer.fade(1, 64, 16);
                state++;
                return result;
            case 501:
                // adWaitCount is read as the dialog result only after yesNoOpen has dropped. Until
                // then this state repeats.
                if (!yesNoOpen) {
                    if (adWaitCount == 0) {
                        loadSaveData(true);
                        loadGameConfig();
                        state = 1;
                        return false;
                    }
                    setYesNo("\u8981\u7ed3\u675f\u6e38\u620f\u5417\uff1f%r\u9009\u62e9\u300c\u5426\u300d\u4f1a%r\u81ea\u52a8\u5b58\u6863\u540e\u7ee7\u7eed\u6e38\u620f");
                    state = 510;
                    return false;
                }
                break;
            case 510:
                if (!yesNoOpen) {
                    // When adWaitCount is zero, the fade-out and a 4-frame countdown start before
                    // the exit. Any other value goes back to state 1.
                    if (adWaitCount == 0) {
                        state = 520;
                        soundPlayer.fadeOut(64);
                        setCountDownFrameTimer(4);
                        return false;
                    }
                    state = 1;
                    return false;
                }
                break;
            case 520:
                // State 521 falls to default, so nothing runs after exitGame.
                if (isTimerDone(0)) {
                    exitGame();
                    state = 521;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isPetDepleted(int index) {
        return hungerLevels[index] <= 0;
    }

    /**
     * Rebuilds animController from freePetQueue, marks the pets placed on the current background
     * as seen, and saves.
     */
    private void updatePetQueue() {
        freePetQueue.size = 0;
        int consumed = consumeNekoPoints(false);
        // If consuming points left no neko playing, it forces up to three more consumptions and
        // stops at the first one that gets a neko playing.
        if (consumed > 0 && getTotalPlayingNekoCount() <= 0) {
            for (int i = 0; i < 3; i++) {
                consumeNekoPoints(true);
                if (getTotalPlayingNekoCount() > 0) {
                    break;
                }
            }
        }
        if (!isSlotUnlocked(10)) {
            freePetQueue.size = 0;
            animController.size = 0;
        }
        if (consumed > 0) {
            animController.size = 0;
            // This loop ends only once freePetQueue is empty, so every getReturnPetIds call has to
            // take from it.
            while (!freePetQueue.isEmpty()) {
                int petId = getReturnPetIds();
                // Each available pet has a 20 in 100 chance of joining animController.
                if (isPetAvailable(petId) && BitmapRecycler.chance(20, 100)) {
                    IntQueue queue = animController;
                    int pos = 0;
                    while (true) {
                        if (pos >= queue.size) {
                            pos = -1;
                            break;
                        }
                        if (petId == queue.values[pos]) {
                            break;
                        }
                        pos++;
                    }
                    if (pos >= 0) {
                        // Move the pet already queued to the end
                        int found = queue.values[pos];
                        for (; pos <= queue.size; pos++) {
                            queue.values[pos] = queue.values[pos + 1];
                        }
                        queue.values[pos] = found;
                    } else {
                        // When the queue is full, the oldest entry is dropped to make room for the
                        // new pet.
                        if (queue.isFull()) {
                            queue.removeFirst();
                        }
                        queue.add(petId);
                    }
                }
            }
            // If no neko is playing and nothing got queued, pet 0 is queued so the garden is never
            // left empty, and its count goes up.
            if (getTotalPlayingNekoCount() <= 0 && animController.isEmpty() && isSlotUnlocked(10)) {
                animController.add(0);
                incrementPetCount();
            }
        }
        int currentBg = getCurrentBg();
        // A pet is marked seen only if its placement is active and its stat 0 names a goods slot
        // on the current background that is not disabled.
        for (int slot = 0; slot < 30; slot++) {
            if (hasGoodsAt(currentBg, slot) && !isSlotDisabled(slot)) {
                for (int index = 0; index < 150; index++) {
                    if (isFlagSet(index) && isPlacementActive(index) && petStats[index][0] == slot) {
                        markSlotSeen(index);
                    }
                }
            }
        }
        if (isSlotUnlocked(5)) {
            setPetVisible(0, false);
            animController.add(0);
            incrementPetCount();
        }
        saveGame(false);
    }

    private void setCameraPosition(int cameraX, int cameraY) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
    }

    private boolean isPetAvailable(int index) {
        return petIds[index] == 0;
    }

    private void incrementPetCount() {
        // The count stops at 9999.
        hungerLevels[0] = BitmapRecycler.addCapped(hungerLevels[0], 1, 9999);
    }

    private void startEffect(int eventX, int eventY) {
        this.eventX = eventX;
        this.eventY = eventY;
        eventStep = 4;
        effectTimer = 10;
    }

    private boolean canPlacePet(int value) {
        return isPetAvailable(value) && isFlagSet(value);
    }

    // Offset from the layout table, growing with the number of decimal digits in value
    private int getDigitOffset(int value, int index) {
        int base = digitLayout[index * 3 + 0];
        int step = digitLayout[index * 3 + 2];
        int digits;
        // Zero counts as one digit, and negative values use their magnitude. For example, 345
        // gives log10 of about 2.54, so 3 digits and an offset of base + 2 * step. digitLayout
        // holds three entries per index, and the middle one is not read here.
        if (value == 0) {
            digits = 1;
        } else {
            digits = (int) (Math.log10(value < 0 ? -value : value) + 1.0);
        }
        digits--;
        return digits * step + base;
    }

    private void setupRefillButtons() {
        // Both hiddenFlags are set just above, so their checks below always pass within this call.
        hiddenFlags[0] = true;
        hiddenFlags[1] = true;
        if (slotGoods[0] >= 0) {
            drawSprite(10, getAnimFrame(0), getPetStat(0), 330, 0);
        }
        if (slotGoods[7] >= 0) {
            drawSprite(11, getAnimFrame(7), getPetStat(7), 330, 1);
        }
        if (isSlotUnlocked(10)) {
            // An empty slot (goods below 0) gets a 104x122 refill frame placed 52 px left of and
            // 112 px above its anim position. Slot 7 also needs flag 50.
            if (slotGoods[0] < 0 && hiddenFlags[0]) {
                addFrameRaw(10, getAnimFrame(0) - 42 - 10, getPetStat(0) - 102 - 10, 104, 122, 450, 0);
                ("!set refill button:" + buttons.y[10]).toString();
            }
            if (slotGoods[7] < 0 && hiddenFlags[1] && isSlotUnlocked(50)) {
                addFrameRaw(11, getAnimFrame(7) - 42 - 10, getPetStat(7) - 102 - 10, 104, 122, 450, 1);
            }
        }
    }

    private static boolean isExtraSlot(int index) {
        return 149 <= index;
    }

    private void setupCameraButtons() {
        int imageId = 0;
        int buttonId = 13;
        // Camera types 1 to 3 map to images 175 to 177 on button 13. Any other type lays out
        // nothing.
        switch (getAnytimeCameraType()) {
            case 1:
                imageId = 175;
                break;
            case 2:
                imageId = 176;
                break;
            case 3:
                imageId = 177;
                break;
            default:
                buttonId = 0;
                break;
        }
        switch (getAnytimeCameraType()) {
            case 1:
            case 2:
            case 3:
                layoutMenuAt(buttonId, imageId);
                setButtonTop(buttonId);
                shiftSpriteY(buttonId, 10);
                setButtonCenterX(buttonId);
                break;
            default:
                break;
        }
    }

    private void clearPlacement(int index) {
        petStats[index][2] = 0;
        petStats[index][6] = 0;
        petStats[index][3] = 0;
    }

    private void startMessage(int messageX, int lossCount) {
        dirty3 = true;
        this.messageX = messageX;
        this.lossCount = lossCount;
        animationType = 200;
    }

    // Draws the top and bottom 50px caps, then fills the middle in slices of up to 100px
    private void drawBackgroundStrip(int top, int height) {
        Bitmap2 image = loadSystemImage(200);
        int width = image.width;
        int x = canvas.centerX(width);
        canvas.drawRegion(image, 0, 0, width, 50, x, top, 0);
        int bottomSrcY = image.height - 50;
        canvas.drawRegion(image, 0, bottomSrcY, width, 50, x, top + height - 50, 0);
        // Example: a height of 260 puts the caps at top and top+210, and the middle 160 px is
        // drawn as 100 then 60. Heights under 100 draw no middle and the caps overlap. Middle
        // slices always copy source rows from 50 on.
        int remain = height - 100;
        int drawY = top + 50;
        while (remain > 0) {
            int chunk = 100;
            if (remain < 100) {
                chunk = remain;
            }
            canvas.drawRegion(image, 0, 50, width, chunk, x, drawY, 0);
            remain -= chunk;
            drawY += chunk;
        }
    }

    private boolean updateScene() {
        int front = 20;
        int bed = 35;
        boolean blocked = isSceneBlocked();
        // eventCode 640 or a blocked scene drops pending input and jumps to state 100 before any
        // touch is read.
        if (eventCode == 640 || blocked) {
            clearPending();
            state = 100;
        } else if (isTopScreen()) {
            resetPetMoods();
            openMenu(90);
            state = 1000;
        } else {
            if (!isTriggered(13)) {
                if (!hudPanel.isEmpty()) {
                    hasQueuedPets = true;
                } else {
                    hasQueuedPets = false;
                }
                scrollRange(20, 35);
                scrollRange(35, 50);
                updateTouchInput();
                if (spoonTouched && !spoonRotated && !hudPanel.isEmpty()) {
                    // Sprite ids 20 to 34 are bowl buttons and 35 to 49 are bed buttons. The param
                    // of the pressed sprite is its slot, and placeQueuedPets later reads it back
                    // through hpMax.
                    for (int id = 20; id < 35; id++) {
                        if (isSpoonPressed(id) && hitsSpoonBowl(id)) {
                            hpMax = id;
                            mpMax = buttons.getParam(0, id);
                            state += 3;
                            return false;
                        }
                    }
                    if (!isSlotUnlocked(7)) {
                        for (int id = 35; id < 50; id++) {
                            if (isSpoonPressed(id) && hitsSpoonBowl(id)) {
                                hpMax = id;
                                mpMax = buttons.getParam(0, id);
                                state = 310;
                                state += 3;
                                return false;
                            }
                        }
                    }
                }
                handleDrag();
                // While a rotated spoon is dragged below y 240, coming within 100 px of either
                // edge scrolls the garden by 20.
                if (isDragging && spoonRotated && dragSprite.getY() > -canvas.offsetY + 240) {
                    if (dragSprite.getX() <= -canvas.offsetX + 100) {
                        getNiwasakiScroller().scrollBy(20.0F);
                    }
                    if (canvas.getRight() - 100 <= dragSprite.getX()) {
                        getNiwasakiScroller().scrollBy(-20.0F);
                    }
                }
                // The scroller is off during updateGarden while the spoon is rotated, and it is
                // switched back on right after.
                if (spoonRotated) {
                    getNiwasakiScroller().enabled = false;
                }
                updateGarden();
                getNiwasakiScroller().enabled = true;
                int secondMessage = -1;
                if (hudPanel.isEmpty()) {
                    messageIndex = 2;
                } else {
                    int queued = hudPanel.peek();
                    int bubbleState = bubbleStates[queued];
                    if (bubbleState == 0) {
                        // hudPanel.top is the index of the last entry, so top <= 0 here means
                        // exactly one pet is queued.
                        if (hudPanel.top <= 0) {
                            messageIndex = 3;
                        } else {
                            messageIndex = 6;
                        }
                    } else if (bubbleState == 2) {
                        messageIndex = 5;
                    } else if (bubbleState == 1) {
                        messageIndex = 4;
                    } else if (bubbleState == 3) {
                        if (hudPanel.top <= 1) {
                            messageIndex = 7;
                        } else {
                            messageIndex = 8;
                        }
                    }
                    secondMessage = 9;
                }
                frontSlotReady = false;
                bedSlotReady = false;
                // front and bed start from their initial values of 20 and 35. After the loops they
                // hold the first ready id or the range end.
                for (; front < 35; front++) {
                    if (isSpoonPressed(front) && hitsSpoonBowl(front) && hudPanel.top >= 0) {
                        frontSlotReady = true;
                        break;
                    }
                }
                for (; bed < 50; bed++) {
                    if (isSpoonPressed(bed) && hitsSpoonBowl(bed) && hudPanel.top >= 0) {
                        bedSlotReady = true;
                        break;
                    }
                }
                if (isSlotUnlocked(7)) {
                    bedSlotReady = false;
                }
                // A ready bowl or bed while the spoon is rotated replaces the queued-pet message
                // and removes the second one.
                if ((frontSlotReady || bedSlotReady) && spoonRotated) {
                    messageIndex = 10;
                    secondMessage = -1;
                }
                if (secondMessage >= 0) {
                    changeScene(messageIndex, secondMessage);
                    return false;
                }
                // With no second message, the same message is passed for both banner parts.
                int message = messageIndex;
                changeScene(message, message);
                return false;
            }
            clearPending();
            blinking = true;
            setCameraPosition(1000, 0);
        }
        return false;
    }

    private boolean isPlacementActive(int index) {
        return petStats[index][2] > 0;
    }

    // Keeps the three most frequent entries of the given row in topCandidates, highest first
    private void rankTopCandidates(int row) {
        int[] counts = new int[3];
        topCandidates[0] = -1;
        topCandidates[1] = -1;
        topCandidates[2] = -1;
        // Equal counts rank the later candidate higher because of <=. Zero entries are skipped,
        // and ranks that are never filled stay at -1.
        for (int candidate = 0; candidate < 250; candidate++) {
            if (cacheIndex[row][candidate] != 0) {
                for (int rank = 0; rank < 3; rank++) {
                    if (counts[rank] <= cacheIndex[row][candidate]) {
                        for (int lower = 2; lower > rank; lower--) {
                            topCandidates[lower] = topCandidates[lower - 1];
                            counts[lower] = counts[lower - 1];
                        }
                        topCandidates[rank] = candidate;
                        counts[rank] = cacheIndex[row][candidate];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Seats queued pets in the chosen bowl's free beds, oldest first. It stops when no bed is
     * free, and the rest stay queued.
     */
    private boolean placeQueuedPets() {
        int targetBowl = buttons.getParam(0, hpMax);
        int freeBed = 0;
        while (!hudPanel.isEmpty()) {
            // Find a free bed for the bowl, or -1 when there is none
            findBed: {
                if (hasGoodsAt(getCurrentBg(), targetBowl)) {
                    int goods = slotGoods[targetBowl];
                    if (goods >= 0) {
                        int bedCount = animCounts[goods];
                        // freeBed is not reset between pets, so each search resumes at the bed
                        // found last time.
                        for (; freeBed < bedCount; freeBed++) {
                            if (getOccupant(targetBowl, damageGrid[goods][freeBed]) < 0) {
                                break findBed;
                            }
                        }
                    }
                }
                freeBed = -1;
            }
            if (freeBed < 0) {
                break;
            }
            // Takes values[0], the oldest entry, and shifts the rest down. placeAllPets pops from
            // the other end.
            IntStack panel = hudPanel;
            int pos;
            if (panel.isEmpty()) {
                pos = -1;
            } else {
                pos = panel.values[0];
                for (int i = 0; i < panel.top; i++) {
                    panel.values[i] = panel.values[i + 1];
                }
                panel.top--;
            }
            setPlayingXY(bubbleY[pos], targetBowl, freeBed, BitmapRecycler.randomRange(5, 14), -1, false);
            clearPetMood(pos);
        }
        // Flag 7 and message 8 are cleared only after the queue has been handled.
        if (isSlotUnlocked(7)) {
            clearBitFlag(7);
            hideMessageAt(8);
        }
        soundPlayer.fade(0, 0, 20);
        state = 100;
        return false;
    }

    private boolean sharePetImage(int row, int col) {
        GActivity act = activity;
        String name = getPetName(row, col);
        // 274 appears twice, so it is drawn twice as often as the others.
        int[] imageIds = {281, 274, 8, 26, 259, 274, 90, 171};
        String frame = SysImageTable.getPngName(imageIds[BitmapRecycler.randomIndex(imageIds)]);
        String topRow = SysImageTable.getPngName(9);
        String bottomRow = SysImageTable.getPngName(BitmapRecycler.randomRange(0, 5) + 1);
        String path = textRenderer.createShareImage(act, name, frame, topRow, bottomRow);
        boolean shared;
        // Returns false without sharing when no image file was produced.
        if (path == null) {
            shared = false;
        } else {
            activity.shareImage("#\u6c64\u5319\u5ba0\u7269", new File(path));
            shared = true;
        }
        return shared;
    }

    /**
     * Rows 0 to 7 map to themselves, and anything else gives -1.
     */
    private static int physicalToLogicalRow(int row) {
        switch (row) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            default: return -1;
        }
    }

    private int computeSlotX(int index, int spacing) {
        return computeSpacing(index, -canvas.offsetX, canvas.getRight(), spacing);
    }

    /**
     * Sends every queued pet walking to the chosen bowl, newest first, with no bed check.
     */
    private boolean placeAllPets() {
        int targetBowl = buttons.getParam(0, hpMax);
        while (!hudPanel.isEmpty()) {
            int pos = hudPanel.pop();
            startWalkAnim(pos, bubbleY[pos], targetBowl);
        }
        state = 100;
        return false;
    }

    private static int toValidIndex(int val) {
        switch (val) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            default: return -1;
        }
    }

    /**
     * Uses the horizontal visible range inset by 10 px on each side.
     */
    private int computeSlotY(int index, int spacing) {
        return computeSpacing(index, -canvas.offsetX + 10, canvas.getRight() - 10, spacing);
    }

    /**
     * Shows a bowl button at 20+j for each free-pet slot with goods and at least one free required
     * bed. It then shows a button at 35+j for each map-layer position. Sprites that are being
     * pressed are left alone.
     */
    private void refreshBackgroundPets() {
        int currentBg = getCurrentBg();
        int[] freePets = getFreePetOrder(currentBg);
        for (int j = 0; j < freePets.length; j++) {
            int slot = freePets[j];
            if (!isResting(slot) && hasGoodsAt(currentBg, slot) && slotGoods[slot] >= 0) {
                int goods = slotGoods[slot];
                int itemsNeeded = animCounts[goods];
                for (int bedType = 0; bedType < itemsNeeded; bedType++) {
                    // a free bed of a required type
                    if (getOccupant(slot, damageGrid[goods][bedType]) < 0) {
                        // The sprite id follows the slot's position in getFreePetOrder, and the
                        // slot number itself travels as the param.
                        int spriteId = j + 20;
                        if (!isSpoonPressed(spriteId)) {
                            drawSprite(spriteId, getGoodsX(currentBg, slot), getGoodsY(currentBg, slot), 680, slot);
                        }
                        break;
                    }
                }
            }
        }
        int[][] posList = getMapLayer(currentBg);
        for (int j = 0; j < posList.length; j++) {
            int spriteId = j + 35;
            if (!isSpoonPressed(spriteId)) {
                drawSprite(spriteId, toCanvasX(posList[j][0]), toCanvasY(posList[j][1]), 690, j);
            }
        }
    }

    /**
     * toGroupIndex and computeMenuOffset map 0 and 7 to each other's indexes. computeMenuOffset
     * gives -1 for any other value.
     */
    private static int toGroupIndex(int sound) {
        return sound == 0 ? 0 : 7;
    }

    /**
     * Unlocks the same sprite id ranges that refreshBackgroundPets draws.
     */
    private void resetPetTimers() {
        int j = 0;
        int bg = getCurrentBg();
        int[] freePets = getFreePetOrder(bg);
        for (int i = 0; i < freePets.length; i++) {
            unlockSpoon(i + 20);
        }
        int[][] posList = getMapLayer(bg);
        for (; j < posList.length; j++) {
            unlockSpoon(j + 35);
        }
    }

    // Shows a message banner built from two images sliding in over the base plate
    private void changeScene(int newCard, int backCard) {
        int i = 0;
        // The banner is rebuilt only when the card changes. The sprites still update on every call
        // while it is visible.
        if (newCard != cardIndex) {
            if (newCard >= 0 && bannerNames2.length > newCard) {
                String topCardImg = bannerNames2[newCard];
                String backImg = bannerNames2[backCard];
                int style = bannerStyle;
                // Phases are reset before loading, so a failed load leaves no sprite running.
                for (int b = 0; b < bannerSprites.length; b++) {
                    bannerSprites[b].phase = -1;
                }
                Bitmap2 base = loadImage("sysimg_mesaage_dodai", -1);
                Bitmap2 top = loadImage(topCardImg, -1);
                Bitmap2 back = loadImage(backImg, -1);
                if (base != null && top != null && back != null) {
                    bannerImageName = "sysimg_mesaage_dodai";
                    bannerTexts[0] = topCardImg;
                    bannerTexts[1] = backImg;
                    // The style value is used as the slide duration.
                    bannerY = style;
                    bannerTimer = 60;
                    Bitmap2 base2 = loadImage(bannerImageName, -1);
                    Bitmap2 top2 = loadImage(bannerTexts[0], -1);
                    Bitmap2 back2 = loadImage(bannerTexts[1], -1);
                    int slide = bannerTimer;
                    int duration = bannerY;
                    if (base2 != null && top2 != null && back2 != null) {
                        // Example: with a 300 px base centred at c, sprites start at c+240 and end
                        // 60 px short of c minus both card widths, 10 px above the bottom.
                        int startX = canvas.centerX(base2.width) + base2.width - slide;
                        int endX = canvas.centerX(base2.width) - top2.width - back2.width + slide;
                        int y = canvas.getBottom() - 10;
                        bannerSprites[0].moveTo(startX, y, endX, y, duration);
                        bannerSprites[1].moveTo(startX, y, endX, y, duration);
                        int firstDuration = bannerSprites[0].duration;
                        bannerSprites[0].setDelay(55);
                        // The second sprite starts half the first one's duration later, which
                        // staggers the two cards.
                        bannerSprites[1].setDelay(firstDuration / 2 + 55);
                    }
                    bannerVisible = true;
                }
            } else {
                clearCards();
            }
            cardIndex = newCard;
        }
        if (bannerVisible) {
            for (; i < bannerSprites.length; i++) {
                bannerSprites[i].update();
            }
        }
    }

    private static int computeMenuOffset(int a) {
        return a == 0 ? 0 : a == 7 ? 1 : -1;
    }

    /**
     * Button 12 is hidden when bgId is 0 or less. Otherwise it sits 10 px in from the bottom-right
     * corner.
     */
    private void layoutMenu() {
        if (bgId <= 0) {
            buttons.hide(12);
        } else {
            setButtonImage(12, 166, 40);
            setButtonBottom(12);
            setButtonRight(12);
            shiftSpriteX(12, -10);
            shiftSpriteY(12, -10);
        }
    }

    private void layoutMenuAt(int offset, int menuId) {
        drawPanelScaled(offset, menuId, 0, 0, -1);
        setButtonWH(offset);
    }
}
