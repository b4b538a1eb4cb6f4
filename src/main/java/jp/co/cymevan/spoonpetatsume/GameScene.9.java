package jp.co.cymevan.spoonpetatsume;
import java.lang.reflect.Array;
import jp.co.cymevan.common.AppData;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.core.Panel;
import jp.co.cymevan.engine.core.ResourceCache;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.engine.core.TouchInput;

public final class GameScene extends GameSurfaceView {
    private static final int[] slotSizes = new int[]{286, 242, 246, 164};
    public GlGraphics canvas;
    public TouchInput touch;
    public ResourceCache imageCache;
    public ButtonManager buttons;
    public SoundPlayer soundPlayer;
    public int eventCode;
    int frameCount;
    int frameLimit;
    public AppData appData;
    int selectedIndex;
    public boolean touchEnabled;
    public int scrollOffset;
    public int scrollVelocity;
    int touchCount;
    float zoomRate;
    int touchTimer;
    int moveTimer;
    int moveCount;
    private int cooldownA;
    public int sceneId;
    public int state;
    public int cameraX;
    public int cameraY;
    private int animPhase;
    private int animSpeed;
    private AdvManager adState;
    private int effectsLevel;
    private int blinkTimer;
    private int hudOffsetY;
    private boolean isDragging;
    private boolean spoonRotated;
    private boolean isHolding;
    private int[][] activeSprites;
    private int[][] activeRoute;
    private int scrollSpeed;
    private int cameraMode;
    private int charLevel;
    private boolean dirty3;
    private int adWaitCount;
    private boolean flagB;
    private boolean dirtyFlag;
    private int counterA;
    private int customX;
    private int customY;
    private int itemCount;
    private int gravityValue;
    private int pauseFlag;
    public byte[] saveBuffer = new byte[250];
    public int[] flagValues = new int[30];
    public short[][] itemTable;
    public int[][][] layoutTable;
    public boolean[] ownedFlags;
    public String[] labelTexts;
    public String[] captionTexts;
    public String[] titleTexts;
    public String[] detailTexts;
    public String[] nameTexts;
    public String[] infoTexts;
    public String[] hintTexts;
    public String[] messageTexts;
    public short[] itemCounts;
    public short[] itemPrices;
    public short[] itemKinds;
    public short[][] itemGrid;
    public int[] tileStates;
    public int[] tileXs;
    public int[] tileYs;
    public int[] tileWidths;
    public int[] tileHeights;
    public boolean[] tileVisible;
    public int[] rewardIds;
    public int[] rewardCounts;
    public int[][] rewardTable;
    public String[][] pageTexts;
    public String[][] pageTitles;
    public int[][] bgTable;
    final int slotCount;
    int[] slotStates;
    boolean[] slotFlags;
    boolean locked;
    int panelIndex;
    public Panel[] panels;
    public int[] panelStates;
    public int pageIndex;
    public int pageCount;
    public final int pageMax;
    public IntStack hudPanel;
    private int[][][] mapDataA;
    private int[][] mapDefault;
    private int[][][] buttonRects;
    private int[] bubbleX;
    private int[] bubbleY;
    private Tweener[] bubbleBoxes;
    private String[] bubbleTexts;
    private int[] bubbleStates;
    private int[] bubbleFrames;
    private int[] bubbleLinks;
    private int activeBubbles;
    private Tweener actionBox;
    private int[][][] animDataA;
    private int[][][] animDataB;
    private int depthIndex;
    public int completed;
    public String[] albumNames;
    private int[][] animGrid;
    private int[] counters2;
    private boolean actionBusy;
    private int[] timers;
    private int[] waitTimers;
    public GActivity activity;

    private void drawPetIcons(int offsetX) {
        for (int i = 0; i < this.itemCount; i++) {
            float tileXOf = getTileX(i) + (getTileXOf(i) / 2.0f) + offsetX;
            float tileYOf = getTileY(i) + (getTileYOf(i) / 2.0f) + 0.0f;
            GlGraphics graphics = this.canvas;
            Bitmap2 loadSystemImage = loadSystemImage(260);
            graphics.drawImage(loadSystemImage, tileXOf, tileYOf, 3);
        }
    }

    private void updateSpoonOffset() {
        this.customX = fromScreenX(this.actionBox.getX());
        this.customY = fromScreenY(this.actionBox.getY());
    }

    private void setScene(int sceneId) {
        // cameraX always mirrors the scene id. A positive cameraY is a one-shot start state: it is
        // consumed and reset to 0.
        this.sceneId = sceneId;
        this.cameraX = sceneId;
        this.state = 0;
        if (this.cameraY > 0) {
            this.state = this.cameraY;
            this.cameraY = 0;
        }
        this.timers[1] = 0;
    }

    private void startWalk(int index) {
        setCameraPosition(index, 0);
    }

    private boolean feedPet() {
        this.dirtyFlag = true;
        // Stores the scroll offset in canvas units for the current counterA slot. Example: offset
        // 100 at scale 1.5 stores 150.
        this.counters2[this.counterA] = (int) (this.scrollOffset * this.canvas.scale);
        this.canvas.invalidate(this, this.counterA);
        this.state++;
        return false;
    }

    private void startEvent(int index) {
        startEffect(index, 4);
    }

    private boolean scrollByDelta() {
        this.dirtyFlag = true;
        // Scrolls by the canvas height minus 5, clamped to 0..scrollMax. Example: height 800,
        // offset 0, max 600 gives 600.
        int height = (this.canvas.height - 5) + this.scrollOffset;
        int scrollMax = getNiwasakiScrollMax();
        this.scrollOffset = height;
        this.scrollOffset = BitmapRecycler.clamp(height, 0, scrollMax);
        // counterA advances after scrolling, so the next feedPet call writes the following
        // counters2 slot.
        this.counterA++;
        this.state++;
        return false;
    }

    private static int clampPercent(int value) {
        return BitmapRecycler.clamp(value, 0, 100);
    }

    private boolean openPetResultMenu() {
        this.cameraMode = 2;
        releaseFwBitmap();
        resetState();
        setCloseButton(1);
        drawFrameButtons();
        animateTile(this.charLevel);
        addFrame(15, (int) getTileX(this.charLevel), (int) getTileY(this.charLevel), (int) getTileXOf(this.charLevel), (int) getTileYOf(this.charLevel), 240);
        this.flagB = false;
        this.state = 101;
        return false;
    }

    private void loadSound(int index) {
        if (this.imageCache != null) {
            String name = SoundNames.getName(index);
            if (name != null) {
                ResourceCache cache = this.imageCache;
                // A negative id marks a sound not yet loaded, so each index is loaded into the
                // SoundPool at most once.
                if (cache.soundIds[index] < 0) {
                    int identifier = cache.context.getResources().getIdentifier(name, "drawable", cache.context.getPackageName());
                    cache.soundIds[index] = cache.soundPool.load(cache.context, identifier, 1);
                }
            }
        }
    }

    private boolean showPetMenu() {
        this.buttons.resetAll();
        setButtonLeft(5);
        // Six pet frames use ids 20..25, each sized from slotSizes[0] and slotSizes[1].
        for (int i = 0; i < 6; i++) {
            addFrameRaw(i + 20, this.animGrid[i][0], this.animGrid[i][1], slotSizes[0], slotSizes[1], 350, i);
        }
        setCloseButton(10);
        this.state++;
        return true;
    }

    private int getAnimFrame(int index) {
        return getModeAt(getCurrentBg(), index);
    }

    private boolean hasNext() {
        return this.sceneId == 1500;
    }

    private int getPetStat(int index) {
        return getTileValue(getCurrentBg(), index);
    }

    private void copyQueuedPets() {
        int i = 0;
        IntStack panel = this.hudPanel;
        // top is the index of the last entry, so top + 1 entries are copied. Example: top 2 copies
        // 3 values, and an empty stack gives a zero-length array. The loop runs only over the
        // entries present when the copy was taken.
        int[] values = panel.isEmpty() ? new int[0] : new int[(panel.top + 1)];
        if (!panel.isEmpty()) {
            System.arraycopy(panel.values, 0, values, 0, panel.top + 1);
        }
        while (i < values.length) {
            updatePetAnimation(values[i]);
            i++;
        }
    }

    private void resetPetMoods() {
        this.isDragging = false;
        while (true) {
            // The loop ends at the first negative pop, which is how an empty stack is detected
            // here. Each popped pet gets mood 500, so it falls into mood group 500.
            int elem = this.hudPanel.pop();
            if (elem >= 0) {
                this.bubbleX[elem] = 500;
            } else {
                return;
            }
        }
    }

    private void markPresentFlag(int index) {
        setPresentFlagOn(index);
    }

    private void clearBuffers() {
        this.isDragging = true;
        this.spoonRotated = false;
        // Setting top to -1 empties the stack without clearing its values array.
        this.hudPanel.top = -1;
        this.actionBox.setStart(getSpoonInitX(), getSpoonInitY());
    }

    private int[][] getMapLayer(int index) {
        int[][] layer;
        // An index past the end of mapDataA yields an empty 0x0 layer instead of throwing.
        if (this.mapDataA.length <= index) {
            layer = (int[][]) Array.newInstance(int.class, new int[]{0, 0});
        } else {
            layer = this.mapDataA[index];
        }
        // On scene 1500 the layer comes from buttonRects, or is empty when there is no free pet
        // table.
        if (hasNext()) {
            if (!hasFreePetTable()) {
                return (int[][]) Array.newInstance(int.class, new int[]{0, 0});
            }
            layer = this.buttonRects[this.activeBubbles];
        }
        // While slot 50 is locked, layer 0 is always mapDefault. This override runs after the
        // scene-1500 substitution.
        if (!isSlotUnlocked(50)) {
            if (index == 0) {
                layer = this.mapDefault;
            }
        }
        return layer;
    }

    private void updateTouchInput() {
        // -1 means no pointer grabbed the spoon this frame.
        this.selectedIndex = -1;
        // isHolding keeps last frame's grab state before spoonRotated is cleared. spoonRotated
        // becomes true again only if a pointer hits the collider below.
        this.isHolding = this.spoonRotated;
        this.spoonRotated = false;
        if (this.isDragging) {
            this.actionBox.stepOnce();
            // Auto-return only runs when no pointer grabbed the spoon this frame, at least one pet
            // is queued, no tween is still running, and the scene is 1500.
            if (!(this.spoonRotated || this.hudPanel.isEmpty() || this.actionBox.hasDuration() || !hasNext())) {
                int initX = getSpoonInitX();
                int initY = getSpoonInitY();
                Tweener tweener = this.actionBox;
                // Snap back directly when close to the initial position, otherwise animate the return
                if ((int) (BitmapRecycler.distance((double) tweener.getRawX(), (double) tweener.getRawY(), (double) (initX * tweener.scale), (double) (initY * tweener.scale)) / (tweener.scale * 25)) < 10) {
                    this.actionBox.setTarget(initX, initY, 10);
                } else {
                    // A fresh 25-step return: elapsed goes back to 0 and the start becomes the
                    // current position. Start and end are stored multiplied by scale, the same
                    // units as getRawX and the init*scale target in the distance test above.
                    tweener = this.actionBox;
                    int x = tweener.getX();
                    int y = tweener.getY();
                    tweener.elapsed = 0;
                    tweener.startX = x * tweener.scale;
                    tweener.startY = tweener.scale * y;
                    tweener.endX = tweener.scale * initX;
                    tweener.endY = tweener.scale * initY;
                    tweener.duration = 25;
                }
            }
            int touchX = getSpoonTouchColliderX();
            int touchY = getSpoonTouchColliderY();
            int touchW = getSpoonTouchColliderW();
            int touchH = getSpoonTouchColliderH();
            if (this.touch.hitTestAny(touchX, touchY, touchW, touchH)
                    || this.touch.hitAnyPointer(touchX, touchY, touchW, touchH)) {
                this.selectedIndex = this.touch.activeIndex;
                this.spoonRotated = true;
                this.actionBox.setStart(this.touch.currentX[this.touch.activeIndex], this.touch.currentY[this.touch.activeIndex]);
                // Moving the pointer's start to its current position makes later drag deltas count
                // from the grab frame, not from the original touch-down.
                this.touch.startX[this.touch.activeIndex] = this.touch.currentX[this.touch.activeIndex];
                this.touch.startY[this.touch.activeIndex] = this.touch.currentY[this.touch.activeIndex];
            }
        }
    }

    private void clearPetMood(int index) {
        if (isPetMoodSet(index)) {
            this.bubbleX[index] = 0;
        }
    }

    private boolean isReady() {
        return this.scrollSpeed != 0;
    }

    private boolean hasLayerAt(int index) {
        // Scene 1500 always counts as having a layer, whatever getMapLayer returns.
        return hasNext() || getMapLayer(index).length > 0;
    }

    private boolean hasActiveRoute() {
        return isReady() && this.activeRoute != null;
    }

    /**
     * Returns true only when the flag is set, a free pet slot exists and the current background
     * has a layer, that is, only when a walk was actually started.
     */
    private boolean tryPlaceItem(int eventId) {
        boolean result = false;
        if (isFlagSet(eventId)) {
            int freeSlot = findFreePetSlot();
            if (freeSlot >= 0) {
                int bg = getCurrentBg();
                if (hasLayerAt(bg)) {
                    startWalkAnim(freeSlot, eventId, pickAlternateItem(bg, -1, -1));
                    result = true;
                }
            }
        }
        return result;
    }

    private void stopPetMover(int index) {
        this.bubbleBoxes[index].stepOnce();
    }

    /**
     * scrollSpeed 100 is set when a menu opens. The first frame arms waitTimers[1] and moves to
     * 101, where the menu runs every frame. Returns true on that first frame and when an event
     * leaves the menu.
     */
    private boolean updateStateMachine() {
        boolean result = false;
        switch (this.scrollSpeed) {
            case 100:
                resetSpoonFlags();
                this.waitTimers[1] = 10;
                this.scrollSpeed++;
                result = true;
                break;
            case 101:
                if (isSlotUnlocked(3) || isSlotUnlocked(4)) {
                    startMessage(getCenterX(32), getCenterY(32));
                } else if (isSlotUnlocked(1)) {
                    startMessage(getCenterX(31), getCenterY(31));
                }
                if (!hasSelectedPanel()) {
                    // hudOffsetY is the ad-prompt sub-state: 10 prepares and asks, 20 waits for
                    // the dialog, 21 checks adWaitCount, and 25 polls loading. A load leads to 30,
                    // a failure to the banner scene at 100..102, and every path ends at 0.
                    int effectId = this.hudOffsetY;
                    switch (effectId) {
                        case 10:
                            this.completed = 150;
                            AdvManager advManager = this.adState;
                            // Ad reload starts only from state 0. Textures in the 16 sprite slots
                            // are deleted, and any pending refresh task is removed before a new
                            // one is posted, so at most one is queued.
                            if (advManager.state == 0) {
                                for (int i = 0; i < 16; i++) {
                                    if (advManager.sprites[i] != null) {
                                        advManager.callback.renderer.deleteTexture(advManager.sprites[i]);
                                        advManager.sprites[i] = null;
                                    }
                                }
                                advManager.state = 1;
                                advManager.count = 0;
                                advManager.mode = 0;
                                if (advManager.timerTask != null) {
                                    if (advManager.handler != null) {
                                        advManager.handler.removeCallbacks(advManager.timerTask);
                                    }
                                    advManager.timerTask = null;
                                }
                                advManager.adRequest = null;
                                advManager.loading = true;
                                advManager.timerTask = new AdvRefreshTask(advManager);
                                advManager.handler.post(advManager.timerTask);
                            }
                            measureHeight();
                            setYesNo(this.albumNames[this.effectsLevel] + "%r" + "\u8981\u89c2\u770b" + "%r" + "\u5e7f\u544a\u5417\uff1f");
                            effectId = 20;
                            break;
                        case 20:
                            if (!this.actionBusy) {
                                effectId = 21;
                            }
                            break;
                        case 21:
                            // Any nonzero adWaitCount abandons the prompt and returns to idle.
                            if (this.adWaitCount != 0) {
                                effectId = 0;
                                break;
                            }
                            playCue13();
                            effectId = 25;
                            break;
                        case 25:
                            // 1 keeps polling here, 2 shows the interstitial, and any other value
                            // falls back to the banner scene.
                            switch (getInterstitialAdvLoadingState()) {
                                case 1:
                                    break;
                                case 2:
                                    this.completed = 0;
                                    postPendingTask();
                                    effectId = 30;
                                    break;
                                default:
                                    effectId = 100;
                                    break;
                            }
                            break;
                        case 30:
                            // The flyer is suppressed for the next five menu openings, because
                            // openMenu decrements blinkTimer once per call.
                            this.blinkTimer = 5;
                            effectId = 0;
                            break;
                        case 100:
                            setupAdScene();
                            effectId++;
                            break;
                        case 101:
                            // Button 58 closes the banner. Button 59 opens the link. Both lead to
                            // teardown at 102.
                            if (isTriggered(58)) {
                                playCue1();
                                effectId++;
                                break;
                            }
                            if (isTriggered(59)) {
                                effectId++;
                                this.activity.openUrl("http://www.game-studio.example");
                            }
                            break;
                        case 102:
                            teardownAdScene();
                            effectId = 0;
                            break;
                        default:
                            break;
                    }
                    this.hudOffsetY = effectId;
                    // Menu events are ignored while the ad sub-state is nonzero.
                    int i = this.hudOffsetY > 0 ? 2 : 0;
                    if (i <= 0) {
                        if (isSlotUnlocked(50) && !isSlotUnlocked(21)) {
                            setAdvice(41);
                        }
                        if (isLocked()) {
                            setButtonAction(10);
                        }
                        // Any non-negative event unpauses the activity, which setupAdScene pauses.
                        if (this.eventCode >= 0) {
                            this.activity.paused = false;
                        }
                        switch (this.eventCode) {
                            case 10:
                                playCue1();
                                // Event 10 closes the menu when no route submenu is open.
                                // Otherwise it only drops the route and restores the main menu's
                                // button layer.
                                if (!hasActiveRoute()) {
                                    resetState();
                                    this.soundPlayer.setFade(1, 0, 32);
                                    clearTrigger0();
                                    result = true;
                                    break;
                                }
                                clearRoute();
                                this.buttons.setLayer(5);
                                setCloseButton(1);
                                setHouseButton(5);
                                break;
                            case 20:
                                clearPending();
                                startEffect(400, 4);
                                break;
                            case 30:
                                clearPending();
                                startEffect(700, 4);
                                this.dirty3 = false;
                                break;
                            case 40:
                                openRouteMenu(1);
                                break;
                            case 50:
                                clearPending();
                                startEffect(800, 4);
                                this.dirty3 = false;
                                break;
                            case 60:
                                clearPending();
                                startEffect(1000, 4);
                                break;
                            case 70:
                                clearPending();
                                resetState();
                                this.pauseFlag = 100;
                                result = true;
                                break;
                            case 80:
                                clearPending();
                                startEffect(1200, 4);
                                break;
                            case 90:
                                clearPending();
                                startEffect(300, 4);
                                break;
                            case 110:
                                clearPending();
                                startEffect(1500, 4);
                                break;
                            case 380:
                                clearPending();
                                startEffect(600, 4);
                                break;
                            case 460:
                                hideMessage();
                                // 460 is the flyer button's action, so tapping the flyer restarts
                                // the ad prompt.
                                this.hudOffsetY = 10;
                                break;
                            case 470:
                                clearPending();
                                startEffect(1400, 4);
                                break;
                            case 500:
                                clearPending();
                                resetState();
                                this.cooldownA = 100;
                                result = true;
                                break;
                            case 510:
                                openRouteMenu(0);
                                break;
                            case 520:
                                clearPending();
                                startEffect(500, 4);
                                break;
                            case 580:
                                clearPending();
                                startEffect(1400, 4);
                                break;
                            case 600:
                                clearPending();
                                startEffect(1600, 4);
                                break;
                            case 610:
                                clearPending();
                                startEffect(1100, 4);
                                break;
                            case 620:
                                clearPending();
                                resetState();
                                this.gravityValue = 100;
                                result = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private void resetState() {
        // scrollSpeed 0 makes isReady false, so hasActiveRoute is false afterwards even if a route
        // were set.
        this.activeSprites = null;
        clearTriggers();
        clearRoute();
        resetSpoonFlags();
        this.scrollSpeed = 0;
    }

    private boolean isPetMoodSet(int index) {
        return this.bubbleX != null && this.bubbleX[index] != 0;
    }

    /**
     * Moods group by hundreds: 100..102 map to 100, and so on up to 500..502. Only the exact value
     * 600 maps to 600, and anything else maps to 0. Example: 201 maps to 200.
     */
    private int getPetMoodGroup(int index) {
        switch (this.bubbleX[index]) {
            case 100:
            case 101:
            case 102:
                return 100;
            case 200:
            case 201:
            case 202:
                return 200;
            case 300:
            case 301:
            case 302:
                return 300;
            case 400:
            case 401:
            case 402:
                return 400;
            case 500:
            case 501:
            case 502:
                return 500;
            case 600:
                return 600;
            default:
                return 0;
        }
    }

    private void clearRoute() {
        this.activeRoute = null;
        setTrigger6();
    }

    private void pickRandomSlot() {
        if (!this.activity.adsDisabled) {
            IntStack intStack = new IntStack(50);
            // Candidates are ids 0..149 that are available, not depleted and unlocked. With no
            // candidate the level falls back to 0.
            for (int i = 0; i < 150; i++) {
                if (isPetAvailable(i) && !isPetDepleted(i) && isUnlocked(i)) {
                    intStack.push(i);
                }
            }
            this.effectsLevel = !intStack.isEmpty() ? intStack.values[BitmapRecycler.randomInt(0, intStack.top)] : 0;
            // touchEnabled is one of the flyer conditions in openMenu. It is set only when ads are
            // not disabled.
            this.touchEnabled = true;
        }
    }

    private boolean isMoverFinished(int index) {
        return this.bubbleBoxes[index].isFinished();
    }

    private void setupAdScene() {
        // The button state saved here is restored by teardownAdScene, so the 58/59 banner buttons
        // never outlive the ad scene.
        this.buttons.saveState();
        int yOf = getYOf(640);
        setCloseButtonPlain(58);
        setButtonWH(58);
        setModeAt(58, 10, yOf + 10);
        int xOf = getXOf(640);
        int yOf2 = getYOf(640);
        this.buttons.addSprite(59, null, null, null, null, xOf, yOf2, 640, 640, false, -1, 0);
        this.buttons.setLabel(59, "banner");
        this.buttons.scales[59] = -1;
        // The activity stays paused until teardown or until the next menu event.
        this.activity.paused = true;
    }

    private void updatePetAnimation(int index) {
        int offsetX = 0;
        // Only pets with a positive mood are drawn. Cleared moods (0) are skipped.
        if (this.bubbleX[index] > 0) {
            int animId = this.bubbleY[index];
            String animName = this.bubbleTexts[index];
            int moodGroup = getPetMoodGroup(index);
            int offsetY;
            switch (moodGroup) {
                case 100:
                    // Facing follows the sign of the mover's remaining X distance. At zero
                    // distance the previous name is kept.
                    if (this.bubbleBoxes[index].getDistanceX() < 0) {
                        animName = "walk";
                    } else if (this.bubbleBoxes[index].getDistanceX() > 0) {
                        animName = "walk_2";
                    }
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 200:
                case 300:
                    if (this.bubbleBoxes[index].getDistanceX() < 0) {
                        animName = "run";
                    } else if (this.bubbleBoxes[index].getDistanceX() > 0) {
                        animName = "run_2";
                    }
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 500:
                    offsetY = 0;
                    offsetX = 0;
                    break;
                case 600:
                    switch (this.bubbleStates[index]) {
                        case 0:
                            // Only group 600 sets nonzero offsets, and its x and y are replaced by
                            // the spoon anchor below. Each offset therefore takes effect once, at
                            // fx and fy.
                            if (this.bubbleLinks[index] != 0) {
                                animName = "normal_ride_2";
                                offsetX = 15;
                            } else {
                                animName = "normal_ride";
                            }
                            // Each stacked frame lifts the pet 50 pixels. Example: frame 2 gives
                            // -100.
                            offsetY = 0 - this.bubbleFrames[index] * 50;
                            break;
                        case 1:
                            animName = "aomuke_sippo";
                            offsetY = 0;
                            offsetX = 0;
                            break;
                        case 2:
                            animName = "tati";
                            offsetY = 0;
                            offsetX = -10;
                            break;
                        case 3:
                            if (this.bubbleLinks[index] != 0) {
                                animName = "double_ride_top";
                            } else {
                                animName = "double_ride_bottom";
                            }
                            if (this.bubbleFrames[index] == 0) {
                                offsetY = 0;
                                offsetX = -10;
                            } else if (this.bubbleFrames[index] == 1) {
                                offsetY = -25;
                                offsetX = 40;
                            } else if (this.bubbleFrames[index] == 2) {
                                offsetY = -55;
                                offsetX = -5;
                            } else {
                                offsetY = 0;
                                offsetX = 0;
                            }
                            break;
                        default:
                            offsetY = 0;
                            offsetX = 0;
                            break;
                    }
                    break;
                default:
                    offsetY = 0;
                    offsetX = 0;
                    break;
            }
            // A pet that has never moved has no stored name, so it starts as walk.
            if (animName == null) {
                animName = "walk";
            }
            Stage image = loadPetImage(animId, animName);
            // The chosen name is saved so a stationary pet keeps its last facing next frame.
            this.bubbleTexts[index] = animName;
            int x = toScreenX(this.bubbleBoxes[index].getX()) + offsetX;
            int y = toScreenY(this.bubbleBoxes[index].getY()) + offsetY;
            // Riding pets are anchored to the spoon
            if (moodGroup == 600) {
                x = getSpoonColliderX() + (getSpoonColliderW() / 2);
                y = (getSpoonColliderY() + getSpoonColliderH()) - 5;
            }
            int fx = x + offsetX;
            int fy = y + offsetY;
            drawAnimated(index, image, fx, fy);
            Stage overlay = getAnimeForIndex(animId, animName);
            if (overlay != null) {
                drawAnimated(index, overlay, fx, fy);
            }
            if (this.dirtyFlag) {
            }
        }
    }

    private void teardownAdScene() {
        this.buttons.releaseSprite(58);
        this.buttons.releaseSprite(59);
        this.buttons.loadState();
        this.activity.paused = false;
    }

    private void openMenu(int depth) {
        int[][] menu = this.animDataA[0];
        hideMessage();
        // activeSprites is the same array as animDataA[0], so the row-4 value written below
        // persists in the shared table.
        this.activeSprites = menu;
        if (!isSlotUnlocked(50)) {
            this.activeSprites[4][0] = 127;
        } else {
            this.activeSprites[4][0] = 129;
        }
        this.buttons.setLayer(5);
        setCloseButton(1);
        setHouseButton(5);
        if (this.sceneId == 300 || this.sceneId == 1700) {
            clearSpoonTouch(5);
        }
        if (isSlotUnlocked(3) || isSlotUnlocked(3) || isSlotUnlocked(4)) {
            clearSpoonTouch(5);
        }
        layoutMenu(menu, 30, depth, -50);
        // Button ids are 30 plus the row. With slot 3 only rows 2 and 6 stay active, and slot 3
        // takes precedence over slot 2, which keeps rows 1 and 6.
        for (int i = 0; i < menu.length; i++) {
            int buttonId = i + 30;
            if (isSlotUnlocked(3)) {
                if (i != 2 && i != 6) {
                    this.buttons.active[buttonId] = false;
                }
            } else if (isSlotUnlocked(2) && i != 1 && i != 6) {
                this.buttons.active[buttonId] = false;
            }
        }
        // Once the time check passes, only rows whose second column is 70 stay active.
        if (isTimeElapsed(true)) {
            for (int i = 0; i < menu.length; i++) {
                int buttonId = i + 30;
                if (menu[i][1] != 70) {
                    this.buttons.active[buttonId] = false;
                }
            }
        }
        setSpriteStyle(45, 27, 110);
        setButtonWH(45);
        setButtonCenterX(45);
        setSpriteY(45, (this.animPhase + this.animSpeed) + 15);
        if (this.sceneId == 1500 || this.sceneId == 1700) {
            clearSpoonTouch(45);
        }
        if (isSlotUnlocked(2) || isSlotUnlocked(3)) {
            clearSpoonTouch(45);
        }
        int showFlyer = 0;
        // While blinkTimer is positive, each opening only counts it down and shows no flyer.
        // Showing a flyer sets it to 2, which skips the next two openings.
        if (this.blinkTimer > 0) {
            this.blinkTimer--;
        } else if (!BitmapRecycler.chance(7, 8) && isSlotUnlocked(10) && this.touchEnabled && !this.activity.adsDisabled) {
            showFlyer = 1;
            this.blinkTimer = 2;
        }
        if (showFlyer != 0) {
            int flyerY = this.animPhase - getFlyerImage(0).height + 20;
            // The flyer button posts action 460, which the state machine turns back into the ad
            // prompt.
            this.buttons.addSprite(46, null, null, null, null, 440, flyerY, getFlyerImage(0).width, getFlyerImage(0).height, false, 460, 0);
            this.buttons.setLabel(46, flyerPath(this.effectsLevel));
        }
        this.hudOffsetY = 0;
        this.depthIndex = depth;
        this.soundPlayer.setFade(1, 128, 32);
        // Hands control to updateStateMachine, which runs its entry step on the next update.
        this.scrollSpeed = 100;
    }

    private void openRouteMenu(int index) {
        hideMessage();
        this.activeRoute = this.animDataB[index];
        this.buttons.setLayer(6);
        setCloseButton(1);
        setHouseButton(5);
        if (this.sceneId == 300) {
            clearSpoonTouch(5);
        }
        // Route buttons start at id 40 and reuse the depth stored by the last openMenu call.
        layoutMenu(this.activeRoute, 40, this.depthIndex, -50);
        this.soundPlayer.setFade(1, 128, 32);
        this.scrollSpeed = 100;
    }
}
