package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.Sprite;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.widget.Scroller;

public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public AudioPlayer imageCache;
    public SpriteLayer buttons;
    public int frameCount2;
    public int eventCode;
    boolean snowSeason;
    public Scroller audioEngine;
    public int scrollOffset;
    int cachedState;
    int takaraIndex;
    float fadeAlpha;
    int columnOffset;
    public int cameraX;
    private int animFlag;
    private boolean spoonRotated;
    private String message;
    private int activeGroup;
    private boolean dirtyFlag;
    private int customX;
    private int customY;
    public byte[] flagBytes = new byte[250];
    public int[] values = new int[30];
    public short[][] petStats;
    public int[][][] grid;
    public int[][] boundsTable;
    public short[] petIds;
    public String[] names;
    public short[] presentIds;
    int[] animeDelays;
    int[] animeOffsets;
    public int[] iconIds;
    public Sprite[] sprites;
    private Tweener actionBox;
    public int[] counters;
    private boolean busy;
    private boolean canJump;
    private int[] timers;
    private int[] waitTimers;

    @Override
    public final void drawFrame() {
        frameCount2++;
        for (int i = 0; i < 5; i++) {
            waitTimers[i] = BitmapRecycler.countDown(waitTimers[i]);
        }
        for (int i = 0; i < 5; i++) {
            timers[i] = BitmapRecycler.addClamped(timers[i], 0,
                    Integer.MAX_VALUE, 1);
        }
    }

    public final int getBgmVolume() {
        return counters[3];
    }

    public final int getCurrentBg() {
        // While hasNext() is true, background 1 is forced regardless of the stored value.
        return hasNext() ? 1 : counters[14];
    }

    public final String getEngawaImageName() {
        String result = null;
        int currentBg = getCurrentBg();
        // Backgrounds 2 to 4 have no engawa image, and the method returns null for them.
        switch (currentBg) {
            case 2:
            case 3:
            case 4:
                break;
            default:
                // Builds paths such as image/bg/00/snow/small/engawa.png. The snow folder is used
                // only for background 0.
                String size = canSpoonAct() ? "small" : "large";
                result = String.format(
                        "image/bg/%s/%s/%s/engawa.png",
                        "00",
                        (snowSeason && currentBg == 0) ? "snow" : "default",
                        size);
                break;
        }
        return result;
    }

    public final int getGold() {
        return counters[6];
    }

    public final Scroller getNiwasakiScroller() {
        // The scroller is built once and cached in audioEngine. Later canvas changes do not reach
        // it unless the field is cleared.
        if (audioEngine == null) {
            int niwasakiWorldWidth = getNiwasakiWorldWidth();
            Scroller scroller = new Scroller(
                    textRenderer,
                    -canvas.offsetX,
                    -canvas.offsetY,
                    canvas.viewWidth,
                    canvas.viewHeight,
                    niwasakiWorldWidth,
                    canvas.viewHeight,
                    0.64f
            );

            int left = -canvas.offsetX;
            // The bar sits 200 pixels above the top edge of the visible area.
            int top = -canvas.offsetY - 200;
            int w = canvas.viewWidth;
            scroller.barVisible = true;
            scroller.barX = left;
            scroller.barY = top;
            scroller.barWidth = w;
            scroller.barHeight = 40;
            // Thumb width is the visible share of the world mapped onto the bar, e.g. 960 * 960 /
            // 1920 = 480. Integer division, so worldWidth must not be zero.
            scroller.thumbWidth = (scroller.viewWidth * scroller.barWidth) / scroller.worldWidth;
            scroller.thumbTouchWidth = scroller.thumbWidth + (scroller.thumbPadding * 2);
            // The touch area is the thumb plus padding on both sides, but never below 64 pixels,
            // so a thin thumb on a wide world stays grabbable.
            scroller.thumbTouchWidth = BitmapRecycler.clamp(
                    scroller.thumbTouchWidth, 64, Integer.MAX_VALUE);
            // Restores the last saved scroll position into the new scroller.
            scroller.scrollX = scrollOffset;
            audioEngine = scroller;
        }
        return audioEngine;
    }

    public final int getOptionWindowW() {
        return getBitmapWidth(200);
    }

    public final int getSaveState() {
        byte[] buffer = new byte[10];
        if (this.textRenderer.loadBytes("savedata_file_state", buffer, false)) {
            // Only the first byte counts. It is signed, so stored values above 127 read back
            // negative. A failed load reads as 0.
            return buffer[0];
        }
        return 0;
    }

    public final int getSeVolume() {
        return counters[2];
    }

    public final int getSilver() {
        return counters[5];
    }

    /**
     * スプーン位置とコリジョン位置を一致させる
     */
    public final int getSpoonColliderH() {
        return getBitmapHeight(239);
    }

    /**
     * スプーン位置とコリジョン位置を一致させる
     */

    public final int getSpoonColliderW() {
        return getBitmapWidth(239) / 2;
    }

    /**
     * スプーン位置とコリジョン位置を一致させる
     */
    public final int getSpoonColliderX() {
        int offset = spoonRotated ? 5 : 0;
        int x = actionBox.getX();
        // Subtracts twice the collider width, which is the full spoon bitmap width. With a 100
        // wide bitmap, W is 50 and X is x - 100, plus 5 when rotated. The touch collider subtracts
        // only W.
        return offset + ((dirtyFlag ? toScreenX(customX) : x) - (getSpoonColliderW() * 2));
    }

    /**
     * スプーン位置とコリジョン位置を一致させる
     */
    public final int getSpoonColliderY() {
        int offset = spoonRotated ? 20 : 0;
        int y = actionBox.getY();
        return offset + (dirtyFlag ? toScreenY(customY) : y);
    }

    public final Bitmap2 getSpoonImage() {
        int currentSpoon = getCurrentSpoon();
        int[] spoonImageTable = {239, 240, 241, 242, 243, 244, 245, 246, 247};
        // currentSpoon must be 0 to 8, or the table lookup throws ArrayIndexOutOfBoundsException.
        return loadSystemImage(spoonImageTable[currentSpoon]);
    }

    public final int getSpoonInitX() {
        // For the hasNext() case the spoon starts centred plus half its width. Otherwise it starts
        // at the active renderer entry's position.
        return hasNext()
                ? (canvas.baseWidth / 2) + (getSpoonW() / 2)
                : textRenderer.currentX[textRenderer.activeIndex];
    }

    public final int getSpoonInitY() {
        return hasNext() ? 200 : textRenderer.currentY[textRenderer.activeIndex];
    }

    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */
    public final int getSpoonTouchColliderH() {
        return getBitmapHeight(239);
    }

    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */

    public final int getSpoonTouchColliderW() {
        return getBitmapWidth(239) / 2;
    }

    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */
    public final int getSpoonTouchColliderX() {
        // Unlike getSpoonColliderX, this shifts by half the bitmap width, ignores rotation and
        // ignores the custom position.
        return actionBox.getX() - getSpoonTouchColliderW();
    }

    /**
     * スプーン位置とタッチコリジョン位置を一致させる
     */
    public final int getSpoonTouchColliderY() {
        return actionBox.getY();
    }

    public final int getSpoonW() {
        return getBitmapWidth(239);
    }

    public final int getSubMenuWindowH() {
        return getBitmapHeight(151);
    }

    public final int getSubMenuWindowW() {
        return getBitmapWidth(151);
    }

    public final Stage getTakaraNekoAnime() {

        int i = this.takaraIndex;
        Stage anime;
        // Pet id 1 shows the gift image, and any other id shows its walk_2 image. The result stays
        // null if loading fails.
        boolean z = this.petIds[i] == 1;
        if (z) {
            anime = loadItemBitmap(i, "gift");
            if (anime == null) {
                anime = null;
            }
        } else {
            anime = loadPetImage(i, "walk_2");
            if (anime == null) {
                anime = null;
            }
        }

        if (anime != null) {
            anime.setMode(animFlag);
            // A non-zero animFlag also rewinds the animation to frame 0.
            if (animFlag != 0) {
                anime.wrapIndex(0);
            }
        }
        return anime;
    }

    public final void setAdvice(int activeGroup) {
        this.activeGroup = activeGroup;
    }

    public final void setBgmVolume(int volume) {
        if (imageCache != null) {
            imageCache.setBgmVolume(volume);
        }
    }

    public final void setButtonAction(int value) {
        eventCode = value;
    }

    public final void setButtonBaseBottom(int id) {
        if (buttons != null) {
            setSpriteY(id, canvas.baseHeight - getStageY(id));
        }
    }

    public final void setButtonBottom(int id) {
        if (buttons != null) {
            setSpriteY(id, canvas.getBottom() - getStageY(id));
        }
    }

    public final void setButtonCenterX(int id) {
        if (buttons != null) {
            setSpritePos(id, canvas.centerX(getStageX(id)));
        }
    }

    public final void setButtonCenterY(int id) {
        if (buttons != null) {
            setSpriteY(id, canvas.centerY(getStageY(id)));
        }
    }

    public final void setButtonLeft(int id) {
        if (buttons != null) {
            setSpritePos(id, -canvas.offsetX);
        }
    }

    public final void setButtonRight(int id) {
        if (buttons != null) {
            setSpritePos(id, canvas.getRight() - getStageX(id));
        }
    }

    public final void setButtonTop(int id) {
        if (buttons != null) {
            setSpriteY(id, -canvas.offsetY);
        }
    }

    public final void setButtonWH(int id) {
        SpriteLayer spriteLayer;
        Bitmap2 bitmap;
        if (this.buttons != null && (bitmap = (spriteLayer = this.buttons).getImage(id)) != null) {
            spriteLayer.widths[id] = bitmap.width;
            spriteLayer.heights[id] = bitmap.height;
            spriteLayer.updateBounds(id, false);
        }
    }

    public final void setCloseButton(int id) {
        applyCloseButtonStyle(id);
        setButtonWH(id);
        setModeAt(id, -canvas.offsetX + 10, -canvas.offsetY + 10);
    }

    public final void setGold(int amount) {
        // Zeroes the counter first so that setting goes through the same add path as earning.
        counters[6] = 0;
        addToCounter6(amount);
    }

    public final void setHouseButton(int id) {
        drawPanelScaled(id, 125, 0, 0, 90);
        setButtonWH(id);
        setModeAt(id, canvas.getRight() - getStageX(id) - 10, -canvas.offsetY + 10);
    }

    public final void setLeftArrowButton(int id) {
        setPosAt(id, -canvas.offsetX + 10, 380);
    }

    public final void setMenuButton(int id) {
        addFrameWithSize(id, 128, -canvas.offsetX + 10, -canvas.offsetY + 10, 0);
    }

    public final void setPresentFlagOn(int id) {
        // Present message ids are offset by 100.
        hideMessageAt(this.presentIds[id] + 100);
    }

    public final void setPresentRequest(int id) {
        // Stores id + 1, so id 0 is kept as 1 and readers must subtract one. The request is saved
        // right away.
        this.counters[12] = id + 1;
        saveGame(false);
    }

    public final void setRightArrowButton(int id) {
        setAnimAt(id, canvas.getRight() - getBitmapWidth(18) - 10, 380);
    }

    public final void setSaveState(int value) {
        byte[] buffer = new byte[10];
        // The value is cut to its low 8 bits, and the other nine bytes stay zero.
        buffer[0] = (byte) value;
        textRenderer.saveBytes(
                "savedata_file_state",
                buffer
        );
    }

    public final void setSeVolume(int volume) {
        if (imageCache != null) {
            AudioPlayer player = imageCache;
            player.seVolume = volume;
            // Starts at 1, so player 0 keeps its volume. The 0 to 100 setting becomes a 0.0 to 1.0
            // gain, e.g. 50 gives 0.5.
            for (int i = 1; i < 5; i++) {
                if (player.players[i] != null) {
                    float volumeScaled = volume / 100.0f;
                    player.players[i].setVolume(volumeScaled, volumeScaled);
                }
            }

        }
    }

    public final void setSilver(int amount) {
        counters[5] = 0;
        addToCounter5(amount);
    }

    public final void setSmallLeftArrowButton(int id) {
        if (this.buttons != null) {
            setSpriteStyle(id, 33, 780);
            setButtonWH(id);
            setModeAt(id, 0, 0);
            resizeSprite(id, 70);
            resizeSpriteVertical(id, 70);
            buttons.setTouchMargin(id, 15);
        }
        // Positioning runs even when buttons is null. The setSpriteX call overrides the centred X
        // with a quarter-width offset.
        setButtonCenterX(id);
        setButtonCenterY(id);
        setSpriteX(id, -canvas.baseWidth / 4 + 35);
        shiftSpriteX(id, 200);
    }

    public final void setSmallRightArrowButton(int id) {
        if (this.buttons != null) {
            setSpriteStyle(id, 36, 790);
            setButtonWH(id);
            setModeAt(id, 0, 0);
            resizeSprite(id, 70);
            resizeSpriteVertical(id, 70);
            buttons.setTouchMargin(id, 15);
        }
        setButtonCenterX(id);
        setButtonCenterY(id);
        setSpriteX(id, canvas.baseWidth / 4 - 35);
        shiftSpriteX(id, 200);
    }

    public final void setSpoonButton(int id) {
        drawPanelScaled(id, getCurrentSpoonButtonImageId(), 0, 0, 640);
        setButtonWH(id);
        setModeAt(id, canvas.getRight() - getStageX(id) - 10, -canvas.offsetY + 10);
    }

    public final void setSystemMessage(String message) {
        // Marks the scene busy and blocks jumping until the message is handled.
        busy = true;
        this.message = message;
        canJump = false;
    }
}
