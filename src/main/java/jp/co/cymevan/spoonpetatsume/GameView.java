package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.ui.PanelEffect;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;

public final class GameView extends GameSurfaceView {
    private static final int[] layoutBounds = {40, 140, 520, 700, 570};
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public ButtonPanel buttons;
    public Overlay overlay;
    public int eventCode;
    public volatile boolean running2;
    boolean redrawPending;
    public boolean loaded;
    int spoonCount;
    float fadeAlpha;
    int selectedIndex2;
    int frame;
    boolean holding;
    public int state;
    public int stateTimer;
    private int currentSlot;
    private PanelEffect fontHolder;
    private int listHeight;
    private PanelEffect gridPanel;
    public byte[] flagBytes = new byte[250];
    public int[] slotValues = new int[30];
    public boolean dirty;
    public String[] dialogTexts;
    public String[] messageTexts;
    public short[] itemPrices;
    public byte[] itemCounts;
    public int[][] albumFlags;
    public int[] spoonOwned;
    public int[] slotCounts;
    public int[] shopIds;
    public int[] shopPrices;
    public int[] shopStock;
    public int[] rewardIds;
    public int[] rewardCounts;
    public int[] eventIds;
    public int[] eventParams;
    public int[][] cellIndices;
    public String[][] cellLabels;
    public boolean[][] slotEnabled;
    public int[][] cellValues;
    int[] animeIds;
    int[] animeOffsets;
    boolean[] bookFlags;
    boolean closeRequested;
    String[] bannerNames;
    int[][] bitmaps;
    public int pendingFlag0;
    public int pendingFlag1;
    private int[][] placementRule;
    public int completed;
    public int[][] albumValues;
    private int[] keyCodes;
    private boolean[] keyPressed;
    private int[][] animFrames2;
    private int[] gridBounds;
    private float[][] colorMatrix;
    private int[] colorCodes;
    private float[] colorValues;

    private void applyTileRules() {
        drawTileGrid();
        int bgIndex = getCurrentBg();
        int[] freeOrder = getFreePetOrder(bgIndex);
        for (int k = 0; k < freeOrder.length; k++) {
            int tileIdx = freeOrder[k];
            // Tiles below 7 always take part, and the rest only once slot 50 is unlocked. The
            // second pass applies the same rule.
            boolean owned = isSlotUnlocked(50) || tileIdx < 7;
            if (!owned) {
                continue;
            }
            // A negative slot value skips only the sprite, and the middle-layer check below still
            // runs. The continue statements above skip both.
            if (slotValues[tileIdx] >= 0) {
                Stage stage = findStageImage(tileIdx);
                if (stage == null) {
                    continue;
                }
                int x = getPetSlotValue(bgIndex, tileIdx);
                int y = getYOf(bgIndex, tileIdx);
                // Layer 1 is drawn after layer 0 at the same point, so it lands on top.
                stage.selectLayer(0);
                stage.draw(canvas, x, y);
                stage.selectLayer(1);
                stage.draw(canvas, x, y);
            }
            // On backgrounds 0 and 2 the middle layer is drawn right after the first sprite
            boolean afterFirst = (bgIndex == 0 || bgIndex == 2) && k == 0;
            if (afterFirst) {
                drawMidLayer();
            }
        }
        int bg2 = getCurrentBg();
        // Every tile is judged against the same current slot, using its lock state and its item
        // count.
        int currentTileIdx = currentSlot;
        int[] pass2 = getFreePetOrder(bg2);
        for (int k = 0; k < pass2.length; k++) {
            int tileIdx = pass2[k];
            boolean owned = isSlotUnlocked(50) || tileIdx < 7;
            if (!owned || placementRule[bg2][tileIdx] == -1) {
                continue;
            }
            boolean countZero = itemCounts[currentTileIdx] == 0;
            // Rule 0 always sets a position. Rule 1 acts only when the slot is unlocked with zero
            // items, rule 2 only when it is unlocked with items, and rule 3 only when it is
            // locked. In every other case the tile keeps its previous position.
            switch (placementRule[bg2][tileIdx]) {
                case 0:
                    if (isLocked(currentTileIdx)) {
                        setPosX(tileIdx, 1);
                    } else if (countZero) {
                        if (canPlacePet(bg2, tileIdx, currentTileIdx)) {
                            setPosX(tileIdx, 0);
                        } else {
                            setPosX(tileIdx, 1);
                        }
                    } else {
                        setPosX(tileIdx, 1);
                    }
                    break;
                case 1:
                    if (!isLocked(currentTileIdx) && countZero) {
                        if (canPlacePet(bg2, tileIdx, currentTileIdx)) {
                            setPosX(tileIdx, 0);
                        } else {
                            setPosX(tileIdx, 1);
                        }
                    }
                    break;
                case 2:
                    if (!isLocked(currentTileIdx) && itemCounts[currentTileIdx] > 0) {
                        if (canPlacePet(bg2, tileIdx, currentTileIdx)) {
                            setPosX(tileIdx, 2);
                        } else {
                            setPosX(tileIdx, 3);
                        }
                    }
                    break;
                case 3:
                    if (isLocked(currentTileIdx)) {
                        setPosX(tileIdx, 0);
                    }
                    break;
            }
        }
    }

    private void drawTileGrid() {
        int startX = getBgX(0);
        int startY = getBgY(0);
        if (canSpoonAct()) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 4; col++) {
                    // Tile names 0 to 11 are taken in row-major order.
                    String name = getBgTileName(row * 4 + col);
                    Bitmap2 bitmap = findStageImage2(name, -1);
                    // Every tile name must resolve to a bitmap, or this line throws. Both branches
                    // place tiles on the same 510 stride, and only the drawn size differs.
                    int w = bitmap.width * 2;
                    int h = bitmap.height * 2;
                    canvas.drawImageScaled(bitmap, startX + col * 510, startY + row * 510, w, h, 0);
                }
            }
        } else {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 4; col++) {
                    String name = getBgTileName(row * 4 + col);
                    Bitmap2 bitmap = findStageImage2(name, -1);
                    canvas.drawImage(bitmap, col * 510 + startX, row * 510 + startY, 0);
                }
            }
        }
    }

    /**
     * The passed bounds are -originX and screen width - 300 for column 0 of the tile row, and
     * -originY and screen height minus column 3 for column 1.
     */
    private void animateTile(int index) {
        float scale = -canvas.originX;
        float maxScale = canvas.getScreenWidth() - 300;
        float alpha = -canvas.originY;
        float maxAlpha = canvas.getScreenHeight() - getTileX(index);
        setFloatParam(index, BitmapRecycler.clamp(getTileScale(index), scale, maxScale));
        setSlotScale(index, BitmapRecycler.clamp(getTileY(index), alpha, maxAlpha));
    }

    /**
     * Returns the first index below getPriceLevel(index) whose path does not exist yet. It returns
     * -1 when every path exists or the level is zero or less.
     */
    private int findFreeSlot(int index) {
        int max = getPriceLevel(index);
        for (int i = 0; i < max; i++) {
            String path = buildPetLabel(index, i);
            if (ImageManager.exists(path)) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * The states are 0 for setup, 100 for button reset, 101 for list input each frame, and 1000
     * for the menu until it closes, after which the flow returns to 100. The method returns true
     * only from states 0 and 100, or from the menu machine.
     */
    private boolean stepMainState() {
        boolean result = true;
        switch (state) {
            case 0 -> {
                showBanner(1);
                clearTriggers();
                clearTrigger0();
                buttons.reset();
                updateShopState();
                // keyPressed must be at least as long as keyCodes.
                for (int i = 0; i < keyCodes.length; i++) {
                    keyPressed[i] = false;
                }
                // fontHolder must exist before rebuildListRows runs, because that method ends by
                // resizing it to the new list height.
                fontHolder = new PanelEffect(textRenderer, layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3], layoutBounds[2], 1500, 0.95f);
                rebuildListRows();
                state = 100;
            }
            case 100 -> {
                updateShopState();
                buttons.reset();
                setMenuButton(0);
                setHouseButton(5);
                state++;
            }
            case 101 -> {
                boolean closing = false;
                closing = isFinished() ? true : closing;
                closing = isCancelled() ? true : closing;
                if (!closing) {
                    if (isTopScreen()) {
                        openMenu(80);
                        state = 1000;
                    } else {
                        fontHolder.update();
                        for (int row = 0; row < animFrames2.length; row++) {
                            int item = animFrames2[row][0];
                            // Only header rows of kind 10, one per key, react to taps. Column 1
                            // holds the key index and column 2 holds the row's offset within the
                            // list.
                            if (item == 10) {
                                int hitX = layoutBounds[0] + 20;
                                int hitY = layoutBounds[1] + animFrames2[row][2] - (int) fontHolder.scrollY;
                                int hitW = getImage(keyCodes[animFrames2[row][1]]).width + 20;
                                if (textRenderer.tappedIn(hitX, hitY, hitW, 0x68)) {
                                    // Only taps inside the visible list area toggle a row
                                    if (textRenderer.touchY[textRenderer.touchIndex] < layoutBounds[1] + 13 || textRenderer.touchY[textRenderer.touchIndex] > layoutBounds[1] + 13 + (layoutBounds[3] - 28)) {
                                        continue;
                                    }
                                    // Expanding a row clears pending and collapsing clears the
                                    // selection. The list is then rebuilt so the cells under the
                                    // header appear or vanish.
                                    keyPressed[animFrames2[row][1]] = !keyPressed[animFrames2[row][1]];
                                    if (keyPressed[animFrames2[row][1]]) {
                                        clearPending();
                                    } else {
                                        clearSelection();
                                    }
                                    rebuildListRows();
                                }
                            }
                        }
                    }
                } else {
                    // The state stays at 101 on this path.
                    clearPending();
                    startEffect(0x12c, 4);
                }
                result = false;
            }
            case 1000 -> {
                result = updateStateMachine();
                if (!isMenuOpen()) {
                    state = 100;
                }
            }
            default -> result = false;
        }
        return result;
    }

    /**
     * A negative row reads the default entry in colorValues. Across the four getters, the columns
     * are 0 for scale, 1 for y, 2 for alpha and 3 for x.
     */
    private float getTileScale(int row) {
        return row < 0 ? colorValues[0] : colorMatrix[row][0];
    }

    private void drawListPanel() {
        int left = layoutBounds[0];
        int top = layoutBounds[1];
        int width = layoutBounds[2];
        int height = layoutBounds[3];
        drawPanel(left, top, width, height);
        canvas.setClip(left, top + 13, width, height - 28);
        for (int i = 0; i < animFrames2.length; i++) {
            int screenY = animFrames2[i][2] + top - (int) fontHolder.scrollY;
            addSprite(animFrames2[i][0], animFrames2[i][1], (float) left, (float) screenY, width);
        }
        canvas.clearClip();
        ScrollPanel.drawScrollBar(this, fontHolder.barX + 20, fontHolder.barY, fontHolder.barHeight, fontHolder.thumbY, fontHolder.thumbHeight);
    }

    private float getTileY(int row) {
        return row < 0 ? colorValues[1] : colorMatrix[row][1];
    }

    private void rebuildListRows() {
        // This is the starting height. Another 20 is added once all rows are in.
        listHeight = 30;
        for (int i = 0; i < animFrames2.length; i++) {
            // Every row's kind is cleared before the rows are added again.
            animFrames2[i][0] = 0;
        }
        for (int i = 0; i < keyCodes.length; i++) {
            addFrame(0xa, i, 110);
            if (keyPressed[i]) {
                // Each cellIndices row must end with a negative entry, because this loop has no
                // other bound.
                for (int j = 0; cellIndices[i][j] >= 0; j++) {
                    int which = cellValues[i][j];
                    // When the image is found, an image cell takes its height from the image plus
                    // 8 instead of from cellValues.
                    if (cellIndices[i][j] == 1) {
                        Bitmap2 stageImage = findStageImage2(cellLabels[i][j], -1);
                        if (stageImage != null) {
                            which = stageImage.height + 8;
                        }
                    }
                    // The id packs the key index into the high 16 bits and the cell index into the
                    // low 16. For example, key 2 and cell 3 give 0x20003.
                    addFrame(cellIndices[i][j] + 1, (i << 16) | j, which);
                }
            }
        }
        listHeight += 20;
        fontHolder.setLayout(layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3], layoutBounds[2], listHeight);
        fontHolder.setScrollBar(layoutBounds[4], layoutBounds[1], layoutBounds[3]);
    }

    private float getTileAlpha(int row) {
        return row < 0 ? colorValues[2] : colorMatrix[row][2];
    }

    /**
     * The flow matches stepMainState, with state 102 added while a selected slot is shown. The
     * method returns true only from states 0 and 100, or from the menu machine.
     */
    private boolean stepGridState() {
        boolean stop = false;

        switch (state) {
            case 0 -> {
                showBanner(1);
                clearTrigger0();
                for (int i = 0; i < spoonCount; i++) {
                    bookFlags[i] = false;
                }
                // The panel is made once and then kept, so its scroll position survives leaving
                // and re-entering this screen.
                if (gridPanel == null) {
                    gridPanel = new PanelEffect(textRenderer, gridBounds[0], gridBounds[1], gridBounds[2], gridBounds[3], gridBounds[2], 0x5d1, 0.95f);
                    gridPanel.setScrollBar(gridBounds[4], gridBounds[1], gridBounds[3]);
                }
                state = 100;
                stop = true;
            }
            case 100 -> {
                updateShopState();
                buttons.reset();
                setMenuButton(0);
                setHouseButton(5);
                selectedIndex2 = -1;
                state++;
                stop = true;
            }
            case 101 -> {
                gridPanel.update();
                // Highlights are rebuilt every frame: they are cleared here, then set again below
                // by a tap or a press.
                for (int i = 0; i < spoonCount; i++) {
                    bookFlags[i] = false;
                }
                selectedIndex2 = -1;
                if (textRenderer.tapped()) {
                    for (int i = 0; i < spoonCount; i++) {
                        if (isSpoonOwned(i)) {
                            // The grid has four columns. For example, slot 5 is column 1, row 1,
                            // at left + 152 and top + 144 - scroll.
                            int bx = gridBounds[0] + 20 + i % 4 * 132;
                            int by = gridBounds[1] + 24 + i / 4 * 120 - (int) gridPanel.scrollY;
                            if (textRenderer.tappedIn(bx, by, 126, 112)) {
                                bookFlags[i] = true;
                                selectedIndex2 = i;
                                clearPending();
                                // Only the first owned slot under the tap is selected.
                                break;
                            }
                        }
                    }
                }
                if (textRenderer.pressed()) {
                    for (int i = 0; i < spoonCount; i++) {
                        if (isSpoonOwned(i)) {
                            int bx = gridBounds[0] + 20 + i % 4 * 132;
                            int by = gridBounds[1] + 24 + i / 4 * 120 - (int) gridPanel.scrollY;
                            if (textRenderer.pressedIn(bx, by, 126, 112)) {
                                bookFlags[i] = true;
                            }
                        }
                    }
                }
                if (selectedIndex2 >= 0) {
                    overlay.fadeTo(2, 168, 64);
                    buttons.reset();
                    setCloseButton(0);
                    state++;
                } else {
                    // With no selection, event 0 opens the menu, and events 90 and 10 leave the
                    // screen.
                    switch (eventCode) {
                        case 0 -> {
                            openMenu(380);
                            state = 1000;
                        }
                        case 90, 10 -> {
                            clearPending();
                            startEffect(0x12c, 4);
                            resetScene();
                            clearTrigger0();
                        }
                    }
                }
            }
            case 102 -> {
                for (int i = 0; i < spoonCount; i++) {
                    bookFlags[i] = false;
                }
                // The close button maps to event 10, the same path a close event takes.
                if (isClosePressed()) {
                    eventCode = 10;
                }
                switch (eventCode) {
                    case 10 -> {
                        clearSelection();
                        overlay.fadeTo(2, 0, 64);
                        state = 100;
                    }
                }
            }
            case 1000 -> {
                stop = updateStateMachine();
                if (!isMenuOpen()) {
                    state = 100;
                }
            }
        }
        return stop;
    }

    private float getTileX(int row) {
        return row < 0 ? colorValues[3] : colorMatrix[row][3];
    }

    private void drawGridPanel() {
        setBitmapFlag(259);
        int h = -canvas.originY + 3;
        Bitmap2 h2 = getImage(258);
        drawImageRegion(h2, h);
        int left = gridBounds[0];
        int top = gridBounds[1];
        int width = gridBounds[2];
        int height = gridBounds[3];
        canvas.setClip(left, top, width, height);
        // Round the slot count up to full rows of four
        int num = (spoonCount + 3) / 4 * 4;
        int sy = gridBounds[1] - (int) gridPanel.scrollY;
        ("tileNum:" + num).toString();
        drawDigits(sy, num / 3 + 1);
        int cellW = getCellWidth(255);
        int cellH = getCellHeight(255);
        int sw = cellW + 6;
        int sh = cellH + 8;
        // The tap boxes in stepGridState use a fixed 132 by 120 stride and a 126 by 112 box. They
        // line up with these drawn cells only when image 255 is 126 by 112.
        for (int i = 0; i < num; i++) {
            int col = i % 4;
            int row = i / 4;
            int sx = gridBounds[0] + 20 + col * sw;
            sy = gridBounds[1] + 24 + row * sh - (int) gridPanel.scrollY;
            // Cells lying wholly outside the clip are not drawn.
            if (!BitmapRecycler.intersects(left, top, left + width, top + height, sx, sy, sx + cellW, sy + cellH)) {
                continue;
            }
            if (spoonCount <= i) {
                Bitmap2 h2l = getImage(255);
                canvas.drawImage(h2l, sx, sy, 0);
            } else {
                if (bookFlags[i]) {
                    // The tint covers only this cell, and it is cleared below so it does not carry
                    // into the next one.
                    canvas.setTint(0.8f, 0.8f, 0.95f);
                }
                if (isSpoonOwned(i)) {
                    Bitmap2 h2l = getImage(254);
                    canvas.drawImage(h2l, sx, sy, 0);
                    Bitmap2 petImg = getImageAt(i);
                    if (petImg != null) {
                        int imgW = petImg.width / 2;
                        int imgHc = petImg.height / 2;
                        int cx = sx + getCellWidth(254) / 2;
                        int cy = sy + getCellHeight(254) / 2;
                        canvas.drawImageScaled(petImg, cx, cy, imgW, imgHc, 3);
                    }
                } else {
                    Bitmap2 h2l = getImage(256);
                    canvas.drawImage(h2l, sx, sy, 0);
                }
                if (bookFlags[i]) {
                    canvas.clearTint();
                }
            }
        }
        canvas.clearClip();
        ScrollPanel.drawScrollBar(this, gridPanel.barX + 20, gridPanel.barY + 0, gridPanel.barHeight, gridPanel.thumbY, gridPanel.thumbHeight);
        overlay.draw(2);
        // The selected sprite and face are drawn only while isTouched holds for the selection.
        if (!isTouched(selectedIndex2)) {
            return;
        }
        drawSpriteAt(selectedIndex2);
        Bitmap2 face = getFaceImage(animeOffsets[animeIds[selectedIndex2]]);
        canvas.drawImageAt(face, 420.0f, 200.0f, 3);
    }

    private int getSlotValue(int idx) {
        // A negative index yields -1 without reading colorCodes.
        return idx < 0 ? -1 : colorCodes[idx];
    }
}
