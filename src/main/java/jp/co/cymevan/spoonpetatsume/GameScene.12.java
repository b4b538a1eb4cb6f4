package jp.co.cymevan.spoonpetatsume;

import android.net.ConnectivityManager;
import java.util.Map;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.SpriteImage;
import jp.co.cymevan.engine.surface.Stage;

public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public SpriteLayer buttons;
    public ColorFader soundPlayer;
    public SpriteBuffer bgLayer;
    public int eventCode;
    int cursorIndex;
    int columnOffset;
    public BillingManager scroller;
    public boolean touchEnabled;
    public int scrollPos;
    public int scrollOffset;
    float fadeAlpha;
    int battleTurn;
    int animTimer;
    public int completed;
    public int action;
    private int equipSlot;
    private int barWidth;
    private boolean barVisible;
    private int activeGroup;
    private boolean dirty3;
    private int autoTimer;
    private int adWaitCount;
    private String messageText;
    private int delayFrames;
    public boolean debugMode = false;
    public int[] slotValues = new int[30];
    public short[][] petStats;
    public boolean loaded;
    public boolean[] active;
    public String[] names;
    public String[] descriptions;
    public String[] pathNames;
    public String[] dialogTexts;
    public String[] petImageDirs;
    public String[] petAnimeDirs;
    public short[] presentIds;
    public String[] choiceTexts;
    public boolean[] unlocked;
    public byte[] itemFlags;
    public byte[] itemCounts;
    public byte[] flags;
    public int[] slotCounts;
    public int[][] cellIndices;
    public int[][] cellValues;
    public int[] cellCounts;
    String[] animNames;
    String[] animNames2;
    boolean actionBusy;
    int delayAfterScroll;
    public int[] iconIds;
    public SpriteImage[] sprites;
    int[][] bitmaps;
    private IntQueue animController;
    private IntQueue freePetQueue;
    private int[][][] rollTablesA;
    private int[][] pathWeights;
    private int[][][] edgeWeights;
    private int activeBubbles;
    public int eventCode2;
    private int[][] buttonPos;
    private int[] baseCosts;
    private int[][] gridCells;
    private float[][] colorMatrix;
    private float[] colorValues;
    public int[] counters;
    public long[] timestamps;
    private boolean busy;
    private boolean messageShown;
    private int[] waitTimers;
    public Map cache;
    public GActivity activity;

    // Shop screen state machine: loads the item list, handles purchases and the web page.
    private boolean updateShopState() {
        // barWidth is the shop state. 0 and 1 fetch the item list, 50 to 52 show an error and fade
        // out, 100 to 103 run the item menu and purchases, and 200 to 210 open the web page. Cases
        // that break out of this switch fall through to state 100.
        switch (barWidth) {
            case 0:
                // Setup runs only once the fader is no longer black.
                if (!soundPlayer.isBlack()) {
                    soundPlayer.setFade(0, 0, 64);
                    buttons.clear();
                    scroller = new BillingManager(this);
                    BillingManager purchaseManager1 = scroller;
                    // The failure text is preset, so state 50 shows it unless a later step
                    // replaces scroller.status.
                    purchaseManager1.status = "道具列表获取失败%r请确认网络状态%r稍后重试";

                    // With no network no query is posted and the result is set to 1 at once.
                    if (!purchaseManager1.game.activity.isNetworkConnected()) {
                        purchaseManager1.setResultCode(1);
                    } else {
                        switch (purchaseManager1.state) {
                            case 8: {
                                purchaseManager1.setResultCode(-1);
                                GActivity activity = purchaseManager1.game.activity;

                                // Any queued task is removed before the new inventory query is
                                // posted.
                                if (activity.workHandler != null && activity.pendingTask != null) {
                                    activity.workHandler.removeCallbacks(activity.pendingTask);
                                    activity.pendingTask = null;
                                }

                                purchaseManager1.inventory = null;
                                purchaseManager1.postToUi(new InventoryQueryTask(purchaseManager1));
                                break;
                            }
                            case 10: {
                                purchaseManager1.setResultCode(1);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    setCountDownFrameTimer(400);
                    delayFrames = 1;
                    barWidth++;
                    return false;
                }
                return false;

            case 1:
                // When isSelectionValidAt(0) holds before an answer arrives, the result is forced
                // to 1 and the error path is taken.
                if (isSelectionValidAt(0)) {
                    scroller.setResultCode(1);
                    barWidth = 50;
                    return false;
                } else if (!activity.waitingResult) {
                    switch (scroller.game.activity.adState) {
                        case 0:
                            barWidth = 100;
                            return true;
                        default:
                            barWidth = 50;
                            return true;
                    }
                }
                return false;

            case 50:
                hideMessage();
                setSystemMessage(scroller.status);
                barWidth++;
                return false;

            case 51:
                if (!busy) {
                    soundPlayer.fadeToBlack(64);
                    barWidth++;
                }
                return false;

            case 52:
                if (!soundPlayer.isBlack()) {
                    barWidth = 1000;
                }
                return false;

            case 100:
                buttons.clear();
                setCloseButton(1);
                setHouseButton(5);

                // Buttons 20 to 23 carry the item index 0 to 3 as their parameter, so
                // getButtonParam(0) returns the item index. Only items where isOwned is true get a
                // button.
                for (int i = 0; i < 4; i++) {
                    int slot = i + 20;
                    if (scroller.isOwned(i)) {
                        int width = getImageWidth(92);
                        int height = getImageHeight(92);
                        addFrameRaw(slot, buttonPos[i][0], buttonPos[i][1],
                                width, height, 170, i);
                    }
                }

                setSpriteStyle(10, 283, 280);
                setButtonPos(10, canvas.centerX(buttons.buttonWidths[10]), 740);

                barWidth++;
                return false;

            case 101:
                // Finishing fades to black through 51 and 52. Cancelling goes to 1001. Neither
                // 1000 nor 1001 matches a case, so this method does nothing further once either is
                // reached.
                if (isFinished()) {
                    clearPending();
                    barWidth = 51;
                    return false;
                }

                if (isCancelled()) {
                    clearPending();
                    barWidth = 1001;
                    return false;
                }

                switch (eventCode) {
                    case 280:
                        clearPending();
                        barWidth = 200;
                        break;

                    case 170: {
                        clearPending();
                        equipSlot = buttons.getButtonParam(0);
                        BillingManager billingState = scroller;
                        int sku = equipSlot;

                        boolean canPurchase = true;
                        billingState.status = "无法购买";

                        // A negative or out-of-range index, a null or empty product id, or a price
                        // of zero or less blocks the purchase. The state then stays at 101 with no
                        // message.
                        if (sku < 0) {
                            canPurchase = false;
                        } else if (billingState.skus.length <= sku) {
                            canPurchase = false;
                        } else {
                            String productId = billingState.skus[sku];
                            if (productId == null) {
                                canPurchase = false;
                            } else if (productId.equals("")) {
                                canPurchase = false;
                            } else {
                                int priceMicros = billingState.getPrice(productId);
                                if (priceMicros <= 0) {
                                    canPurchase = false;
                                    new StringBuilder("gold ").append(productId).append(":").append(billingState.getPrice(productId));
                                }
                            }
                        }

                        if (canPurchase) {
                            String productId = billingState.skus[sku];
                            // Offline or not, the state moves to 102, which waits for
                            // activity.adState and then shows either the purchase message or
                            // scroller.status.
                            if (!billingState.game.activity.isNetworkConnected()) {
                                billingState.setResultCode(1);
                                billingState.status = "无法购买%r请确认网络状态%r稍后重试";
                            } else {
                                billingState.setResultCode(-1);
                                billingState.postToUi(new PurchaseTask(billingState, productId));
                            }
                            barWidth++;
                            return false;
                        }
                        break;
                    }

                    default:
                        break;
                }

                return false;

            case 102: {
                // While this is true, layoutShopItems draws the cursor on the chosen item.
                barVisible = true;
                BillingManager purchaseManager = scroller;
                int adStatus = -1;

                if (!purchaseManager.game.activity.waitingResult) {
                    adStatus = purchaseManager.game.activity.adState;
                }

                // adStatus stays -1 while activity.waitingResult is true, so this state keeps
                // polling. Success goes back to 100 so the item buttons are rebuilt. Any other
                // result shows the status text and waits in 103 until the message is closed.
                if (adStatus >= 0) {
                    barVisible = false;

                    switch (adStatus) {
                        case 0: {
                            BillingManager purchaseManager2 = scroller;
                            int slot = equipSlot;
                            setSystemMessage(purchaseManager2.itemTitles[slot] + "%r已购入！");
                            barWidth = 100;
                            return false;
                        }
                        default:
                            setSystemMessage(scroller.status);
                            barWidth++;
                            return false;
                    }
                }

                return false;
            }

            case 103:
                if (!busy) {
                    break;
                }
                return false;

            case 200: {
                int connectionStatus = 1;
                WebOverlay overlay = activity.webOverlay;
                // An overlay that is already loading is not restarted; state 201 just waits for
                // it. No connected active network shows the message and moves to 210. Otherwise a
                // new WebLoadTask starts.
                if (overlay.isLoading) {
                    connectionStatus = 0;
                } else {
                    ConnectivityManager connectivity = (ConnectivityManager) overlay.context.getSystemService("connectivity");
                    if (connectivity.getActiveNetworkInfo() != null
                            ? !connectivity.getActiveNetworkInfo().isConnected() : true) {
                        connectionStatus = 2;
                    } else {
                        overlay.isLoading = true;
                        overlay.hasFailed = false;
                        new WebLoadTask(overlay).execute(new Void[0]);
                    }
                }

                if (connectionStatus == 2) {
                    setSystemMessage("通信失败%r请确认网络状态%r稍后重试");
                    barWidth = 210;
                    return false;
                }

                barWidth++;
                return false;
            }

            case 201: {
                GActivity activity = this.activity;
                // The flag is cleared before posting, so each request posts only one refresh.
                if (activity.webOverlay.refreshRequested) {
                    activity.webOverlay.refreshRequested = false;
                    WebOverlay overlay = activity.webOverlay;
                    overlay.handler.post(overlay.pendingRunnable = new RefreshRunnable(overlay));
                }

                if (!this.activity.webOverlay.isLoading) {
                    if (this.activity.webOverlay.hasFailed) {
                        setSystemMessage("通信失败%r请确认网络状态%r稍后重试");
                        barWidth = 210;
                        return false;
                    }
                    barWidth++;
                    return false;
                }
                return false;
            }

            case 202: {
                WebOverlay overlay = activity.webOverlay;
                // The scene is assigned before the post, so the field is already set when the
                // runnable runs.
                overlay.game = this;
                overlay.handler.post(overlay.pendingRunnable = new ShowViewRunnable(overlay));
                break;
            }

            case 210:
                if (!busy) {
                    break;
                }
                return false;

            default:
                return false;
        }

        barWidth = 100;
        return false;
    }

    private void layoutShopItems() {
        int x = centerBetween(getImageWidth(89), getAreaLeft(0), getAreaRight(5));
        int y = -canvas.offsetY;
        canvas.drawImage(loadSystemImage(89), x, y, 0);

        if (scroller != null && scroller.isInventoryLoaded()) {
            for (int i = 0; i < 4; i++) {
                if (scroller.isOwned(i)) {
                    // For i in 0 to 3 this row equals i, so button and drawing positions match.
                    int row = (i + 4) % 4;
                    int w = getImageWidth(92);
                    int h = getImageHeight(92);
                    int left = buttonPos[row][0];
                    int top = buttonPos[row][1];
                    // For example w 200 and left 10 give centerX 110. The title is drawn 52 below
                    // the top and the price 241 below.
                    int centerX = left + w / 2;
                    int centerY = h / 2 + top;

                    canvas.drawImage(loadSystemImage(92), left, top, 0);
                    canvas.drawImage(loadSystemImage(scroller.iconIds[i]), centerX, centerY, 3);
                    canvas.resetDrawState();
                    setTextStyle();
                    canvas.drawString(scroller.itemTitles[i], (float) centerX, (float) (top + 52), 3);
                    canvas.setFontSize(32);
                    String priceText = scroller.getPriceText(scroller.skus[i]);
                    canvas.drawStyledString(priceText, centerX, top + 241, 3, 32, 32, 16, 16, 16, 0);
                }
            }

            if (barVisible) {
                drawCursor(equipSlot);
            }
        }
    }

    private boolean resetPetSlot(int index) {
        int price = baseCosts[index];

        // While counters[15] is above zero each reset costs half and uses up one count. A base
        // cost of 300 then charges 150.
        if (counters[15] > 0) {
            counters[15] = BitmapRecycler.countDown(counters[15]);
            price /= 2;
        }

        addToCounter6(-price);
        hideMessageAt(index + 50);

        // All 30 cells of this slot become -1, and the game is saved.
        for (int i = 0; i < 30; i++) {
            gridCells[index][i] = -1;
        }

        saveGame(false);
        return true;
    }

    private int pickAlternateItem(int layer, int row, int current) {
        if (hasLayerAt(layer)) {
            int[][] rows = getMapLayer(layer);
            if (rows.length > 0) {
                int[][] table = rollTablesA[layer];
                pick: {
                    // During a special event the table is edgeWeights[activeBubbles], or an empty
                    // table when there is no free pet table. With slot 50 locked on layer 0,
                    // pathWeights takes priority over both.
                    if (isSpecialEvent()) {
                        if (!hasFreePetTable()) {
                            table = new int[0][0];
                            break pick;
                        }
                        table = edgeWeights[activeBubbles];
                    }
                    if (!isSlotUnlocked(50) && layer == 0) {
                        table = pathWeights;
                    }
                }

                // A negative row picks a random row. The result is clamped to the layer's row
                // range.
                int index = BitmapRecycler.clamp(row < 0
                        ? BitmapRecycler.random(0, rows.length - 1) : row, 0, rows.length - 1);
                int[] rolls = BitmapRecycler.copy(table[index]);

                BitmapRecycler.shuffle(rolls);

                // Returns the first shuffled value that differs from current. When every value
                // equals current, current is returned.
                for (int i = 0; i < rolls.length; i++) {
                    if (rolls[i] != current) {
                        return rolls[i];
                    }
                }

                return current;
            }
        }
        // A missing or empty layer yields 0.
        return 0;
    }

    private static int sampleSlot(Stage stage, int index) {
        if (stage == null) {
            return 0;
        }
        return stage.getParam(index + 4);
    }

    // The three timestamps are stored as 8-byte values from offset 200.
    private int saveCounters(boolean save, byte[] data) {
        if (save) {
            for (int i = 0; i < 3; i++) {
                // The three values sit at offsets 200, 208 and 216. The method returns 280 whether
                // saving or loading.
                ImageManager.putLong(timestamps[i], data, i * 8 + 200);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                timestamps[i] = ImageManager.getLong(data, i * 8 + 200);
            }
        }

        return 280;
    }

    // Count followed by the queued values, in a fixed 44-byte block.
    private int saveList(boolean save, byte[] data, int offset) {
        int pos;

        if (save) {
            ImageManager.putInt(animController.size, data, offset, 4);
            pos = offset + 4;

            for (int i = 0; i < animController.size; i++) {
                ImageManager.putInt(animController.get(i), data, pos, 4);
                pos += 4;
            }
        } else {
            // Emptying the queue first means loading replaces its contents instead of appending to
            // them.
            animController.size = 0;
            int count = ImageManager.getInt(data, offset, 4);
            pos = offset + 4;
            for (int i = 0; i < count; i++) {
                int value = ImageManager.getInt(data, pos, 4);
                animController.add(value);
                pos += 4;
            }
        }

        return offset + 44;
    }

    private Stage loadPetImage(int petindex, String name) {
        if (name == null) {
            return null;
        }

        // The cache override changes only the image file name; the animation is always loaded
        // under the original name.
        String overrideName = (String) cache.get(name);

        Stage anime = loadAnimation(petAnimeDirs[petindex] == null ?
                "anime/pets/000/" + name :
                "anime/" + petAnimeDirs[petindex] + name);

        if (anime == null) {
            return null;
        }

        String imageName = overrideName != null ? overrideName : name;

        // With no image directory set, pet 7 reads from anime/pets/007/. The default animation
        // directory is shared by all pets.
        Bitmap2 image = loadImage(petImageDirs[petindex] == null ?
                "anime/pets/" + BitmapRecycler.zeroPad(petindex, 3) + "/" + imageName :
                "anime/" + petImageDirs[petindex] + imageName);

        if (image == null) {
            return null;
        }

        // The loaded image replaces the animation's first image. A null from either load returns
        // null.
        anime.images[0] = image;
        return anime;
    }

    private Stage loadGoodsImage(String animePath, String imagePath) {
        Stage anime = loadAnimation("anime/goods/" + animePath);

        if (anime == null) {
            ("!!!!anime is null:" + animePath).toString();
            return null;
        }

        Bitmap2 image = loadImage("anime/goods/" + imagePath);

        if (image == null) {
            ("!!!!image is null:" + imagePath).toString();
            return null;
        }

        anime.images[0] = image;
        return anime;
    }

    private void setSlotScale(int slot, float a) {
        // A negative slot writes the shared colorValues instead of a row of colorMatrix.
        if (slot < 0) {
            colorValues[1] = a;
        } else {
            colorMatrix[slot][1] = a;
        }
    }

    private void drawSlotAt(int index, float x, float y, int param) {
        drawSprite(index, x, y, 5, param);
    }

    private void setSlotItem(int index, int value) {
        setMode(index);

        slotValues[index] = value;

        if (unlocked[value]) {
            changePetState(value, -1);
        }

        // Setting slot 0 resets counters[9] and setting slot 7 resets counters[11], before saving.
        if (index == 0) {
            counters[9] = 0;
        }
        if (index == 7) {
            counters[11] = 0;
        }
        saveGame(false);
    }

    private void addSpriteSized(int a, int b, int c, int d) {
        drawFrameBox(81, 80, 80, a, b, c, d);
    }

    private void addFrameWithSize(int index, int x, int y, int w, int h) {
        drawPanelScaled(index, x, y, w, h);
        setButtonWH(index);
    }

    private void addFrame(int index, int x, int y, int w, int h, int alpha) {
        addFrameRaw(index, x, y, w, h, alpha, 0);
    }

    private void addFrameRaw(int index, int x, int y, int w, int h, int alpha, int mode) {
        // Does nothing while buttons is null.
        if (buttons != null) {
            buttons.addButton(index, 1000, 1000, x, y, w, h, alpha, mode);
        }
    }

    private void initScrollLayout(String text, int offset) {
        messageShown = true;
        messageText = text;
        adWaitCount = 0;
        autoTimer = offset;

        int width = getImageWidth(297);
        int height = getImageHeight(297);
        getXOf(width);

        int buttonTop = getYOf(height) + offset;

        buttons.reset();
        int buttonWidth = getImageWidth(47);
        getImageHeight(47);
        // The two buttons are centred in the left and right halves of the screen, each moved 20
        // toward the middle, and placed 10 below the box.
        int leftX = centerBetween(buttonWidth, 0, canvas.screenWidth / 2) + 20;
        int buttonY = buttonTop + height + 10;

        setButtonImage(58, 47);
        setButtonPos(58, leftX, buttonY);
        int rightX = centerBetween(buttonWidth, canvas.screenWidth / 2, canvas.screenWidth) - 20;

        setButtonImage(59, 45);
        setButtonPos(59, rightX, buttonY);
        waitTimers[3] = 5;
    }

    private void drawTiledRow(Bitmap2 image) {
        int y = -canvas.offsetY - 2;
        drawTiledRowAt(image, y, 0);
    }

    // Repeats the image across the screen width.
    private void drawTiledRowAt(Bitmap2 image, int y, int anchor) {
        int x = -canvas.offsetX;
        int tileWidth = image.width;

        // Always draws at least once, starting at the visible left edge, until the right edge is
        // covered.
        do {
            canvas.drawImage(image, x, y, anchor);
            x += tileWidth;
        } while (x < canvas.getRight());
    }

    private void updateVisibleFlags(ScrollPanel panel) {
        if (panel == null) {
            return;
        }
        for (int i = 0; i < panel.count; i++) {
            int index = panel.getItem(i);

            // An item is grayed when its price level exceeds countSetBits for it.
            if (getPriceLevel(index) <= countSetBits(index)) {
                panel.grayed[i] = false;
            } else {
                panel.grayed[i] = true;
            }
        }
    }

    private void updateTimers(boolean skipPlayback) {
        for (int i = 0; i < 150; i++) {
            if (active[i]) {
                // Field 3 counts down by one per call and stays within 0 to Short.MAX_VALUE. Field
                // 2 counts down only while positive; on reaching zero the pet is rewarded and
                // queued.
                petStats[i][3] = (short) BitmapRecycler.stepInRange(petStats[i][3], 0, Short.MAX_VALUE, -1);
                if (petStats[i][2] > 0) {
                    --petStats[i][2];
                    if (petStats[i][2] <= 0) {
                        rewardPet(i, true);
                        freePetQueue.add(i);
                    }
                }
            }
        }

        int count = countItemsOf(1);
        // skipPlayback skips slots 7 to 13 and both counter bumps, but slots 0 to 6 are still
        // updated. A negative count skips that group.
        if (count >= 0 && !skipPlayback) {
            for (int i = 7; i < 14; i++) {
                updateSlot(i, count);
            }
            if (count >= 0 && !skipPlayback) {
                bumpCounter(1);
            }
        }
        int count0 = countItemsOf(0);
        if (count0 >= 0) {
            for (int i = 0; i < 7; i++) {
                updateSlot(i, count0);
            }
            if (count0 >= 0 && !skipPlayback) {
                bumpCounter(0);
            }
        }
    }

    // Slider drag: slider[4] holds the knob position within the slider width.
    private void clampScrollValue(int[] slider) {
        int x = slider[0];
        int y = slider[1];
        int width = slider[2];
        int height = slider[3];

        // The touch area reaches 50 beyond each end so drags past the ends still register. A touch
        // at x 80 on a slider starting at 100 gives -20, which is clamped to 0.
        if (textRenderer.isTouchedIn(x - 50, y, width + 100, height)) {
            slider[4] = textRenderer.touchX[textRenderer.touchIndex] - x;
            waitTimers[1] = 10;
        }

        slider[4] = BitmapRecycler.clamp(slider[4], 0, width);
    }

    private static void computeScaledValue(int[] array, int percent) {
        // Multiplies before dividing: width 300 at 40 percent gives 120.
        array[4] = array[2] * percent / 100;
    }

    private boolean hasSelectedPanel() {
        return activeGroup != 0;
    }

    private boolean isSlotDisabled(int index) {
        return isLockedAt(presentIds[index]);
    }

    private void drawPanelRows() {
        if (hasSelectedPanel()) {
            // The panel is the sum of row heights plus 60, with 30 of padding at the top. Rows
            // stop at the first negative index or after 64.
            int height = cellCounts[activeGroup] + 60;
            int x = getXOf(480);
            int y = getYOf(height);

            drawPanel(x, y, 480, height);

            int top = y + 30;
            for (int i = 0; i < 64 && cellIndices[activeGroup][i] >= 0; i++) {
                // The tag packs group and row, so group 2 row 3 gives 131075.
                drawMessage(cellIndices[activeGroup][i] + 1, activeGroup << 16 | i, (float) x, (float) top, 480);
                top = cellValues[activeGroup][i] + top;
            }
        }
    }

    // Advances the pet's two-bit value for the current day and stores it as two flags.
    private void refreshPetFlags(int index) {
        int days = getChallengeDays();
        // The value ends within 0 to 3. For day 4 it is stored in flags 8 (low bit) and 9 (high
        // bit), so a value of 2 clears 8 and sets 9.
        int bits = BitmapRecycler.clamp(BitmapRecycler.stepInRange(getPetCollisionFlags(index, days), 0, 3, 1), 0, 3);
        boolean lowBit = (bits & 1) != 0;
        boolean highBit = (bits & 2) != 0;
        int base = days * 2;
        if (lowBit) {
            setBitmapFlag(index, base + 0);
        } else {
            clearBitmapFlag(index, base + 0);
        }
        if (highBit) {
            setBitmapFlag(index, base + 1);
        } else {
            clearBitmapFlag(index, base + 1);
        }
    }

    private int getPetFlags(int index) {
        return getPetCollisionFlags(index, getChallengeDays());
    }

    private void clearDirtyFlag() {
        dirty3 = false;
    }
}
