package jp.co.cymevan.spoonpetatsume;

import android.graphics.Rect;
import jp.co.cymevan.engine.surface.Assets;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.Screen;
import jp.co.cymevan.engine.surface.Sprite;
import jp.co.cymevan.engine.surface.Utils;

/**
 * Shop screen driven by a phase state machine. 0 builds the item list, 100 lays out the buttons,
 * 101 handles input, 110 to 112 validate and confirm a purchase, 200 to 202 play the stamp
 * animation, 500 to 501 run the dialog, and 1000 shows help.
 */
public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public Screen screen;
    public Assets assets;
    public ButtonSet buttons;
    public Fader fader;
    public int frameCount;
    public int pressedButton;
    public Popup popup;
    public volatile boolean loopRunning;
    int menuState;
    boolean snowEnabled;
    boolean soundEnabled;
    int stageNumber;
    public boolean dataLoaded;
    public int coinCount;
    int eventId;
    int cursorX;
    int cursorY;
    float zoom;
    int scrollX;
    int scrollY;
    int dragX;
    int dragY;
    int dragTime;
    boolean stampAnimating;
    int bgmVolume;
    int seVolume;
    int vibration;
    public int phase;
    public int subPhase;
    private int page;
    private int pageCount;
    private int[] pageItems;
    private int selectedItem;
    private int scrollOffset;
    private float stampScale;
    private int dialogResult;
    private boolean adviceShown;
    private int waitCount;
    /**
     * One count per item ID (0 to 249). The value 100 marks an item as bought and stamped, while
     * stackable counts are kept at 99 or below by the check in phase 110.
     */
    public byte[] itemCounts = new byte[250];
    private boolean dialogOpen;
    public String[] categoryNames;
    public String[] messages;
    public short[] itemParams;
    public String[] itemNames;
    public String[] itemIconFiles;
    public String[][] itemDescriptions;
    public String[] petNames;
    public String[][] petTexts;
    public byte[] petFlags;
    public byte[] petLevels;
    public int[] bgIds;
    public int[] bgmIds;
    public int[] seIds;
    public String[][] eventTexts;
    public int[] shopItemIds;
    public int[] shopItemAmounts;
    public boolean[] shopUsesGold;
    public int[] shopPrices;
    public int[] shopUnlockLevels;
    public boolean[][] collectedFlags;
    public int[] counters;
    int[] slotValues;
    String[] slotLabels;
    boolean[] slotFlags;
    public int[] imageIds;
    public Sprite[] sprites;
    public int loadProgress;
    public final int displayMode;
    public int bgIndex;
    public int[][] stageTable;
    private int selectedSlot;
    private int[][] slotPositions;
    public short[][] mapData;
    private int currentTab;
    private int lastTab;
    int[] tempValues;
    private boolean messageShowing;
    private boolean confirmShowing;
    private int[] effectCounters;

    private boolean updateShop() {
        boolean result = true;
        boolean redraw = false;
        switch (phase) {
            case 0:
                {
                    setupScene(1);
                    clearInput();
                    clearButtons();
                    int count = 0;
                    for (int i = 0; i < shopItemIds.length; i++) {
                        if (isShopItemValid(i) && isShopItemUnlocked(i)) {
                            count++;
                        }
                    }
                    // Holds shop indices, not item IDs. The first pass counts the entries that are
                    // valid and unlocked, so the array can be sized exactly; the second pass fills
                    // it in the same order.
                    int[] items = new int[count];
                    int n = 0;
                    for (int i = 0; i < shopItemIds.length; i++) {
                        if (isShopItemValid(i) && isShopItemUnlocked(i)) {
                            items[n] = i;
                            n++;
                        }
                    }
                    pageItems = items;
                    this.page = 0;
                    currentTab = 0;
                    // Starts at 1, so the first tab switch from the paged view opens the first
                    // category list.
                    lastTab = 1;
                    scrollOffset = 0;
                    // -1 means no slot is selected. Otherwise it is 0 to 3 within the current
                    // page.
                    selectedSlot = -1;
                    phase = 100;
                    redraw = true;
                    break;
                }
            case 100:
                fader.reset(0, 0, 64);
                resetLayout();
                buttons.reset();
                setMenuButton(0);
                setHouseButton(5);
                // tab 0 is the paged view, the other tabs are scrolling category lists
                if (currentTab == 0) {
                    setLeftArrowButton(2);
                    setRightArrowButton(3);
                    showPageIndicator();
                    setPageButtons();
                } else {
                    hideButton(2);
                    hideButton(3);
                    hidePageIndicator();
                    setCategoryButtons(getPanel(currentTab, 0).top - getBitmapHeight(250) - 10);
                }
                if (!isHeaderHidden()) {
                    setButton(10, 86, 0, -canvas.originY + 10, 250);
                    if (buttons != null) {
                        alignButton(10, getButtonHeight(0) + 5);
                    }
                }
                setFooterButton(4, 84, 630);
                updateCoinButtons();
                updateBadges();
                if (isTutorial(2)) {
                    buttons.visible[0] = false;
                    buttons.visible[5] = false;
                    buttons.visible[4] = false;
                    buttons.visible[10] = false;
                    setAdvice(22);
                    if (hasItem(8)) {
                        finishTutorial(2);
                        startTutorial(3);
                        setAdvice(23);
                    }
                }
                if (isTutorial(3)) {
                    buttons.visible[0] = true;
                    buttons.visible[5] = false;
                    buttons.visible[4] = false;
                    buttons.visible[10] = false;
                }
                dialogOpen = false;
                waitCount = 0;
                phase++;
                redraw = true;
                break;
            case 101:
                {
                    if (isTutorial(3)) {
                        pointAt(getButtonX(0), getButtonY(0));
                    } else if (isTutorial(2)) {
                        if (this.page == 2) {
                            pointAt(getButtonX(21), getButtonY(21) + 50);
                        } else if (this.page < 2) {
                            showPointer(30);
                        } else if (this.page < 10) {
                            showPointer(40);
                        } else {
                            showPointer(30);
                        }
                    } else {
                        adviceShown = false;
                    }
                    boolean leaving = isHouseButtonPressed() || isMenuButtonPressed();
                    // Leaving the shop is blocked while tutorial 2 or 3 is active.
                    if (!(isTutorial(2) || isTutorial(3)) && leaving) {
                        playDecideSound();
                        changeScene(300, 4);
                        clearShopImages();
                        clearButtons();
                        result = false;
                    } else if (pressedButton == 250) {
                        phase = 500;
                        playDecideSound();
                        fader.dim(64);
                        dialogOpen = true;
                        result = false;
                    } else if (isHelpPressed()) {
                        openHelp(30);
                        phase = 1000;
                        result = false;
                    } else if (isTabButtonPressed()) {
                        playDecideSound();
                        if (currentTab == 0) {
                            currentTab = lastTab;
                            phase = 100;
                        } else {
                            currentTab = 0;
                            phase = 100;
                        }
                        refreshTabs();
                    } else {
                        if (currentTab == 0) {
                            updateArrowButtons();
                            int previousPage = this.page;
                            ScrollPanel panel = getPanel(currentTab, 0);
                            if (isLeftArrowPressed()) {
                                panel.velocity = -350.0F;
                                panel.flicked = true;
                            }
                            if (isRightArrowPressed()) {
                                panel.velocity = 350.0F;
                                panel.flicked = true;
                            }
                            if (isButtonHeld(2) || isButtonHeld(3)) {
                                panel.held = true;
                            }
                            panel.update(screen, true);
                            // Converts the panel position from base width to canvas width,
                            // multiplying before dividing to keep integer precision. For example,
                            // position 100 with a base width of 640 and a width of 960 gives 150.
                            scrollOffset = panel.position * canvas.width / canvas.baseWidth;
                            this.page = panel.page;
                            // On a page change, the selection is dropped and the panel is stopped.
                            // scrollOffset is reset to 0 so the new page draws at its resting
                            // position.
                            if (this.page != previousPage) {
                                selectedSlot = -1;
                                playCursorSound();
                                panel.stop();
                                scrollOffset = 0;
                            }
                            // Slot touches count only when hasOffset reports false for the panel.
                            if (!hasOffset(panel) && pressedButton == 170) {
                                int slot = buttons.getPressed(0);
                                // Each page holds four slots, so page 2 slot 3 maps to entry 11.
                                // The check skips empty slots on a partly filled last page.
                                if (pageItems.length > this.page * 4 + slot) {
                                    // first touch selects the slot, a second touch on it opens the purchase
                                    if (selectedSlot != slot) {
                                        selectedSlot = slot;
                                        playCursorSound();
                                    } else {
                                        this.selectedItem = pageItems[this.page * 4 + selectedSlot];
                                        phase = 110;
                                    }
                                }
                            }
                        } else {
                            ScrollPanel panel = getPanel(currentTab, 0);
                            panel.update(screen);
                            int cell = panel.getTouchedCell(screen);
                            if (cell >= 0) {
                                this.selectedItem = panel.getValue(cell);
                                phase = 110;
                            }
                            if (pressedButton == 660) {
                                playDecideSound();
                                int tab = buttons.getPressed(0);
                                ("tab:" + tab).toString();
                                if (tab == 250) {
                                    lastTab = 1;
                                    currentTab = 1;
                                }
                                if (tab == 253) {
                                    lastTab = 2;
                                    currentTab = 2;
                                }
                                if (tab == 252) {
                                    lastTab = 3;
                                    currentTab = 3;
                                }
                                if (tab == 251) {
                                    lastTab = 4;
                                    currentTab = 4;
                                }
                            }
                        }
                        result = false;
                    }
                    redraw = result;
                    break;
                }
            case 110:
                // selectedItem is a shop index. In tutorial 2, only the item with ID 8 may be
                // bought.
                if (isTutorial(2) && shopItemIds[this.selectedItem] != 8) {
                    setAdvice(22);
                    phase = 101;
                    break;
                }
                // In tutorial 3 nothing can be bought, so the advice is repeated and input
                // resumes.
                if (isTutorial(3)) {
                    setAdvice(23);
                    phase = 101;
                    break;
                }
                // A count of 100 means the item is already bought, so the purchase is refused and
                // input resumes.
                if (itemCounts[shopItemIds[this.selectedItem]] == 100) {
                    phase = 101;
                    break;
                }
                // Refuses a purchase that would push an owned stack past 99. For example, 95 owned
                // plus an amount of 10 gives 105, so it is refused. The draw code marks the same
                // cases with a stamp.
                if (itemCounts[shopItemIds[this.selectedItem]] != 0
                        && itemCounts[shopItemIds[this.selectedItem]] + shopItemAmounts[this.selectedItem] > 99) {
                    phase = 101;
                    break;
                }
                phase++;
                redraw = true;
                break;
            case 111:
                playMessageSound();
                showConfirm("\u3010" + itemNames[shopItemIds[this.selectedItem]] + "\u3011%r\u8981\u8d2d\u4e70\u5417\uff1f", -20);
                phase++;
                break;
            case 112:
                if (!confirmShowing) {
                    // Set before the checks, so cancelling, running short of funds, or buying a
                    // non-type-0 item all return to a fresh layout. Only type 0 overrides this and
                    // goes to the stamp animation.
                    phase = 100;
                    if (isConfirmYes()) {
                        int item = this.selectedItem;
                        // Funds are checked in the item's own currency before anything is
                        // deducted. Every branch that falls short leaves the balances untouched.
                        if (shopUsesGold[item] ? !hasGoldSpoons(shopPrices[item]) : !hasSpoons(shopPrices[item])) {
                            playMessageSound();
                            if (shopUsesGold[this.selectedItem]) {
                                setSystemMessage("\u3010\u91d1\u6c64\u5319\u3011\u4e0d\u8db3...");
                                break;
                            }
                            setSystemMessage("\u3010\u6c64\u5319\u3011\u4e0d\u8db3...");
                            break;
                        }
                        int bought = this.selectedItem;
                        if (shopUsesGold[bought]) {
                            addGoldSpoons(-shopPrices[bought]);
                        } else {
                            addSpoons(-shopPrices[bought]);
                        }
                        int type = getShopItemType(bought);
                        if (type == 0) {
                            int itemId = shopItemIds[bought];
                            // The bound matches the size of itemCounts, so an out-of-range ID
                            // grants nothing instead of throwing.
                            if (itemId >= 0 && 250 > itemId) {
                                // The count is cleared first, so the grant of 100 starts from
                                // zero.
                                itemCounts[itemId] = 0;
                                addItem(itemId, 100);
                            }
                        } else if (type == 1) {
                            // For type 1, the amount picks the currency. An amount of 100 or more
                            // is paid out in spoons, anything smaller in gold spoons. So 500 gives
                            // 500 spoons and 5 gives 5 gold spoons.
                            if (100 <= shopItemAmounts[bought]) {
                                addSpoons(shopItemAmounts[bought]);
                            } else {
                                addGoldSpoons(shopItemAmounts[bought]);
                            }
                        } else {
                            addItem(shopItemIds[bought], shopItemAmounts[bought]);
                        }
                        // Saved straight after the currency and item change, so both are stored
                        // together.
                        saveData(false);
                        if (getShopItemType(this.selectedItem) == 0) {
                            phase = 200;
                            stampScale = 1.5F;
                        }
                        adviceShown = false;
                        playBuySound();
                        break;
                    }
                    playCancelSound();
                }
                break;
            case 200:
                effectCounters[2] = 0;
                phase++;
                redraw = true;
                break;
            case 201:
                // stamp animation after a purchase
                switch (getFrameTime()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        stampScale -= 0.1F;
                        break;
                    case 4:
                        playStampSound();
                        // Writes the bought marker on the same frame the stamp sound plays.
                        itemCounts[shopItemIds[this.selectedItem]] = 100;
                        stampScale -= 0.1F;
                        break;
                    case 30:
                        stampScale = 1.0F;
                        playMessageSound();
                        setSystemMessage("\u3010" + itemNames[shopItemIds[this.selectedItem]] + "\u3011%r\u5df2\u8d2d\u4e70\uff01");
                        saveData(false);
                        break;
                    default:
                        break;
                }
                // The stamp is drawn scaled only while this is true. Frame 31 ends the animation.
                stampAnimating = getFrameTime() <= 30;
                if (!stampAnimating) {
                    phase++;
                }
                break;
            case 202:
                // Waits for the purchase message to close. In tutorial 2, buying is the step that
                // moves on to tutorial 3.
                if (!messageShowing) {
                    if (isTutorial(2)) {
                        finishTutorial(2);
                        startTutorial(3);
                        setAdvice(23);
                        buttons.visible[0] = true;
                    }
                    phase = 100;
                }
                break;
            case 500:
                dialogResult = 0;
                phase++;
                redraw = true;
                break;
            case 501:
                redraw = updateDialog();
                switch (dialogResult) {
                    // 1000 closes the dialog and stays in the shop, while 1001 leaves to scene
                    // 300.
                    case 1000:
                        dialogOpen = false;
                        phase = 100;
                        break;
                    case 1001:
                        dialogOpen = false;
                        changeScene(300, 4);
                        break;
                    default:
                        break;
                }
                break;
            case 1000:
                redraw = updateHelp();
                if (!isHelpOpen()) {
                    phase = 100;
                }
                break;
            default:
                break;
        }
        return redraw;
    }

    private boolean isShopItemUnlocked(int index) {
        // A level of 0 or below is always available. While tutorial flag 50 is set, every shop
        // entry is unlocked.
        return shopUnlockLevels[index] <= 0 || isTutorial(50);
    }

    private ScrollPanel createCategoryList(int category) {
        // Uses the same filter as the fill loop below, so the cell count matches the cells set.
        int count = 0;
        for (int i = 0; i < shopItemIds.length; i++) {
            if (isShopItemValid(i) && isShopItemUnlocked(i) && isInCategory(shopItemIds[i], category)) {
                count++;
            }
        }
        ScrollPanel panel = new ScrollPanel(this, count, 1);
        panel.setVisibleCells(6, 1);
        panel.setSpacing(12, 8);
        panel.setCellSize(510, 96);
        panel.setPosition(canvas.centerX(panel.getContentWidth() + 60), 246);
        panel.scrollY = 0;
        panel.scrollX = 0;
        for (int i = 0; i < shopItemIds.length; i++) {
            if (isShopItemValid(i) && isShopItemUnlocked(i) && isInCategory(shopItemIds[i], category)) {
                // i is a shop index, the same kind of value that drawShop and updateShop read back
                // through getValue.
                panel.setCell(panel.createCell(""), 0, i);
            }
        }
        panel.vertical = true;
        panel.snap = true;
        panel.build();
        panel.moveTo(0);
        panel.margin = 60;
        panel.friction = 0.93F;
        return panel;
    }

    private void updateArrowButtons() {
        updateButton(2);
        updateButton(3);
    }

    private void drawShop() {
        int titleX = canvas.centerX(getBitmapWidth(89)) + 45;
        int titleY = -canvas.originY;
        canvas.drawImage(getImage(89), titleX, titleY, 0);
        ScrollPanel panel = getPanel(currentTab, 0);
        if (currentTab != 0) {
            if (panel != null) {
                panel.updateLayout();
                panel.beginClip();
                for (int i = 0; i < panel.cellCount; i++) {
                    if (panel.isCellVisible(i)) {
                        Rect rect = panel.getCellRect(i, false);
                        if (rect != null) {
                            int left = rect.left;
                            int top = rect.top;
                            int width = rect.width();
                            int height = rect.height();
                            int centerY = top + height / 2;
                            int shopIndex = panel.getValue(i);
                            int itemId = shopItemIds[shopIndex];
                            drawPanel(left, top, width, height);
                            canvas.setFontSize(26);
                            // Disabled cells are drawn with grey text.
                            if (panel.enabled[i]) {
                                canvas.setColor(0, 0, 0);
                            } else {
                                canvas.setColor(128, 128, 128);
                            }
                            int nameX = left + 140;
                            canvas.drawString(itemNames[itemId], (float) nameX, (float) centerY, 2);
                            Bitmap2 icon = loadGoodsIcon(itemIconFiles[itemId]);
                            if (icon != null) {
                                int iconX = left + 80;
                                // Without a badge, the icon moves 15 pixels left into the space
                                // the badge would take.
                                if (!hasBadge(itemId)) {
                                    iconX -= 15;
                                }
                                // Icons are drawn at half size, or two-thirds size for large
                                // icons.
                                int iconWidth = icon.width / 2;
                                int iconHeight = icon.height / 2;
                                if (isLargeIcon(itemId)) {
                                    iconWidth = icon.width * 2 / 3;
                                    iconHeight = icon.height * 2 / 3;
                                }
                                canvas.drawImage(icon, iconX, centerY, iconWidth, iconHeight, 3);
                            }
                            if (hasBadge(itemId)) {
                                canvas.drawImage(getBadgeImage(itemId), left, top, 0);
                            }
                            int priceX = left + width - 10;
                            if (shopUsesGold[shopIndex]) {
                                drawGoldSpoonPrice(shopPrices[shopIndex], (float) priceX, (float) centerY, 6);
                            } else {
                                drawSpoonPrice(shopPrices[shopIndex], (float) priceX, (float) centerY, 6);
                            }
                            // The stamp appears under the same two conditions that make phase 110
                            // refuse the purchase.
                            if (itemCounts[itemId] == 100) {
                                Bitmap2 stamp = getImage(87);
                                int stampWidth = stamp.width / 2;
                                int stampHeight = stamp.height / 2;
                                canvas.drawImage(stamp, left + width - 45, centerY, stampWidth, stampHeight, 3);
                            } else if (hasItem(itemId) && itemCounts[itemId] + shopItemAmounts[shopIndex] > 99) {
                                Bitmap2 stamp = getImage(87);
                                int stampWidth = stamp.width / 2;
                                int stampHeight = stamp.height / 2;
                                canvas.drawImage(stamp, left + width - 45, centerY, stampWidth, stampHeight, 3);
                            }
                        }
                    }
                }
                canvas.resetClip();
            }
        } else if (panel != null) {
            // draws the previous, current and next page, four slots each
            for (int i = -4; i < 8; i++) {
                int index = Utils.wrap(page * 4 + i, pageCount * 4);
                // The wrapped index is still bounds-checked because the last page can have fewer
                // than four items.
                if (index >= 0 && pageItems.length > index) {
                    int shopIndex = pageItems[index];
                    int itemId = shopItemIds[shopIndex];
                    int column = (i + 4) % 4;
                    int pageOffset = (i + 4) / 4 - 1;
                    int frameImage = 91;
                    if (shopUsesGold[shopIndex]) {
                        frameImage = 92;
                    }
                    int frameWidth = getBitmapWidth(frameImage);
                    int frameHeight = getBitmapHeight(frameImage);
                    int slotX = slotPositions[column][0];
                    int x = pageOffset * canvas.width + slotX - scrollOffset;
                    // Skips frames that lie fully outside the visible horizontal range.
                    if (canvas.getRight() >= x && x + frameWidth >= -canvas.originX) {
                        int y = slotPositions[column][1];
                        int centerX = x + frameWidth / 2;
                        int centerY = y + frameHeight / 2;
                        canvas.drawImage(getImage(frameImage), x, y, 0);
                        canvas.drawImage(loadGoodsIcon(itemIconFiles[itemId]), centerX, centerY + 3, 3);
                        if (hasBadge(itemId)) {
                            canvas.drawImage(getBadgeImage(itemId), x + 20, y + 85, 0);
                        }
                        setNameFont();
                        canvas.applyFont();
                        canvas.drawString(itemNames[itemId], (float) centerX, (float) (y + 52), 3);
                        int price = shopPrices[shopIndex];
                        float priceX = x + 220;
                        float priceY = y + 241;
                        int priceType = shopUsesGold[shopIndex] ? 1 : 2;
                        drawPrice(price, 8.0F + priceX, priceY, priceType, 6);
                        // selectedSlot is 0 to 3, so only the current page's slot can show the
                        // animated stamp. The scale is restored right after, so later drawing is
                        // not scaled.
                        if (i == selectedSlot && stampAnimating) {
                            canvas.scale = stampScale;
                            canvas.drawImage(getImage(87), centerX, centerY, 19);
                            canvas.scale = 1.0F;
                        } else if (itemCounts[itemId] == 100) {
                            canvas.drawImage(getImage(87), centerX, centerY, 3);
                        } else if (hasItem(itemId) && itemCounts[itemId] + shopItemAmounts[shopIndex] > 99) {
                            canvas.drawImage(getImage(87), centerX, centerY, 3);
                        }
                    }
                }
            }
            int footerWidth = getBitmapWidth(296);
            getBitmapHeight(296);
            int footerX = centerOnScreen(footerWidth);
            canvas.drawImage(getImage(296), footerX, 726.0F, 0);
            // The description is shown only while a slot is selected. The cursor is skipped while
            // the page is sliding, so it does not sit at the resting position of a moving slot.
            if (selectedSlot >= 0) {
                int shopIndex = pageItems[page * 4 + selectedSlot];
                int itemId = shopItemIds[shopIndex];
                setDescriptionFont();
                canvas.applyFont();
                int textY = canvas.getOffsetY() + 726 + 45;
                screen.drawWrappedText(canvas, itemDescriptions[itemId][0], footerX + 70, textY, 60);
                if (scrollOffset == 0) {
                    drawSlotCursor(selectedSlot);
                }
            }
            drawPageNumber(page + 1, pageCount);
        }
    }

    private void drawSlotCursor(int slot) {
        int x = slotPositions[slot][0] - 5;
        int y = slotPositions[slot][1] - 5;
        canvas.drawImage(getImage(184), x, y, 0);
        // The highlight overlay pulses with frameCount. Alpha goes back to 255 so the following
        // drawing is not faded.
        canvas.setAlpha(Screen.pingPong(frameCount, 16) * 16);
        canvas.drawImage(getImage(185), x, y, 0);
        canvas.setAlpha(255);
    }

    private String getBgImagePath(int index) {
        int currentBg = getCurrentBg();
        String folder;
        // Backgrounds 2, 3 and 4 use folders "01" to "03", and any other value uses "00".
        switch (currentBg) {
            case 2:
                folder = "01";
                break;
            case 3:
                folder = "02";
                break;
            case 4:
                folder = "03";
                break;
            default:
                folder = "00";
                break;
        }
        String size = isSmallScreen() ? "small" : "large";
        // The snow variant is used only for background 0 with snow enabled. For example,
        // background 3 on a small screen resolves under "image/bg/02/default/small/".
        return String.format("image/bg/%s/%s/%s/%s.png", folder, snowEnabled && currentBg == 0 ? "snow" : "default", size,
                Utils.zeroPad(index, 2));
    }
}
