package jp.co.cymevan.spoonpetatsume;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.Sprite;

public final class GameScene extends GameSurfaceView {

    /**
     * [2] and [3] give the picture size drawn inside album frames.
     */
    private static final int[] slotSizes = new int[]{286, 242, 246, 164};
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public DataLoader battleScreen;
    public BillingManager scroller;
    public SpriteLayer buttons;
    public int frameCount2;
    public int panelY;
    int bgIndex;
    public TextPopup panelView;
    public volatile boolean running2;
    int frameCount3;
    public boolean completed;
    public int bowlOffsetX;
    public int savedOffsetX;
    boolean dirty2;
    float fadeAlpha;
    int listCount;
    int bowlIndex;
    int columnOffset;
    int albumPageCount;
    int animTimer;
    int focusedPicture;
    public int state;
    public int eventCode;
    private boolean blinking;
    private int anytimeMode;
    private int albumId;
    private int cameraMode;
    private int charLevel;
    private int charExp;
    private Bitmap2 cardImage;
    private int deleteSlot;
    private float dragStartX;
    private float dragStartY;
    private int equipBonus;
    private int adWaitCount;
    private boolean flagB;
    private boolean dirtyFlag;
    private boolean modeChanged;
    private int counterA;
    public boolean debugMode = false;
    public byte[] flagBytes = new byte[250];
    public int[] bgIds = new int[30];
    public int[][] textOffsetCache;
    public short[] frameWidths;
    public String[] dialogTexts;
    public short[] itemPrices;
    public short[] itemStocks;
    public long[] itemTimestamps;
    public String[] dialogTexts2;
    public String[][] dialogLines;
    public int[] petIds;
    public int[] itemLevels;
    public int[] animeSetIds;
    public int[] cellTypes;
    public int[] tileXs;
    public int[] tileYs;
    public int[] tileScales;
    public int[] tileAlphas;
    public int[] slotValues;
    public int[] animeDelays;
    public boolean[] bookFlags;
    public int[] iconIds;
    public int[] animeOffsets;
    public int[][] cellValues;
    public String[][] itemTexts;
    public String[][] cellLabels;
    public boolean[][] slotEnabled;
    public int[][] cellIndices2;
    final int frameLimit;
    int[] cellX;
    int[] cellHeight;
    String[] animeNames;
    String[] animePaths;
    int[] slotCounts;
    boolean[] cellDone;
    String[] captions;
    public int[] bonusPct;
    public Sprite[] sprites;
    private boolean isSaved;
    public int listStartX;
    public final int listStartY;
    public HudPanel hudPanel;
    private int[] bubbleX;
    private int[] bubbleY;
    private Tweener[] bubbleBoxes4;
    private Tweener actionBox;
    public int anytimeBowl;
    public String[] albumNames;
    private float dimLevel;
    private int[] animTimes;
    private int[] counters2;
    private boolean busy;
    private boolean canJump;
    private boolean actionBusy;
    public int[] boundsTable;
    public GActivity activity;

    /**
     * Runs one step of the photo-mode state machine per call and returns its step's result. States
     * come in groups: 100-101 camera, 200-203 screen save, 300-310 wide save, 400-403 framed shot
     * into an album, 500-502 album pick, 600-610 replacing a picture. Any step that sets dirtyFlag
     * skips updateFrame for that call.
     */
    private boolean runStateMachine() {
        boolean result = false;
        // Cleared on every call, so updateFrame is skipped only on calls where the current step
        // sets it again.
        this.dirtyFlag = false;
        switch (this.state) {
            case 0:
                showBanner(1);
                clearTrigger0();
                this.cameraMode = 0;
                this.state = 100;
                result = true;
                break;
            case 100:
                resetSpoonFlags();
                if (this.blinking) {
                    this.anytimeMode = getAnytimeCameraType();
                }
                refreshView();
                this.charExp = 0;
                updateSpoonOffset();
                this.buttons.clear();
                setModeCamera(this.cameraMode);
                this.modeChanged = true;
                this.flagB = false;
                this.state++;
                result = true;
                break;
            case 101: {
                if (this.modeChanged) {
                    this.modeChanged = false;
                    setCloseButton(1);
                    drawFrameButtons();
                    setCameraFrameButtons(this.cameraMode);
                }
                // In mode 2, finishing returns to the camera in mode 0 instead of leaving.
                boolean cameraFinished = isFinished();
                if (cameraFinished) {
                    if (this.blinking) {
                        playCue1();
                        refreshView();
                        unlockSpoon(15);
                        setCameraPosition(300, 300);
                    } else if (this.cameraMode == 2) {
                        this.state = 100;
                        this.cameraMode = 0;
                    } else {
                        playCue1();
                        startEffect(300, 4);
                    }
                    result = false;
                    break;
                }
                boolean cancelled = isCancelled();
                if (cancelled) {
                    playCue1();
                    startEffect(300, 4);
                    result = false;
                    break;
                }
                if (this.cameraMode == 0) {
                    this.dirty2 = false;
                    hideSpoonTriggers();
                    int petKind;
                    if (this.bubbleX != null) {
                        for (petKind = 0; petKind < this.bubbleX.length; petKind++) {
                            boolean showEffect = isPetMoodSet(petKind);
                            if (showEffect) {
                                // Pet bubble buttons use slots 40 and up, one per bubble index. A
                                // frame is added only when that slot is not pressed, so a press in
                                // progress is not replaced.
                                int drawSlot = petKind + 40;
                                boolean slotPressed = isSpoonPressed(drawSlot);
                                if (!slotPressed) {
                                    addFrameRaw(drawSlot, 0, 0, 80, 80, 240, -1);
                                    this.buttons.setTag(drawSlot, petKind);
                                }
                                // Moved every frame so the button follows its bubble. The -40 and
                                // -80 offsets place it over the bubble.
                                setModeAt(drawSlot, toScreenX(this.bubbleBoxes4[petKind].getX() - 40), toScreenY(this.bubbleBoxes4[petKind].getY() - 80));
                            }
                        }
                    }
                } else if (this.cameraMode == 2) {
                    // Releasing the touch ends the drag. flagB is kept only while panelY is 240.
                    if (this.textRenderer.isReleased()) {
                        this.dirty2 = false;
                        if (this.panelY != 240) {
                            this.flagB = false;
                        }
                    }
                    float albumX = getTileX(this.charLevel);
                    float albumY = getTileY(this.charLevel);
                    float albumW = getTileScale(this.charLevel);
                    float albumH = getTileAlpha(this.charLevel);
                    boolean albumHit = this.textRenderer.isTouchInRect((int) albumX, (int) albumY, (int) albumW, (int) albumH);
                    if (albumHit) {
                        if (!this.dirty2) {
                            this.dragStartX = this.textRenderer.touchStartX[this.textRenderer.touchIndex];
                            this.dragStartY = this.textRenderer.touchStartY[this.textRenderer.touchIndex];
                        }
                        this.dirty2 = true;
                        long diffTime = System.currentTimeMillis() - this.textRenderer.touchDownTimes[this.textRenderer.touchIndex];
                        // The frame only follows the finger after it has been held for more than
                        // 100 ms, so a quick tap does not nudge it.
                        if (100 < diffTime) {
                            // drag the frame by half of the finger movement
                            float moveX = (this.textRenderer.touchX[this.textRenderer.touchIndex]
                                    - this.textRenderer.touchStartX[this.textRenderer.touchIndex]) / 2;
                            float moveY = (this.textRenderer.touchY[this.textRenderer.touchIndex]
                                    - this.textRenderer.touchStartY[this.textRenderer.touchIndex]) / 2;
                            int slot = this.charLevel;
                            setFloatParam(slot, moveX + getTileX(slot));
                            float tileY = getTileY(slot);
                            float newY = moveY + tileY;
                            setSlotScale(slot, newY);
                            animateTile(slot);
                            addFrame(15, (int) (getTileX(this.charLevel)), (int) (getTileY(this.charLevel)), (int) (getTileScale(this.charLevel)), (int) (getTileAlpha(this.charLevel)), 240);
                            // A tap means the finger drifted under 16 px from where it first
                            // touched and has been down under 500 ms. dragStartX/Y hold the first
                            // contact, while touchStart is rebased every frame below.
                            boolean isTouch = Math.abs(this.dragStartX - this.textRenderer.touchStartX[this.textRenderer.touchIndex]) < 16
                                    && Math.abs(this.dragStartY - this.textRenderer.touchStartY[this.textRenderer.touchIndex]) < 16
                                    && (System.currentTimeMillis() - this.textRenderer.touchDownTimes[this.textRenderer.touchIndex]) < 500;
                            if (isTouch) {
                                this.buttons.buttonStates[12] = 11;
                            }
                            // Rebasing the start point to the current point makes the next frame's
                            // move incremental. Without it the frame would move by the whole
                            // distance from the first touch on every frame.
                            this.textRenderer.touchStartX[this.textRenderer.touchIndex] = this.textRenderer.touchX[this.textRenderer.touchIndex];
                            this.textRenderer.touchStartY[this.textRenderer.touchIndex] = this.textRenderer.touchY[this.textRenderer.touchIndex];
                        }
                    }
                }
                // bgIndex 1000 and 2000 are fixed codes for camera modes 1 and 3. Any other
                // non-negative value is a tile slot. It is reset to -1 so a choice is handled only
                // once.
                if (this.bgIndex >= 0) {
                    if (this.bgIndex == 1000) {
                        this.cameraMode = 1;
                    } else if (this.bgIndex == 2000) {
                        this.cameraMode = 3;
                    } else {
                        this.charLevel = this.bgIndex;
                        this.albumId = getSlotValue(this.charLevel);
                        this.flagB = true;
                        this.cameraMode = 2;
                    }
                    this.buttons.clear();
                    setModeCamera(this.cameraMode);
                    this.modeChanged = true;
                    this.bgIndex = -1;
                    result = true;
                    break;
                }
                // Anytime mode 1 opens a free frame at the action box. The album is the free album
                // 149 unless a HUD entry is selected. Modes 2 and 3 jump straight to those camera
                // modes, and the request is cleared to 0 so it is handled once.
                if (this.blinking && this.anytimeMode > 0) {
                    if (this.anytimeMode == 1) {
                        this.charLevel = -1;
                        setSingleShotFrameW(-1);
                        setSingleShotFrameH(-1);
                        int l = -1;
                        float x = (float) (this.actionBox.getX() + this.bowlOffsetX - 225);
                        float y = (float) (this.actionBox.getY() - 100);
                        setFloatParam(l, x);
                        setSlotScale(l, y);
                        this.albumId = 149;
                        int selected = this.hudPanel.getSelectedIndex();
                        if (selected >= 0) {
                            this.albumId = this.bubbleY[selected];
                        }
                        this.cameraMode = 2;
                    } else if (this.anytimeMode == 2) {
                        this.cameraMode = 1;
                    } else if (this.anytimeMode == 3) {
                        this.cameraMode = 3;
                    }
                    this.anytimeMode = 0;
                    this.flagB = true;
                    this.buttons.clear();
                    setModeCamera(this.cameraMode);
                    this.modeChanged = true;
                    result = true;
                    break;
                }
                boolean b1 = isTriggered(0xA);
                if (b1) {
                    clearPending();
                    setModeCamera(0);
                    this.modeChanged = true;
                } else {
                    b1 = isTriggered(0xB);
                    if (b1) {
                        clearPending();
                        setModeCamera(1);
                        this.modeChanged = true;
                    } else {
                        b1 = isTriggered(0xC);
                        if (b1) {
                            clearPending();
                            setModeCamera(0x3);
                            this.modeChanged = true;
                        } else {
                            // Codes 230 and 360 start the screen save (200) and the wide save
                            // (300). 240 either opens a framed shot in mode 0 or, outside a drag,
                            // starts the album save at 400.
                            switch (this.panelY) {
                                case 240:
                                    int cameraMode = this.cameraMode;
                                    if (cameraMode == 0) {
                                        clearPending();
                                        this.charLevel = this.buttons.getTag(0);
                                        // A negative tag on button 0 means no tile was chosen.
                                        // Button 1's tag then picks the bubble, and bubbleY
                                        // supplies its album.
                                        if (this.charLevel < 0) {
                                            int i = this.buttons.getTag(1);
                                            setSingleShotFrameW(-1);
                                            setSingleShotFrameH(-1);
                                            int bubble = toScreenX(this.bubbleBoxes4[i].getX());
                                            int x = bubble + this.bowlOffsetX - 150;
                                            int y = toScreenY(this.bubbleBoxes4[i].getY()) - 100 - 40;
                                            int l = -1;
                                            float x1 = x;
                                            setFloatParam(l, x1);
                                            float y1 = y;
                                            setSlotScale(l, y1);
                                            this.albumId = this.bubbleY[i];
                                            this.cameraMode = 2;
                                        } else {
                                            this.albumId = getSlotValue(this.charLevel);
                                            this.cameraMode = 2;
                                        }
                                        this.buttons.clear();
                                        setModeCamera(this.cameraMode);
                                        this.modeChanged = true;
                                    } else if (!this.flagB) {
                                        playVoice(0xC);
                                        this.state = 400;
                                    }
                                    break;
                                case 230:
                                    playVoice(0xC);
                                    this.state = 200;
                                    break;
                                case 360:
                                    playVoice(0xC);
                                    this.state = 300;
                                    break;
                                default:
                                    break;
                            }
                            boolean stageStart = isStageStart();
                            if (stageStart) {
                                // Counts are refreshed only when no frame drag is in progress.
                                if (!this.dirty2) {
                                    refreshCounts();
                                }
                            }
                        }
                    }
                }
                result = false;
                break;
            }
            case 200:
                this.buttons.clear();
                // isSaved is true only while refreshAllFlags runs here.
                this.isSaved = true;
                this.dirtyFlag = true;
                refreshAllFlags();
                this.isSaved = false;
                this.canvas.capture(this, 0);
                this.state++;
                result = false;
                break;
            case 201:
                this.dirtyFlag = true;
                // Preset as the failure text; it is shown if saveScreen ends with a positive
                // result.
                textRenderer.saveMessage = "照片保存失败";
                textRenderer.saveScreen(activity, this, null);
                this.state++;
                result = false;
                break;
            case 202: {
                int saveResult = this.textRenderer.saveResult;
                // A negative saveResult means the save is still running, so the state stays put. 0
                // is success, and a positive value shows saveMessage.
                if (saveResult < 0) {
                    result = false;
                    break;
                } else if (saveResult == 0) {
                    setSystemMessage("已经保存的%r照片、可以在画廊%r中查看");
                    playCue13();
                } else {
                    setSystemMessage(this.textRenderer.saveMessage);
                }
                updateMessageWindow();
                this.state++;
                result = false;
                break;
            }
            case 203:
                // Waits for the message to close before returning to the camera.
                if (this.busy) {
                    result = false;
                    break;
                } else {
                    this.state = 100;
                    result = false;
                    break;
                }
            case 300:
                this.dirtyFlag = true;
                this.counterA = 0;
                refreshAllFlags();
                this.buttons.clear();
                this.isSaved = true;
                // The wide save works with bowlOffsetX at 0, and the previous value is kept in
                // savedOffsetX.
                this.savedOffsetX = this.bowlOffsetX;
                this.bowlOffsetX = 0;
                this.state++;
                result = false;
                break;
            // Steps 301-306 alternate feedPet and scrollByDelta three times, and each returns this
            // call's result.
            case 301:
                result = feedPet();
                break;
            case 302:
                result = scrollByDelta();
                break;
            case 303:
                result = feedPet();
                break;
            case 304:
                result = scrollByDelta();
                break;
            case 305:
                result = feedPet();
                break;
            case 306:
                result = scrollByDelta();
                break;
            case 307: {
                dirtyFlag = true;
                textRenderer.saveMessage = "照片保存失败";
                ImageManager renderer = textRenderer;
                GActivity owner = activity;
                GlGraphics graphics = this.canvas;
                int[] offsets = this.counters2;

                // size of the whole scrolled scene
                float totalWidth = graphics.virtualWidth - 640 + 640 + 770 + 10;
                float totalHeight = graphics.virtualHeight;
                // The scene size is in virtual units and is multiplied by scale to get bitmap
                // pixels.
                Bitmap bitmap = Bitmap.createBitmap((int) (totalWidth * graphics.scale), (int) (graphics.scale * totalHeight), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // offsets supplies one x position per layer, so layerBitmaps must be at least as
                // long as counters2. Null layers are skipped.
                for (int i = 0; i < offsets.length; i++) {
                    // Only layers with a bitmap are drawn.
                    if (layerBitmaps[i] != null) {
                        canvas.drawBitmap(layerBitmaps[i], offsets[i], 0, null);
                    }
                }
                renderer.saveResult = renderer.saveBitmap(owner, bitmap, null);

                // The bitmap is recycled right after saving; only saveResult is kept.
                BitmapRecycler.recycle(bitmap);
                int saveResult = renderer.saveResult;
                this.state++;
                result = false;
                break;
            }
            case 308: {
                this.dirtyFlag = true;
                int saveResult = this.textRenderer.saveResult;
                if (saveResult < 0) {
                    result = false;
                    break;
                } else if (saveResult == 0) {
                    setSystemMessage("已经保存的%r照片、可以在画廊%r中查看");
                    playCue13();
                } else {
                    setSystemMessage(this.textRenderer.saveMessage);
                }
                this.isSaved = false;
                this.state++;
                result = false;
                break;
            }
            case 309:
                this.dirtyFlag = true;
                updateMessageWindow();
                this.state++;
                result = false;
                break;
            case 310:
                if (this.busy) {
                    result = false;
                    break;
                } else {
                    this.state = 100;
                    result = false;
                    break;
                }
            case 400: {
                this.isSaved = true;
                refreshAllFlags();
                this.buttons.clear();
                this.charExp = 0;
                // Shifts the shot so the 300-wide frame lies inside the view. With tileX 100 and
                // offsetX -150 the left edge sits at -50, so charExp becomes 50.
                if (getTileX(this.charLevel) + (float) this.canvas.offsetX < 0) {
                    this.charExp = -((int) getTileX(this.charLevel) + this.canvas.offsetX);
                } else {
                    // Past the right edge the shift is negative. With offsetX 0 and tileX 500 it
                    // is -(800 - 640) = -160.
                    if ((this.canvas.viewWidth + this.canvas.offsetX) < getTileX(this.charLevel)
                            + 300) {
                        this.charExp = -((int) getTileX(this.charLevel)
                                + 300 - (this.canvas.offsetX + 640));
                    }
                }
                dirtyFlag = true;
                this.isSaved = false;
                {
                    GlGraphics graphics = this.canvas;
                    int x = (int) getTileX(this.charLevel) + this.canvas.offsetX
                            + this.charExp;
                    int y = (int) getTileY(this.charLevel) + this.canvas.offsetY;
                    int w = (int) getTileScale(this.charLevel);
                    int h = (int) getTileAlpha(this.charLevel);
                    captureState = 0;
                    // convert the frame to screen pixels with the origin at the bottom
                    x = (int) ((float) x * graphics.screenWidth / graphics.virtualWidth);
                    y = (int) ((float) y * graphics.screenHeight / graphics.virtualHeight);
                    w = (int) ((float) w * graphics.screenWidth / graphics.virtualWidth);
                    h = (int) ((float) h * graphics.screenHeight / graphics.virtualHeight);
                    // Flips y so the origin is at the bottom edge. For example, y 100 and h 50 on
                    // a 480-pixel screen give 480 - 150 = 330.
                    y = graphics.screenHeight - (y + h);
                    captureRequested = true;
                    captureX = x;
                    captureY = y;
                    captureWidth = w;
                    captureHeight = h;
                }
                this.state++;
                result = false;
                break;
            }
            case 401: {
                dirtyFlag = true;
                cardImage = this.textRenderer.captureImage(this);
                this.hideMessage();
                // 149 is the free album and is not an index into albumNames.
                String question = (albumId == 149 ? "自由相册" : albumNames[albumId] + "的相册")
                        + "%r要保存吗？";
                this.setYesNo(question);
                this.setSpriteStyle(13, 41, 540);
                this.setButtonCenterX(13);
                if (this.buttons != null) {
                    int dialogBottom = getStageBottom(58);
                    setButtonY(13, dialogBottom + 10);
                }
                this.charExp = 0;
                this.state++;
                result = false;
                break;
            }
            case 402: {
                // While the yes/no prompt is up, only the album button code is checked.
                if (!this.actionBusy) {
                    if (this.isSelectionValid()) {
                        clearPending();
                        int albumId = this.albumId;
                        int slot = this.findFreeSlot(albumId);
                        // A free slot is used only while it is below getPriceLevel for the album.
                        // Otherwise the album counts as full (-1).
                        if (slot >= 0 && getPriceLevel(albumId) > slot) {
                            slot = tryPlacePet(albumId, slot);
                        } else {
                            slot = -1;
                        }
                        this.focusedPicture = slot;
                        if (slot == -1) {
                            this.setSystemMessage("相册已满%r请选择要%r替换的相册");
                            // 0x258 is 600: with the album full, the player picks a picture to
                            // replace.
                            this.state = 0x258;
                        } else if (slot == -2) {
                            this.cameraMode = 0;
                            this.setSystemMessage("照片保存失败");
                            // 0x1A4 is 420, which shows the failure message and returns to 100.
                            this.state = 0x1A4;
                        } else {
                            this.saveAlbumData();
                            this.playCue13();
                            this.cameraMode = 0;
                            this.setSystemMessage("保存在相册里了");
                            this.buttons.setGroup(3);
                            this.setSpriteStyle(14, 178, 310);
                            this.setButtonCenterX(14);
                            this.setButtonY(14, this.getSystemMessageY() + this.getSystemMessageH() + 20);
                            this.canJump = true;
                            this.releaseFwBitmap();
                            this.state++;
                        }
                    } else {
                        this.playCue1();
                        // 423 opens the pet result menu instead of saving.
                        this.state = 423;
                    }
                } else {
                    int panelY = this.panelY;
                    switch (panelY) {
                        // Code 540 during the prompt opens the album list at 500.
                        case 540:
                            this.clearPending();
                            this.resetSummary();
                            this.state = 500;
                            break;
                        default:
                            break;
                    }
                }
                result = false;
                break;
            }
            case 403: {
                int panelY = this.panelY;
                switch (panelY) {
                    case 310:
                        // Code 310 makes the new picture the album cover before the message
                        // closes.
                        this.setAlbumCover(this.albumId, this.focusedPicture);
                        break;
                    default:
                        break;
                }
                if (this.busy) {
                    result = false;
                    break;
                } else {
                    this.clearTrigger0();
                    // 0x64 is 100, back to the camera.
                    this.state = 0x64;
                    result = false;
                    break;
                }
            }
            case 420:
                updateMessageWindow();
                this.state++;
                result = true;
                break;
            case 421:
                if (this.busy) {
                    result = false;
                    break;
                }
                this.state = 100;
                result = false;
                break;
            case 423:
                result = openPetResultMenu();
                break;
            case 500:
                this.buttons.clear();
                this.setCloseButton(1);
                this.releasePanel(6);
                this.state++;
                result = true;
                break;
            case 501: {
                boolean isFinished = this.isFinished();
                if (isFinished) {
                    this.playCue1();
                    // Closing the list moves to 502, the pet result menu.
                    this.state++;
                } else {
                    ScrollPanel albumUi = getSelectList();
                    if (albumUi != null) {
                        albumUi.update(this.textRenderer);
                        int kind = albumUi.getTouchedRow(this.textRenderer);
                        if (kind >= 0) {
                            this.albumId = albumUi.getItemId(kind);
                            if (this.albumId < 0) {
                                // no album chosen: use the free album
                                this.albumId = 149;
                            }
                            this.state = 402;
                            this.adWaitCount = 0;
                        }
                    }
                }
                result = false;
                break;
            }
            case 502:
                result = openPetResultMenu();
                break;
            case 600:
                // Cleared before waiting, so an early failure in 604 still reads as -1.
                focusedPicture = -1;
                if (busy) {
                    result = false;
                    break;
                } else {
                    updatePictureFlags(this.albumId);
                    // Opens the album at its first page with no picture marked.
                    this.columnOffset = 0;
                    this.bowlIndex = -1;
                    this.releasePanel(5);
                    this.state++;
                    result = true;
                    break;
                }
            case 601:
                result = showPetMenu();
                break;
            case 602: {
                if (isFinished()) {
                    playCue1();
                    this.state = 610;
                } else {
                    int previousPage = this.columnOffset;
                    ScrollPanel albumList = getPanel(5, this.albumId);
                    albumList.update(this.textRenderer, true);
                    // Converts the list's vertical scroll into a horizontal slide. On a 960x640
                    // view, scrollY 48 gives 48 * 960 / 640 = 72.
                    this.equipBonus = albumList.scrollY * (this.canvas.virtualWidth) / this.canvas.virtualHeight;
                    this.columnOffset = albumList.page;
                    // When the page changes, the scroll restarts at zero and the picture flags are
                    // rebuilt for the new page.
                    if (this.columnOffset != previousPage) {
                        this.bowlIndex = -1;
                        playCue8();
                        albumList.resetScroll();
                        this.equipBonus = 0;
                        updatePictureFlags(this.albumId);
                    }
                    // A tap on code 350 counts only once the list has stopped scrolling.
                    if (!hasOffset(albumList) && this.panelY == 350) {
                        this.clearPending();
                        // Turns the tapped frame into an album index. Tag 2 on page 3 gives 2 + 3
                        // * 6 = 20.
                        this.deleteSlot = this.buttons.getTag(0) + this.columnOffset * 6;
                        this.state++;
                    }
                }
                result = false;
                break;
            }
            case 603:
                this.hideMessage();
                this.setYesNo("要删除照片吗？");
                this.state++;
                result = true;
                break;
            case 604: {
                if (!this.actionBusy) {
                    if (this.isSelectionValid()) {
                        this.clearPending();
                        // The chosen slot is overwritten. A non-negative result is the placed
                        // index and marks success for step 605.
                        int placed = this.tryPlacePet(this.albumId, this.deleteSlot);
                        if (placed >= 0) {
                            this.focusedPicture = placed;
                            this.reapplyPendingEntries();
                        }
                        this.state++;
                    } else {
                        this.playCue1();
                        this.state = 601;
                    }
                }
                result = false;
                break;
            }
            case 605:
                // focusedPicture stays -1 on failure, which was set on entry to 600.
                if (this.focusedPicture < 0) {
                    this.setSystemMessage("照片保存失败");
                } else {
                    this.setSystemMessage("保存在相册里了");
                    this.playCue13();
                }
                this.state++;
                result = true;
                break;
            case 606:
                if (this.busy) {
                    result = false;
                    break;
                }
                this.state = 610;
                result = true;
                break;
            case 610:
                updateMessageWindow();
                reapplyPendingEntries();
                // Returns to state 0, which resets the camera to mode 0.
                this.state = 0;
                result = true;
                break;
            default:
                break;
        }
        if (!this.dirtyFlag) {
            updateFrame();
        }
        return result;
    }

    private void refreshView() {
        updateMessageWindow();
        releaseFwBitmap();
    }

    private void drawPhotoSlot(int drawSlot) {
        // This placeholder shows when slot 0 is not owned, or when the first page has no picture
        // at 0.
        if (!isOwned(drawSlot, 0) || (hasGoodsAt(drawSlot, 0) == null && this.columnOffset == 0)) {
            int frame = this.getStageX(0x14);
            int y = this.getStageY(0x14);
            int offset = this.getPageIndex(0x14);
            int margin = this.getStageTop(0x14);
            int width = this.getBitmapHeight(9);
            int height = this.getBitmapWidth(9);
            int left = clampValue(width, offset, offset + frame);
            int top = clampValue(height, margin, margin + y);
            int cx = left + width / 2;
            int cy = top;
            GlGraphics gfx = this.canvas;
            Bitmap2 frameImg = this.loadSystemImage(9);
            gfx.drawImage(frameImg, left, top, 0);
            int iconX = left + width / 2;
            int iconY = top + 100;
            canvas.setScale(this.dimLevel);
            GlGraphics g1 = this.canvas;
            Bitmap2 b1 = this.loadFileBitmap(drawSlot);
            g1.drawImage(b1, iconX, iconY, 3);
            canvas.resetScale();
            this.playCue24();
            canvas.setColor(0, 0, 0, 128);
            GlGraphics g = canvas;
            int centerX = iconX;
            int centerY = iconY + 50;
            g.drawString("No picture", (float) centerX, (float) centerY, 3);
            canvas.setAlpha(255);
            GlGraphics g2 = this.canvas;
            Bitmap2 b2 = this.loadSystemImage(this.animTimes[0]);
            g2.drawImage(b2, cx - 6, cy - 30, 0);
            return;
        }
        int width = this.getBitmapHeight(9);
        int height = this.getBitmapWidth(9);
        // one row above and below the visible page, six pictures per row
        for (int i = -6; i < 12; i++) {
            // Only a non-negative index is drawn, so slots outside the album are skipped.
            int index = BitmapRecycler.indexInRange(this.columnOffset * 6 + i, this.albumPageCount * 6);
            if (index >= 0) {
                Bitmap2 picture = !this.isOwned(drawSlot, index) ? null : this.hasGoodsAt(drawSlot, index);
                if (picture != null) {
                    // i runs -6..11, which is the previous, current and next page of six. row0 is
                    // -1, 0 or 1, and each neighbour page sits one virtual width to the side. For
                    // example, i = 7 gives col 1 and row0 1.
                    int col = (i + 6) % 6;
                    int row0 = (i + 6) / 6 - 1;
                    int margin = col + 0x14;
                    int frame = this.getStageX(margin);
                    int y = this.getStageY(margin);
                    int offset = this.getPageIndex(margin);
                    // equipBonus is the current scroll, so all three pages slide together while
                    // dragging.
                    int stepY = row0 * this.canvas.virtualWidth + offset - this.equipBonus;
                    int x0 = this.getStageTop(margin);
                    int left = clampValue(width, stepY, stepY + frame);
                    int top = clampValue(height, x0, x0 + y);
                    int cx = left + width / 2;
                    int cy = top + height / 2;
                    // The album cover gets a different frame image from the other pictures.
                    if (index == getAlbumCover(drawSlot)) {
                        GlGraphics g = this.canvas;
                        Bitmap2 coverFrame = this.loadSystemImage(10);
                        g.drawImage(coverFrame, left, top, 0);
                    } else {
                        GlGraphics gfx = this.canvas;
                        Bitmap2 frameImage = this.loadSystemImage(9);
                        gfx.drawImage(frameImage, left, top, 0);
                    }
                    // slotSizes[2] and [3] give a 246x164 picture, inset 15 px below the frame
                    // top.
                    int pictureWidth = slotSizes[2];
                    int pictureHeight = slotSizes[3];
                    int pictureLeft = clampValue(pictureWidth, left, left + width);
                    this.drawImageScaled(picture, pictureLeft, top + 15, pictureWidth, pictureHeight, 0);
                    GlGraphics g2 = this.canvas;
                    // Tape images cycle with the picture index, repeating every six.
                    Bitmap2 tapeImage = this.loadSystemImage(this.animTimes[index % 6]);
                    g2.drawImage(tapeImage, cx - 6, top - 30, 0);
                    if (index == this.focusedPicture) {
                        ("draw album selectingPictureId:" + this.focusedPicture).toString();
                        GlGraphics gfx1 = this.canvas;
                        Bitmap2 b2 = this.loadSystemImage(186);
                        gfx1.drawImage(b2, cx, cy, 3);
                        // The highlight over the focused picture blinks, and alpha is restored to
                        // 255 afterwards.
                        canvas.setAlpha(ImageManager.blinkLevel(this.frameCount2, 16) * 16);
                        GlGraphics g1 = this.canvas;
                        Bitmap2 b3 = this.loadSystemImage(187);
                        g1.drawImage(b3, cx, cy, 3);
                        canvas.setAlpha(255);
                    }
                }
            }
        }
        // Page numbers shown to the player start at 1.
        drawPageNumber(this.columnOffset + 1, this.albumPageCount);
    }

    /**
     * Frame buttons 10, 11 and 12 sit 130, 250 and 370 px from the view's left edge and 10 px from
     * its top, and are drawn only when not blinking. Button 12 appears only when slot 50 is
     * unlocked.
     */
    private void drawFrameButtons() {
        if (!this.blinking) {
            int height = this.getBitmapHeight(0xAF);
            int width = this.getBitmapWidth(0xAF);
            int offsetX = -this.canvas.offsetX + 10 + 120;
            int y2 = -this.canvas.offsetY + 10;
            addFrame(10, offsetX, y2, height, width, 210);

            int height1 = this.getBitmapHeight(0xB0);
            int width1 = this.getBitmapWidth(0xB0);
            addFrame(11, -this.canvas.offsetX + 10 + 240, y2, height1, width1, 220);

            if (isSlotUnlocked(50)) {
                int height2 = this.getBitmapHeight(0xB1);
                int width2 = this.getBitmapWidth(0xB1);
                addFrame(12, -this.canvas.offsetX + 10 + 360, y2, height2, width2, 370);
            }
        }
    }
}
