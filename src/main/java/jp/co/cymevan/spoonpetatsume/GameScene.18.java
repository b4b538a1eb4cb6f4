package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.framework.core.Animation;
import jp.co.cymevan.framework.core.GameImage;
import jp.co.cymevan.framework.core.Graphics;
import jp.co.cymevan.framework.core.Scene;
import jp.co.cymevan.framework.core.Sprite;
import jp.co.cymevan.framework.core.TextRenderer;

/**
 * Single scene whose updateEffects draws one frame: a background chosen by sceneId, then overlays
 * stacked over it in a fixed order, so later overlays always cover earlier ones.
 */
public final class GameScene extends Scene {
    public Graphics canvas;
    public TextRenderer textRenderer;
    public BattleScreen battleScreen;
    public ButtonManager buttons;
    public SoundPlayer soundPlayer;
    public int frameCount2;
    public int cursor;
    int cursorIndex;
    int dialogChoice;
    int bgIndex;
    public Scroller scroller;
    int bowlOffsetX;
    int bowlOffsetY;
    boolean needsReload;
    public int scrollOffset;
    public int panelY;
    int takaraIndex;
    int fadeTimer;
    float fadeAlpha;
    int selectedIndex2;
    int animTimer;
    boolean animating;
    private boolean confirmed;
    private boolean cancelled;
    private int cardSlot;
    private int maxTicks;
    private int baseSpeed;
    private int bonusScore;
    int focusedPicture;
    public int sceneId;
    public int state;
    public int cameraX;
    private int itemIndex;
    private int hudOffsetY;
    private int albumId;
    private int[][] activeSprites;
    private int cameraMode;
    private int charLevel;
    private GameImage cardImage;
    private int deleteSlot;
    private String message;
    private boolean dirtyFlag;
    private int delayFrames;
    /**
     * Indexed by dialogChoice when the dialog is open, so any choice must stay below 250.
     */
    public byte[] flagBytes = new byte[250];
    /**
     * Indexed by cursorIndex and by toGroupIndex results in the dialog gauge, so those indices
     * must stay below 30.
     */
    public int[] slotOrder = new int[30];
    public short[] petIds;
    public String[] itemDescriptions;
    public String[] dialogTexts;
    public String[] animNames2;
    public int[] costs;
    public String[] pathNames;
    public String[] dialogTexts2;
    public boolean[] unlocked;
    public byte[] itemFlags;
    public byte[] flags;
    public String[][] descriptionTexts;
    public int[][] cellLayoutA;
    public int[][] eventLimits;
    public short[][] animFrames;
    public int[] slotCounts;
    public int[] cellX;
    public int[] bonusPct;
    public int[] baseReward;
    public int[] cellHeight;
    public int[] cellTypes;
    public boolean[] cellDone;
    public int[] cellCounts;
    final int maxSlots;
    int[] animeOffsets;
    String[] animeNames;
    String[] altNames;
    int[] animeSetIds;
    public int[] iconIds;
    public Sprite[] sprites;
    UiBox cardAnimation;
    private int activeSlot;
    private final String[] iconNames;
    private final int[] atkBase;
    private final int[] defBase;
    private final String[] cupImageNames;
    int[][] bitmaps;
    private final int[] fixedOffsets;
    private boolean dialogOpen;
    private boolean forceRedraw;
    private int[] bubbleY;
    private UiBox actionBox;
    public String[] albumNames;
    private String[] fallbackNames;
    int[] bgmSlider;
    int[] cursorY2;
    int[] animSlider;
    public int[] counters;
    private boolean busy;
    private boolean actionBusy;
    public GActivity activity;

    /**
     * Draws one frame between beginDraw and endDraw. The sceneId switch draws the base screen, and
     * each later block adds an overlay over it. soundPlayer modes set during the frame are put
     * back to 0 at the end.
     */
    @Override
    public final void updateEffects() {
        canvas.beginDraw();
        canvas.resetState();
        switch (sceneId) {
            case 0:
                canvas.setColor(0, 0, 0, 255);
                canvas.fillScreen();
                break;
            case 100: {
                canvas.setColor(255, 255, 255, 255);
                canvas.fillScreen();
                GameImage image1 = loadImage("hplogo", -1);
                GameImage image3 = loadImage("segatoyslogo", -1);
                int height = canvas.viewHeight / 3;
                // Measured from -offsetY, so the logos follow the visible view rather than the
                // canvas top. They sit at one third and two thirds of the view height.
                int canvasTop = -canvas.offsetY + height;
                canvas.drawImage(image1, 320.0F, canvasTop, 3);
                canvas.drawImage(image3, 320.0F, canvasTop + height, 3);
                break;
            }
            case 200: {
                canvas.setColor(255, 255, 255, 255);
                tileBackgroundFill(281);
                drawBackground(loadSystemImage(50));
                int logoX = canvas.width / 2;
                int logoY = -canvas.offsetY + canvas.viewHeight / 3;
                GameImage logoImage = loadSystemImage(282);
                canvas.drawImage(logoImage, logoX, logoY, 3);
                int gridX = canvas.width / 2;
                int gridY = canvas.height / 2;
                GameImage gridImage = loadSystemImage(109);
                canvas.drawImage(gridImage, gridX, gridY, 3);
                // 绘制碗
                int screenOffset = canvas.offsetY;
                int screenViewHeight = canvas.viewHeight;
                int centerX = canvas.width / 2;
                int centerY = canvas.height / 2;
                // Moves the bowl 200 below the centre, so it does not overlap the grid drawn at
                // the exact centre.
                centerY += 200;
                // Frame time taken from bowlOffsetX plus 10. Cup and header share it so their
                // animations stay in step.
                int offsetY = bowlOffsetX + 10;
                int drawMode = 0;

                Animation cupBitmap = loadGoodsImage("cup", cupImageNames[itemIndex]);
                cupBitmap.setPlayMode(drawMode);
                cupBitmap.setFrameTime(offsetY);
                cupBitmap.draw(canvas, centerX, centerY);

                // The header is placed at the cup's anchor offset for the same play mode, so it
                // stays attached to the cup whatever the cup's frame size.
                int imageOffsetX = getAnchorOffsetX(cupBitmap, drawMode);
                int imageOffsetY = getAnchorOffsetY(cupBitmap, drawMode);

                int currentX = centerX + imageOffsetX;
                int currentY = centerY + imageOffsetY;

                Animation headerBitmap = loadPetImage(0, "cup_2");
                headerBitmap.setPlayMode(drawMode);
                headerBitmap.setFrameTime(offsetY);
                headerBitmap.draw(canvas, currentX, currentY);

                soundPlayer.setMode(1);
                break;
            }
            case 300: {
                drawPets();
                // state / 100 selects the phase, e.g. 301 and 399 both give 3.
                switch (state / 100) {
                    case 3:
                        drawSpoon(canvas);
                        copyQueuedPets();
                        if (confirmed || cancelled) {
                            GameImage bowlImage = loadSystemImage(188);
                            // Subtracting the full width and height ends the image at the spoon
                            // bowl point, like the other anchor-0 draws here that pass a left/top
                            // position.
                            int bowlX = getSpoonBowlX() - bowlImage.width;
                            int bowlY = getSpoonBowlY() - bowlImage.height;
                            canvas.drawImage(bowlImage, bowlX, bowlY, 0);
                        }
                        drawCards();

                        break;
                    default:
                        drawHud();
                        soundPlayer.setMode(2);
                        if (forceRedraw) {
                            if (isPetAvailable(takaraIndex)) {
                                // While the pet is available, fadeTimer is used directly as the x
                                // position.
                                int animX = fadeTimer;
                                drawAnimated(getTakaraNekoAnime(), canvas, animX, 640);
                            } else {
                                if (0.0F < fadeAlpha) {
                                    int animX = canvas.width / 2 - 16;

                                    // Tint is applied only around this draw and reset right after,
                                    // so the HUD and board below are drawn untinted.
                                    canvas.setTint(fadeAlpha, fadeAlpha, fadeAlpha);
                                    drawAnimated(getTakaraNekoAnime(), canvas, animX, 640);
                                    canvas.resetTint();

                                }
                            }
                            if (isSelectionValidAt(2) == false) {
                                int boardW = getBitmapHeight(62);
                                int boardH = getBitmapWidth(62);
                                int boardX = canvas.centerLeft(boardW);

                                GameImage image2 = loadSystemImage(62);
                                canvas.drawImage(image2, boardX, 200.0F, 0);
                                int itemX = boardW / 2 + boardX;
                                // The item goes in the board's centre, pushed 30 lower to leave
                                // the name line at y 255 above it.
                                int itemY = boardH / 2 + 200 + 30;

                                GameImage image3 = getImageAt(selectedIndex2);
                                canvas.drawImage(image3, itemX, itemY, 3);
                                canvas.resetColor();
                                playCue24();
                                int nameX = boardW / 2 + boardX;
                                canvas.drawString(animeNames[selectedIndex2], nameX, 255.0F, 3);
                                int effectX = boardW / 2 + boardX + 25;
                                int effectY = boardH / 2 + 200;
                                loadEffect("ef_takara_get").draw(canvas, effectX, effectY);

                                int messageX = getXOf(getBitmapHeight(297));
                                GameImage image6 = loadSystemImage(297);
                                canvas.drawImage(image6, messageX, 680.0F, 0);

                                textRenderer.drawText(canvas, albumNames[takaraIndex] + "从%r处得到了【宝贝】", messageX + 55, 716);

                            }
                        }
                        break;
                }
                break;
            }
            case 400:
                switch (delayFrames) {
                    case 0:
                        drawList();
                        buttons.drawLayer(0);
                        break;
                    case 1:
                        drawDetail();
                        break;
                    case 2:
                        drawEditPhase();
                        buttons.drawLayer(0);
                        break;
                }
                break;
            case 500:
                switch (delayFrames) {
                    case 2:
                        drawEditPhase();
                        buttons.drawAll();
                        break;
                    default: {
                        tileBackgroundOffset(8);
                        GameImage image2 = loadSystemImage(7);
                        int shelfY = -canvas.offsetY + 3;
                        drawShelf(image2, shelfY);
                        drawHeaderAt(getPanel(6, 0));
                        break;
                    }
                }
                break;

            case 600:
                drawGridPanel();

                break;
            case 700:
                tileBackgroundOffset(90);
                switch (delayFrames) {
                    case 1:
                        drawShopItems();
                        break;
                    default:
                        drawItemList2();
                        break;
                }
                if (activity.waitingResult) {
                    // Scale is 1 + pulse/100, e.g. a pulse of 10 draws at 1.1. It is put back to
                    // 1.0 straight after, so later draws are not scaled.
                    int pulse = TextRenderer.serpentineIndex(frameCount2, 20);
                    canvas.scale = 1.0F + pulse / 100.0F;
                    GameImage image5 = loadSystemImage(293);
                    canvas.drawImage(image5, 320.0F, 480.0F, 19);
                    canvas.scale = 1.0F;
                }
                drawHud();
                buttons.drawLayer(0);
                break;
            case 800:
                drawItemList();
                break;
            case 900:

                applyTileRules();
                break;
            case 1000:
                drawPets();
                drawSpoon(canvas);
                copyQueuedPets();
                // While dirtyFlag is set, only pets and spoon are drawn and every state overlay is
                // skipped.
                if (dirtyFlag) {
                } else {
                    switch (state / 100) {
                        case 1: {
                            switch (cameraMode) {
                                case 0:
                                    drawPetIcons(-scrollOffset);
                                    drawSpoonSprites();
                                    break;
                                case 1:
                                case 3:
                                    // Blue fill whose alpha is serpentineIndex plus 16, so it
                                    // never goes fully transparent.
                                    canvas.setColor(0, 0, 255, TextRenderer.serpentineIndex(frameCount2, 16) + 16);
                                    canvas.fillScreen();
                                    canvas.setAlpha(255);
                                    GameImage fillImage = loadSystemImage(174);
                                    canvas.drawImage(fillImage, 320.0F, 480.0F, 3);
                                    break;
                                case 2: {
                                    int level = charLevel;
                                    canvas.setColor(0, 0, 255, TextRenderer.serpentineIndex(frameCount2, 16) + 16);
                                    float rectX = getTileX(level);
                                    float rectY = getTileY(level);
                                    float rectW = getTileScale(level);
                                    float rectH = getTileAlpha(level);
                                    canvas.fillRect(rectX, rectY, rectW, rectH);
                                    canvas.setColor(255, 255, 255, 255);
                                    float rectRight = rectX + rectW;
                                    float rectBottom = rectY + rectH;
                                    // Any exception from the outline is dropped, so the frame
                                    // image below is still drawn.
                                    try {
                                        canvas.drawLine(rectX, rectY, rectX, rectBottom);
                                        canvas.drawLine(rectX, rectBottom, rectRight, rectBottom);
                                        canvas.drawLine(rectRight, rectY, rectRight, rectBottom);
                                        canvas.drawLine(rectX, rectY, rectRight, rectY);
                                    } catch (Exception e) {
                                    }
                                    GameImage frameImage = loadSystemImage(174);
                                    // Centres the frame image on the filled tile rectangle.
                                    canvas.drawImage(frameImage, rectX + rectW / 2.0F, rectH / 2.0F + rectY, 3);
                                    break;
                                }
                                default:
                                    break;
                            }

                            // tint per camera mode: first, second and third button
                            float[][] tints = {{1.0F, 0.5F, 0.5F}, {0.5F, 1.0F, 0.5F}, {1.0F, 0.5F, 0.5F},
                                    {0.5F, 0.5F, 1.0F}};
                            // cameraMode indexes four tint rows. A value above 3 throws here. Each
                            // button takes one column and the same value for all three channels.
                            canvas.setTint(tints[cameraMode][0], tints[cameraMode][0], tints[cameraMode][0]);
                            if (isButtonVisible(10)) {
                                drawButton(10, loadSystemImage(175));
                            }
                            canvas.setTint(tints[cameraMode][1], tints[cameraMode][1], tints[cameraMode][1]);
                            if (isButtonVisible(11)) {
                                drawButton(11, loadSystemImage(176));
                            }
                            // The third button is drawn only when flag 50 is set. The tint is then
                            // set back to white for all later draws.
                            if (isFlagSet(50)) {
                                canvas.setTint(tints[cameraMode][2], tints[cameraMode][2], tints[cameraMode][2]);
                                if (isButtonVisible(12)) {
                                    drawButton(12, loadSystemImage(177));
                                }
                            }
                            canvas.setTint(1.0F, 1.0F, 1.0F);
                            break;
                        }
                        case 4:
                            if (actionBusy) {
                                drawSummary();
                                drawCardImage(cardImage);
                            } else {
                                if (busy) {
                                    // A pet picture is drawn only when albumId and focusedPicture
                                    // are both non-negative. Otherwise nothing is drawn in this
                                    // branch.
                                    if (albumId < 0) {
                                    } else if (focusedPicture < 0) {
                                    } else {
                                        drawPetAt(findSpriteImage(albumId, focusedPicture));
                                    }
                                }
                            }
                            break;
                        case 5:
                            drawHeaderAt(getPanel(6, 0));
                            break;
                        case 6:
                            if (busy) {
                                if (albumId < 0) {
                                } else if (focusedPicture < 0) {
                                } else {
                                    drawPetAt(findSpriteImage(albumId, focusedPicture));
                                }
                            } else {
                                drawCenteredImage(64);
                                drawPhotoSlot(albumId);
                                if (actionBusy) {
                                    drawSummary();
                                    drawPetAt(findSpriteImage(albumId, deleteSlot));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1100: {
                tileBackgroundOffset(171);
                int shelfY = -canvas.offsetY + 15;
                GameImage image3 = loadSystemImage(167);
                drawShelf(image3, shelfY);
                fillArray(getPanel(0, 0));
                drawHud();
                break;
            }
            case 1200: {
                tileBackgroundOffset(80);
                int gridX = getXOf(getBitmapHeight(79));
                int gridY = -canvas.offsetY + 3;
                GameImage image4 = loadSystemImage(79);
                canvas.drawImage(image4, gridX, gridY, 0);
                drawListPanel();
            }
            break;
            case 1400: {
                tileBackgroundOffset(162);
                int menuY = -canvas.offsetY + 3;
                if (isFlagSet(50) && isFlagSet(21)) {
                    GameImage menuCross = loadSystemImage(160);
                    drawShelf(menuCross, menuY);
                } else {
                    GameImage menuNoCross = loadSystemImage(280);
                    drawShelf(menuNoCross, menuY);
                }
                drawMenuPanel(getPanel(0, 0));
                drawHud();
                break;
            }
            case 1500: {
                int scratchX = 0;
                // Here state is matched exactly, not divided by 100, so e.g. 504 to 509 and 516 to
                // 519 draw nothing.
                switch (state) {
                    case 0:
                    case 100:
                    case 101:
                    case 300:
                    case 301:
                    case 302:
                    case 1000:
                    case 1001:
                        drawTradeMain();
                        break;
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                        drawTradeStage();
                        break;
                    case 510:
                    case 511:
                        drawTradeResult();
                        break;
                    case 514:
                    case 515: {
                        drawTradeStage();
                        scratchX = canvas.width / 2;
                        int boxTop = actionBox.getY();
                        // The image sits below the action box top by half the spoon image height.
                        int spoonHalf = getHeightOf(getSpoonImage()) / 2;
                        GameImage image6 = loadSystemImage(114);
                        canvas.drawImage(image6, scratchX, boxTop + spoonHalf, 3);
                        if (isTradeHudVisible()) {
                            drawHud();
                        }
                        break;
                    }
                    case 512:
                    case 513: {
                        drawTradeStage();
                        scratchX = canvas.width / 2;
                        int boxY = actionBox.getY();
                        int boxH = getHeightOf(getSpoonImage()) / 2;
                        int sliderY = boxY + boxH;
                        GameImage image7 = loadSystemImage(114);
                        canvas.drawImage(image7, scratchX, sliderY, 3);
                        int imgH = getBitmapHeight(21);
                        int imgW = getBitmapWidth(21);
                        int boxX = getXOf(imgH);
                        int boxY2 = getYOf(imgW);
                        GameImage image8 = loadSystemImage(21);
                        canvas.drawImage(image8, boxX, boxY2, 0);
                        // The hit area is the drawn box, with imgH passed as width and imgW as
                        // height, the same pairing used for drawImage.
                        markHit(boxX, boxY2, imgH, imgW);
                        drawImages();
                        canvas.resetColor();
                        String text2 = albumNames[bubbleY[cardSlot]] + "有%r个汤匙";
                        // Centres the text between the box's left and right edges.
                        int text2X = centerBetween(textRenderer.measureText(canvas, text2), boxX, boxX + imgH);
                        textRenderer.drawText(canvas, text2, text2X, boxY2 + 30);
                        int uiImgX = boxX + imgH / 2;
                        int uiImgY = boxY2 + imgW / 2;
                        boolean hasEventLimit = false;
                        // Only maxTicks 2 selects image 113 and number background 1. Any other
                        // value gives 112 and 2.
                        if (maxTicks != 2) {
                            hasEventLimit = false;
                        } else {
                            hasEventLimit = true;
                        }
                        int uiImgId = hasEventLimit != false ? 113 : 112;
                        int uiW = getBitmapHeight(uiImgId);
                        int uiH = getBitmapWidth(uiImgId);
                        // The image is centred on the box centre by subtracting half its size.
                        int uiImgX2 = uiImgX - uiW / 2;
                        int uiImgY2 = uiImgY - uiH / 2;
                        GameImage image12 = loadSystemImage(uiImgId);
                        canvas.drawImage(image12, uiImgX2, uiImgY2, 0);
                        // Moves from the image's top-left to where the number goes, 136 right and
                        // 46 down.
                        uiImgX2 += 136;
                        uiImgY2 += 46;
                        int displayValue = baseSpeed;
                        int numBg = hasEventLimit != false ? 1 : 2;
                        drawFloatAt(displayValue, (float) uiImgX2, (float) uiImgY2, numBg);
                        // Places button 10 20 above the box bottom, e.g. a 300-high box at y 100
                        // with a 60-high button puts it at 320.
                        int menuY = boxY2 + imgW - getButtonHeight(10) - 20;
                        setButtonCenterX(10);
                        setSpriteY(10, menuY);
                        drawHud();
                        break;
                    }
                    case 520:
                    case 521: {
                        drawTradeStage();
                        scratchX = canvas.width / 2;
                        int boxTop = actionBox.getY() + (getHeightOf(getSpoonImage()) / 2);
                        GameImage resultImage = loadSystemImage(30);
                        canvas.drawImage(resultImage, scratchX, boxTop, 3);
                        break;
                    }
                    case 550:
                    case 551:
                    case 552:
                    case 555:
                    case 556:
                    case 557:
                        drawTradeResult();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1600: {
                tileBackgroundFill(53);
                drawBackground(loadSystemImage(50));
                GameImage stripImage = loadSystemImage(51);
                int stripY = canvas.getOriginY() + 2;
                drawTiled(stripImage, stripY, 8);
                loadSystemImage(49);
                int scrollX = getXOf(getBitmapHeight(49));
                GameImage frameImage = loadSystemImage(49);
                canvas.drawImage(frameImage, scrollX, 0.0F, 0);
                GameImage headerImage = loadSystemImage(52);
                drawShelf(headerImage, 3);
                refreshSlots();
                String iconName = iconNames[activeSlot];
                Animation sprite1 = loadPetImage(bonusScore, iconName);
                sprite1.setPlayMode(0);
                // atkBase and defBase give per-slot offsets, so activeSlot must index both arrays.
                int sX = canvas.width / 2 + atkBase[activeSlot];
                int sY = canvas.height / 2 + 160 + defBase[activeSlot];
                // The animation advances once every 4 frames, e.g. frame 100 gives time 25.
                int sW = frameCount2 / 4;
                sprite1.setFrameTime(sW);
                sprite1.draw(canvas, sX, sY);
                // The overlay is drawn only for an owned selection, and only if loadAnime returned
                // non-null.
                if (isOwned(selectedIndex2)) {
                    Animation sprite2 = loadAnime(selectedIndex2, iconName);
                    if (sprite2 != null) {
                        sprite2.setFrameTime(sW);
                        sprite2.draw(canvas, sX, sY);
                    }
                }
                if (hasSelection(selectedIndex2)) {
                    // A selection that is not owned shows question marks instead of its name. This
                    // break skips the "无" text below.
                    String str = isOwned(selectedIndex2) ? animeNames[selectedIndex2] : "？？？？";
                    setTitleFont();
                    canvas.resetColor();
                    int textX = canvas.width / 2;
                    canvas.drawString(str, textX, 120, 1);
                    break;
                }
                // Only -1 shows "无". Other values that fail hasSelection show no text.
                if (selectedIndex2 == -1) {
                    setTitleFont();
                    canvas.resetColor();
                    int textX = canvas.width / 2;
                    canvas.drawString("无", textX, 120, 1);
                }
                break;
            }
            case 1700: {
                canvas.setColor(255, 255, 255, 255);
                tileBackgroundFill(281);
                drawBackground(loadSystemImage(50));
                int logoX = canvas.width / 2;
                int logoY = -canvas.offsetY + canvas.viewHeight / 3;
                GameImage logoImage = loadSystemImage(282);
                canvas.drawImage(logoImage, logoX, logoY, 3);
                int windowY = canvas.height / 2;
                int messageWindowW = getMessageWindowW();
                getMessageWindowH();
                int windowX = canvas.centerLeft(messageWindowW);
                GameImage windowImage = loadSystemImage(297);
                canvas.drawImage(windowImage, windowX, windowY, 0);
                drawImages();
                canvas.setColor(0, 0, 0, 255);

                int x = windowX + 48;
                int y = windowY + 36;
                String str = "请给我一个";
                textRenderer.drawText(canvas, str, x, y);
                break;
            }
            default:
                break;
        }

        // Both conditions are needed, so a null activeSprites suppresses this overlay even when
        // isReady is true.
        if (isReady() && activeSprites != null) {
            buttons.drawLayer(0);
            if (!hasActiveRoute()) {
                soundPlayer.setMode(1);
            }
            drawSlot(-50);
            buttons.drawLayer(5);
            if (hasActiveRoute()) {
                soundPlayer.setMode(1);
                int cellBounds = getBitmapWidth(150);
                int contentX = getSubMenuWindowW();
                int contentY = getSubMenuWindowH();
                int contentWX = canvas.centerTop(cellBounds) - 50;

                // Centres a contentY-high window on a cell, with its top lifted by 50, e.g. cell
                // 200, content 100 and centerTop 300 give 250 + 100 - 50 = 300.
                int cellTopY = (cellBounds / 2) + contentWX - (contentY / 2);
                int groupsLeftX = canvas.width;
                int groupsLongestWidth = canvas.centerLeft(contentX);
                markHit(groupsLongestWidth, cellTopY, contentX, contentY);
                GameImage image7 = loadSystemImage(151);
                canvas.drawImage(image7, groupsLongestWidth, cellTopY, 0);
                buttons.drawLayer(6);
            }
        }
        if (hasPendingMenu()) {
            buttons.drawLayer(0);
            soundPlayer.setMode(1);
            drawSlot(70);
            buttons.drawLayer(5);
            // The panel is 60 narrower than image 150 and is centred horizontally at y 135, 140
            // high.
            int frameW = getBitmapHeight(150) - 60;
            int frameX = canvas.centerLeft(frameW);
            drawPanel(frameX, 135, frameW, 140);
            markHit(frameX, 135, frameW, 140);
            // The spoon image is drawn 80 right of centre and the button image 100 left of it,
            // both at y 205.
            int spoonX = canvas.width / 2 + 80;
            GameImage spoonImage = getSpoonImage();
            canvas.drawImage(spoonImage, spoonX, 205.0F, 3);
            int buttonX = canvas.width / 2 - 100;
            GameImage currentSpoonButtonImage = getCurrentSpoonButtonImage();
            canvas.drawImage(currentSpoonButtonImage, buttonX, 205.0F, 3);
        }
        if (isPaused() != false) {
            buttons.drawLayer(0);
            soundPlayer.setMode(1);

            int imageSlotId = 0;
            int menuW = getOptionWindowW();
            int panelX = getXOf(menuW);
            int menuY = 745;
            int panelY = getYOf(menuY);
            int sliderTopY = panelY + 30;

            drawBackgroundStrip(sliderTopY, menuY);
            // When actionBusy is set, no hit area is marked for the options panel.
            if (actionBusy != false) {
            } else {
                // The hit area extends 50 beyond the panel on each side.
                int hitW = menuW + 100;
                markHit(panelX - 50, sliderTopY, hitW, menuY);
            }
            fillArray(bgmSlider);
            int iconX = panelX + 40;
            int iconY = bgmSlider[1] + (bgmSlider[3] / 2);
            int currentBgmVol = getBgmVolume();
            // The icon dims to 0.6 opacity only when the volume is not positive. The matching
            // check below puts opacity back only in that case.
            if (currentBgmVol > 0) {
            } else {
                canvas.setOpacity(0.6F);
            }
            GameImage icon1 = loadSystemImage(195);
            canvas.drawImage(icon1, iconX, iconY, 2);
            int currentBgmVol2 = getBgmVolume();
            if (currentBgmVol2 > 0) {
            } else {
                canvas.resetOpacity();
            }
            fillArray(cursorY2);
            int seIconX = panelX + 40;
            int seIconY = cursorY2[1] + (cursorY2[3] / 2);
            if (getSeVolume() > 0) {
            } else {
                canvas.setOpacity(0.6F);
            }
            GameImage seIcon = loadSystemImage(199);
            canvas.drawImage(seIcon, seIconX, seIconY, 2);
            if (getSeVolume() > 0) {

            } else {
                canvas.resetOpacity();
            }
            int labelX = panelX + 40;
            int labelY = getCenterY(52) - 100;

            GameImage labelIcon = loadSystemImage(196);
            canvas.drawImage(labelIcon, labelX, labelY, 2);
            buttons.drawLayer(5);
            int anytimeType = getAnytimeCameraType();
            // Camera types 0 to 3 map to buttons 52 to 55. Any other type leaves the id at 0.
            switch (anytimeType) {
                case 0:
                    imageSlotId = 52;
                    break;
                case 1:
                    imageSlotId = 53;
                    break;
                case 2:
                    imageSlotId = 54;
                    break;
                case 3:
                    imageSlotId = 55;
                    break;
                default:
                    break;
            }

            drawButton(imageSlotId, loadSystemImage(96));
            iconY = animSlider[1] - 30;
            icon1 = loadSystemImage(194);
            canvas.drawImage(icon1, labelX, iconY, 2);
            drawItemRow(animSlider, loadSystemImage(13), loadSystemImage(14), loadSystemImage(193), 12, 0);
            int sliderEndIconY = animSlider[1] + (animSlider[3] / 2);
            GameImage endIcon1 = loadSystemImage(197);
            canvas.drawImage(endIcon1, panelX + 15, sliderEndIconY, 2);
            endIcon1 = loadSystemImage(198);
            canvas.drawImage(endIcon1, panelX + menuW - 20, sliderEndIconY, 6);
            // Button 50 and its label are drawn only when counters[16] is non-zero.
            boolean isTouchSupported = counters[16] != 0;
            if (isTouchSupported) {
                drawButton(50, loadSystemImage(192));
            }
            playCue28();
            canvas.setRgb(0, 0, 0);
            int taskX = getBoxIndex(50) + 20;
            int taskY = getCenterY(50);
            canvas.drawString("低画质模式", (float) taskX, (float) taskY, 2);
            playCue24();
            int notesX = canvas.width / 2;
            int notesY = getStageBottom(50) + 10;
            canvas.drawString("(不支持部分机种)", (float) notesX, (float) notesY, 1);
        }
        if (isAboutVisible()) {
            buttons.drawLayer(0);
            soundPlayer.setMode(1);

            canvas.setColor(255, 255, 255, 255);
            buttons.drawLayer(5);
            int aboutW = getOptionWindowW();
            int aboutX = getXOf(aboutW);
            int aboutY = getYOf(400);
            drawBackgroundStrip(aboutY, 400);
            markHit(aboutX, aboutY, aboutW, 400);
            int centerX = aboutX + (aboutW / 2);
            playCue28();
            canvas.resetColor();
            int logoId = 282;
            GameImage logoImage = loadSystemImage(logoId);
            int logoCenterX = canvas.width / 2;
            int logoCenterY = canvas.height / 2 - 70;
            // The logo is drawn at two thirds size, e.g. 300x90 becomes 200x60. Integer division
            // rounds down.
            int logoW = logoImage.width * 2 / 3;
            int logoH = logoImage.height * 2 / 3;
            canvas.drawImageScaled(logoImage, logoCenterX, logoCenterY, logoW, logoH, 3);
            String copyrightText = "©Sample Co./Demo Works";
            int copyrightY = aboutY + 200 + 30;
            canvas.drawString(copyrightText, (float) centerX, (float) copyrightY, 1);
            String versionText = "Ver. " + textRenderer.getVersion();
            // The version text is placed 30 in from the right and 20 up from the bottom of the
            // 400-high box.
            int versionX = aboutX + aboutW - 30;
            int versionY = aboutY + 400 - 20;
            canvas.drawString(versionText, (float) versionX, (float) versionY, 12);

        }
        drawSummary();
        if (dialogOpen) {
            addSpriteSized(getXOf(300), 160, 300, 260);
            int choice = dialogChoice;
            int dialogCenterX = canvas.width / 2;
            // dialogChoice indexes dialogTexts2, pathNames, unlocked and flagBytes, so all four
            // must be at least that long.
            GameImage goodsIcon = loadGoodsIcon(dialogTexts2[choice]);
            canvas.drawImage(goodsIcon, dialogCenterX, 250.0F, 1);
            playCue28();
            canvas.setRgb(0, 0, 0);

            canvas.drawString(pathNames[choice], dialogCenterX, 180.0F, 1);
            if (unlocked[choice]) {
                drawWithOffset(flagBytes[choice], 440, 360);
            }
            // The gauge shows only when the dialog choice is the one at cursorIndex in slotOrder.
            if (dialogChoice == slotOrder[cursorIndex]) {
                int group;
                // Cursor 0 maps to group 0 and counter 9. Any other cursor maps to group 1 and
                // counter 11.
                if (cursorIndex == 0) {
                    group = 0;
                } else {
                    group = 1;
                }
                int groupIndex = toGroupIndex(group);
                int slot = toValidSlot(slotOrder[groupIndex]);
                float gauge;
                // A negative slot from toValidSlot shows an empty gauge.
                if (slot < 0) {
                    gauge = 0.0F;
                } else {
                    int counterIndex = group > 0 ? 11 : 9;
                    int count = counters[counterIndex];
                    int required = fixedOffsets[slot] * 12;
                    // The gauge is the fraction still missing, e.g. fixedOffsets 5 needs 60: a
                    // count of 45 gives 0.25, and 60 or more gives 0. When required is not above
                    // count, the division is skipped, so a required of 0 with a non-negative count
                    // gives 0.
                    gauge = required <= count ? 0.0F : (float) (required - count) / required;
                }
                drawPointGauge(gauge);
            }
        }
        boolean showOverlay = false;
        // The overlay shows when hudOffsetY is at least 25 or state is in 550 to 559.
        if (25 <= hudOffsetY) {
            showOverlay = true;
        } else if (state / 10 == 55) {
            showOverlay = true;
        }
        if (showOverlay) {
            buttons.drawLayer(0);
            buttons.drawLayer(5);
            drawCenteredImage(160);
        }
        // The only null check on buttons. Earlier blocks call it unguarded.
        if (buttons != null) {
            buttons.drawAll();
        }
        drawSpoonEffects();
        if (busy) {
            int titleImage = getBitmapHeight(297);
            int titleH = getBitmapWidth(297);
            int dialogX = canvas.centerLeft(titleImage);
            int len = canvas.centerTop(titleH);
            GameImage windowImage = loadSystemImage(297);
            canvas.drawImage(windowImage, dialogX, len, 0);
            drawImages();
            canvas.setColor(0, 0, 0, 255);
            String msg = message;
            textRenderer.drawText(canvas, msg, dialogX + 65, len + 36);

            int iconW = getBitmapHeight(15);
            // The next icon bobs by serpentineIndex at half the frame rate and is kept 20 above
            // the window's bottom edge.
            int iconY = titleH + len - getBitmapWidth(15) - 20 + TextRenderer.serpentineIndex(frameCount2 / 2, 8);
            GameImage nextIcon = loadSystemImage(15);
            canvas.drawImage(nextIcon, titleImage + dialogX - iconW - 60, iconY, 0);
        }
        drawPanelRows();
        // Puts the sound mode back to 0 so the next frame starts from the same mode. endDraw
        // closes the beginDraw at the top.
        soundPlayer.setMode(0);
        canvas.endDraw();
    }


}
