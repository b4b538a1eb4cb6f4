package jp.co.cymevan.spoonpetatsume;

import android.graphics.Rect;

import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.Sprite;

public final class GameScene extends GameSurfaceView {
    public GlGraphics canvas;
    public ImageManager textRenderer;
    public AudioPlayer audioPlayer;
    public SpriteLayer buttons;
    public int frameCount2;
    public int eventCode;
    public BillingManager billingManager;
    public volatile boolean loaded;
    int stateTimer;
    int nextState;
    boolean redrawRequested;
    int selectedPage;
    public boolean touchEnabled;
    public int scrollOffset;
    int touchX;
    int touchY;
    float scale;
    int dragStartX;
    int dragStartY;
    int dragX;
    int dragY;
    int dragDelta;
    int waitFrames;
    int fadeFrames;
    int fadeStep;
    public int state;
    public int previousState;
    private int lastDamage;
    private int currentSlot;
    private int stageBonus;
    private int[] filteredIds;
    private int equipBonus;
    private float fadeAlpha2;
    private int selectedRow;
    private int lastSlot;
    private boolean guideShown;
    public boolean debugMode = false;
    public byte[] flagBytes = new byte[250];
    public int[] slotIds = new int[30];
    public int[][][] grid;
    public int[][] cellLayout;
    public boolean visible;
    public boolean[] visibleFlags;
    public String[] dialogTexts;
    public String[] captions;
    public String[] names;
    public short[] itemPrices;
    public String[] pathNames;
    public String[] dialogTexts2;
    public String[][] itemTexts;
    public boolean[] unlocked;
    public String[][] altTexts;
    public byte[] flagBytes2;
    public byte[] itemFlags;
    public int[] itemCosts;
    public int[] eventStarts;
    public int[] iconIds;
    public String[][] itemLabels;
    public String[][] descriptionTexts;
    public int[][] cellLayoutA;
    public int[][] boundsTable;
    public int[] cellCounts;
    public short[][] animFrames;
    public int[] slotCounts;
    public boolean[][] slotEnabled;
    public int[] eventFlags;
    int[] animeIds;
    String[] animeNames;
    String[] animePaths;
    int[] animeSetIds;
    boolean[] bookFlags;
    public int[] costTable;
    public Sprite[] sprites;
    int[][] eventLimits;
    public int listCount;
    private int[][][] freePetTable;
    private int[][] placementRule;
    public final int gridColumns;
    public int completed;
    private int[] exerciseCount;
    public int[][] albumFlags;
    private int[][] buttonPos;
    public short[][] cellData;
    private boolean[] messageWaiting;
    private boolean isMuted;
    private int activeTab;
    private int defaultTab;
    int[] bgmSlider;
    public int[] counters;
    private boolean actionBusy;

    private boolean updateStep() {
        boolean keepRunning = true;
        switch (this.state) {
            case 0: {
                showBanner(1);
                clearTrigger0();
                // State 102 sets isMuted when it launches effect 900. Returning here with it set
                // keeps the current tab, fade and waiting flags instead of resetting them.
                if (this.isMuted) {
                    this.isMuted = false;
                } else {
                    releaseAllPanels();
                    this.activeTab = 0;
                    this.defaultTab = 1;
                    updateUnlockFlags();
                    this.fadeAlpha2 = 1.0F;
                }
                this.state = 100;
            }break;
            case 100:
                resetState();
                this.buttons.clear();
                setMenuButton(0);
                setHouseButton(5);
                if (this.activeTab == 0) {
                    setLeftArrowButton(2);
                    setRightArrowButton(3);
                    drawSlots();
                    refreshBottomTabs();
                } else {
                    this.buttons.remove(2);
                    this.buttons.remove(3);
                    clearSlots();
                    // The category buttons end 10 pixels short of the panel's right edge, after
                    // leaving room for the width of image 250.
                    setCategoryButtons(getPanel(this.activeTab, 0).right - getBitmapWidth(250) - 10);
                }
                setSpriteStyle(4, 84, 630);
                updateStatusValue();
                updateStatusBar();
                if (isSlotUnlocked(3)) {
                    setAdvice(24);
                }
                if (isSlotUnlocked(4)) {
                    setAdvice(26);
                }
                this.state++;
                break;
            case 101:
                if (isSlotUnlocked(4)) {
                    clearSpoonTouch(0);
                    clearSpoonTouch(4);
                    clearSpoonTouch(5);
                    // Which guide hint appears depends on the page currently shown.
                    if (this.selectedRow == 0) {
                        startMessage(getCenterX(20), getCenterY(20) + 50);
                    } else if (this.selectedRow <= 1) {
                        startSpoonEvent(40);
                    } else {
                        startSpoonEvent(30);
                    }
                } else if (isSlotUnlocked(3)) {
                    clearSpoonTouch(0);
                    clearSpoonTouch(4);
                    clearSpoonTouch(5);
                    if (this.selectedRow == 2) {
                        startMessage(getCenterX(20), getCenterY(20) + 50);
                    } else if (this.selectedRow == 0) {
                        startSpoonEvent(40);
                    } else {
                        startSpoonEvent(30);
                    }
                }
                // Input is handled here only while the screen is neither finished nor cancelled.
                // Otherwise the tail below runs and starts the exit effect.
                if (!isFinished() && !isCancelled()) {
                    if (isTopScreen()) {
                        openMenu(50);
                        this.state = 1000;
                    } else if (isStageLast()) {
                        clearPending();
                        // Toggles between the grid (tab 0) and the last chosen list tab, then
                        // steps back to 100 so the buttons are rebuilt for that tab.
                        if (this.activeTab == 0) {
                            this.activeTab = this.defaultTab;
                            this.state--;
                        } else {
                            this.activeTab = 0;
                            this.state--;
                        }
                        resetSpoonFlags();
                        break;
                    } else {
                        if (this.activeTab == 0) {
                            hideArrows();
                            GamePanel currentPanel = getPanel(this.activeTab, 0);
                            if (isGoodsScreen()) {
                                currentPanel.flingVelocity = -350.0F;
                                currentPanel.flinging = true;
                            }
                            if (isSettingsScreen()) {
                                currentPanel.flingVelocity = 350.0F;
                                currentPanel.flinging = true;
                            }
                            if (isTouched(2) || isTouched(3)) {
                                currentPanel.arrowPressed = true;
                            }

                            // Holds the page before the panel update, so the comparison below
                            // detects a page turn.
                            int previousTab = this.selectedRow;
                            currentPanel.update(this.textRenderer, true);
                            // Converts the panel scroll into grid pixels. With scrollX 100 on a
                            // 1280 by 720 canvas this gives 177; the multiply comes first so the
                            // integer division keeps precision.
                            this.equipBonus = currentPanel.scrollX * this.canvas.width / this.canvas.height;
                            this.selectedRow = currentPanel.page;
                            // A page change drops the pending selection and the scroll, so the
                            // cursor and info text never point into another page.
                            if (this.selectedRow != previousTab) {
                                this.lastSlot = -1;
                                onSelectionChanged();
                                currentPanel.resetScroll();
                                this.equipBonus = 0;
                            }
                            if (!hasOffset(currentPanel) && eventCode == 170) {
                                // Each page holds four cells, so touching cell 3 on page 2 gives
                                // index 11. Taps past the end of a partly filled last page are
                                // ignored.
                                int selectedIndex = (this.selectedRow * 4) + this.buttons.getTouchedId(0);
                                if (this.filteredIds.length > selectedIndex) {
                                    // the first tap on a cell selects it, the second one confirms
                                    if (lastSlot != this.buttons.getTouchedId(0)) {
                                        onSelectionChanged();
                                        lastSlot = this.buttons.getTouchedId(0);
                                    } else {
                                        this.stageBonus = this.filteredIds[selectedIndex];
                                        this.state++;
                                    }
                                }
                            }
                        } else {
                            GamePanel currentPanel = getPanel(this.activeTab, 0);
                            currentPanel.updateList(this.textRenderer);
                            int tag = -1;
                            if ((tag = currentPanel.getTappedIndex(this.textRenderer)) >= 0) {
                                this.stageBonus = currentPanel.getItemId(tag);
                                this.state++;
                            }
                            if (eventCode == 660) {
                                clearPending();
                                int m = this.buttons.getTouchedId(0);

                                ("tab:" + m).toString();
                                // Button ids 250 to 253 pick list tabs, but not in order: 250 is
                                // tab 1, 253 tab 2, 252 tab 3 and 251 tab 4. defaultTab is set as
                                // well, so toggling back from the grid returns here.
                                if (m == 250) {
                                	this.defaultTab = 1;
                                    this.activeTab = 1;
                                }
                                if (m == 253) {
                                	this.defaultTab = 2;
                                    this.activeTab = 2;
                                }
                                if (m == 252) {
                                	this.defaultTab = 3;
                                    this.activeTab = 3;
                                }
                                if (m == 251) {
                                	this.defaultTab = 4;
                                    this.activeTab = 4;
                                }
                            }
                        }
                    }
                    keepRunning = false;
                    break;
                }

                clearPending();
                startEffect(300, 4);
                setTrigger5();
                clearTrigger0();
                keepRunning = false;
                break;
            case 102:
                int selected = this.stageBonus;
                // During these guide steps only one item is accepted: item 0 while slot 4 is
                // unlocked, item 8 while slot 3 is. Any other pick shows the advice again and goes
                // back to 101.
                if (isSlotUnlocked(4)) {
                    if (selected != 0) {
                        setAdvice(26);
                        this.state--;
                        keepRunning = false;
                        break;
                    }
                } else if (isSlotUnlocked(3) && selected != 8) {
                    setAdvice(24);
                    this.state--;
                    keepRunning = false;
                    break;
                }
                // An item with a waiting marker goes to the confirmation prompt. Otherwise an
                // unlocked item with a zero count is ignored, and any other item opens effect 900.
                if (this.messageWaiting[selected]) {
                    hideMessage();
                    this.state++;
                } else {
                    if (this.unlocked[selected] && this.flagBytes[selected] == 0) {
                        this.state--;
                        keepRunning = false;
                        break;
                    }
                    clearPending();
                    this.currentSlot = selected;
                    startEffect(900, 4);
                    // Makes the next pass through state 0 skip the reset, so the player comes back
                    // to the same tab.
                    this.isMuted = true;
                }
                keepRunning = false;
                break;
            case 103:
                initScrollLayout("设置为%r【" + this.pathNames[this.stageBonus] + "】%r可以吗？", -20);
                this.state++;
                break;
            case 104:
                // Waits for any running action to finish before reading the answer. Either answer
                // returns to the list in state 101.
                if (!this.actionBusy) {
                    if (isSelectionValid()) {
                        playCue4();
                        int selected2 = this.stageBonus;
                        selectItem(selected2);
                        // The marker is cleared only after the item has been selected.
                        this.messageWaiting[selected2] = false;
                    } else {
                        playCue1();
                    }
                    this.state = 101;
                }
                keepRunning = false;
                break;
            case 1000:
                keepRunning = updateStateMachine();
                // Once the screen driven by updateStateMachine is no longer ready, state 100
                // rebuilds this screen's buttons.
                if (!isReady()) {
                    this.state = 100;
                }
                break;
            default:
                keepRunning = false;
                break;
        }
        return keepRunning;
    }

    
    private Bitmap2 getItemIcon(int itemIndex){
    	// A zero item flag uses image 212; any other value uses 211.
    	if(this.itemFlags[itemIndex] == 0)
    		return loadSystemImage(212);
    	else
    		return loadSystemImage(211);
    }
    
    private void drawItemList() {
        tileBackgroundOffset(274);
        int bgY = -this.canvas.offsetY;
        int headerY = 3 + bgY;	
        drawHeaderAt(loadSystemImage(279), headerY);

        GamePanel currentPanel = getPanel(this.activeTab, 0);

        if (this.activeTab != 0) {
            if (currentPanel != null) {
                currentPanel.beginDraw();
                currentPanel.clipToBounds();

                for (int i = 0; i < currentPanel.itemCount; i++) {
                    if (currentPanel.isVisible(i)) {
                        Rect row = currentPanel.getItemRect(i, false);
                        if (row != null) {
                            int rowX = row.left;
                            int rowY = row.top;
                            int rowW = row.width();
                            int rowH = row.height();
                            int midY = rowY + (rowH >> 1);
                            int index = currentPanel.getItemId(i);
                            
                            boolean scaled = false;
                            // Rows that are unlocked, have none left and carry no waiting marker
                            // are drawn at half brightness. The scale is reset at the end of the
                            // row so it does not carry over to the next one.
                            if (this.unlocked[index] 
                                    && !hasRemainingItem(index) 
                                    && !this.messageWaiting[index]) {
                                scaled = true;
                                this.canvas.setListColorScale(0.5F, 0.5F, 0.5F);
                            }
                            
                            addSpriteSized(rowX, rowY, rowW, rowH);
                            this.canvas.setTextAnchor(30);
                            if (currentPanel.selected[i]) {
                                this.canvas.setColor(0, 0, 0);
                            } else {
                                this.canvas.setColor(128, 128, 128);
                            }

                            this.canvas.drawString(this.pathNames[index], (float) (rowX + 140), (float) midY, 2);
                            Bitmap2 itemIcon = loadGoodsIcon(this.dialogTexts2[index]);
                            if (itemIcon != null) {
                                int iconX = rowX + 80;
                                // With no active-pet badge at the row's left, the icon moves 15
                                // pixels further left.
                                if (!isPetActive(index)){
                                    iconX -= 15;
                                }
                                // Icons draw at half size, or at two thirds when isPetUnowned
                                // holds. A 120 pixel icon becomes 60 or 80.
                                int width2 = itemIcon.width / 2;
                                int height2 = itemIcon.height / 2;
                                if (isPetUnowned(index)) {
                                	width2 = (itemIcon.width*2)/3;
                                	height2 = (itemIcon.height*2)/3;
                                }

                                this.canvas.drawImageScaled(itemIcon, iconX, midY, width2, height2, 3);
                            }

                            if (isPetActive(index))
                                this.canvas.drawImage(getItemIcon(index), rowX, rowY, 0);

                            int starX = rowX + rowW - 20;
                            if (this.unlocked[index]) {
                                drawNumber((int) this.flagBytes[index], (float) starX, (float) midY, 3, 6);
                            }

                            if (this.messageWaiting[index]) {
                                Bitmap2 msgIcon = loadSystemImage(59);
                                int msgW = msgIcon.width / 2;
                                int msgH = msgIcon.height / 2;
                                this.canvas.drawImageScaled(msgIcon, rowX + rowW - 45, midY, msgW, msgH, 3);
                            }

                            if (scaled) {
                                this.canvas.resetListColorScale();
                            }
                        }
                    }
                }
                this.canvas.resetClip();
            }
        } else if (currentPanel != null) {
            // draws the previous, current and next page of the grid so scrolling shows its neighbours
            for (int i = -4; i < 8; i++) {
                // Covers twelve cells at four per page: i from -4 to -1 is the previous page, 0 to
                // 3 the current one and 4 to 7 the next. lastDamage * 4 is the cell count over all
                // pages.
                int picIndex = BitmapRecycler.wrap((this.selectedRow << 2) + i, this.lastDamage * 4);
                if (picIndex >= 0 && this.filteredIds.length > picIndex) {
                    int bitmapX2 = this.filteredIds[picIndex];
                    // For i = -3 this gives column 1 on page offset -1, and for i = 5 column 1 on
                    // offset +1. Each neighbouring page is therefore drawn one canvas width to the
                    // side.
                    int displayIndex = (i + 4) % 4;
                    int displayY = (i + 4) / 4 - 1;
                    int bitmapHeight = getBitmapHeight(62);
                    int bitmapWidth = getBitmapWidth(62);
                    int displayX = this.buttonPos[displayIndex][0] + displayY * this.canvas.width - this.equipBonus;
                    // Skips cells outside the view. The value from getBitmapHeight(62) is added to
                    // X here, so it acts as the cell's horizontal extent.
                    if (this.canvas.getVisibleRight() >= displayX && displayX + bitmapHeight >= -this.canvas.offsetX) {
                        boolean scaleFlag2 = false;
                        if (this.unlocked[bitmapX2] 
                                && !hasRemainingItem(bitmapX2) 
                                && !this.messageWaiting[bitmapX2]) {
                            scaleFlag2 = true;
                            this.canvas.setColorScale(0.5F, 0.5F, 0.5F);
                        }

                        int displayY2 = this.buttonPos[displayIndex][1];
                        int midX = displayX + (bitmapHeight >> 1);
                        int midY = displayY2 + (bitmapWidth >> 1);
                        this.canvas.drawImage(loadSystemImage(62), displayX, displayY2, 0);
                        int iconY = midY + 30;
                        this.canvas.drawImage(loadGoodsIcon(this.dialogTexts2[bitmapX2]), midX, iconY, 3);

                        if (this.messageWaiting[bitmapX2]) {
                            this.canvas.drawImage(loadSystemImage(59), midX, iconY, 3);
                        }

                        if (isPetActive(bitmapX2))
                            this.canvas.drawImage(getItemIcon(bitmapX2), displayX + 21, displayY2 + 80, 0);

                        playVoiceFace();
                        this.canvas.applyTextStyle();
                        this.canvas.drawString(this.pathNames[bitmapX2], (float) midX, (float) (displayY2 + 52), 3);

                        if (this.unlocked[bitmapX2]) {
                            drawWithOffset(this.flagBytes[bitmapX2], displayX + 190, displayY2 + 270);
                        }
   
                        if (scaleFlag2) {
                            this.canvas.resetColorScale();
                        }
                    }
                }
            }

            int infoHeight = getBitmapHeight(296);
            getBitmapWidth(296);
            int infoX = getXOf(infoHeight);
            this.canvas.drawImageAt(loadSystemImage(296), infoX, 726.0F, 0);
            
            // lastSlot is only set after the bounds check in updateStep and goes back to -1 on
            // every page change, which keeps realIndex inside filteredIds.
            if (this.lastSlot >= 0) {
                int realIndex = (this.selectedRow * 4) + this.lastSlot;
                int itemId = this.filteredIds[realIndex];
                playCue28();
                this.canvas.applyTextStyle();
                int textX = infoX + 70;
                int textY = 726 + this.canvas.getFontHeight() + 45;
                this.textRenderer.drawWrappedText(this.canvas, this.itemTexts[itemId][1], textX, textY, 60);
                // The cursor sits at a fixed cell position, so it is only drawn once the page has
                // stopped scrolling.
                if (this.equipBonus == 0)
                    drawCursor(this.lastSlot);
            }
            drawLabel(this.selectedRow + 1, this.lastDamage);
            this.buttons.markDone(0);
        }
    }

    private void markEffectSlots() {
        int bg = getCurrentBg();
        int[] shelves = getShelfIds(bg);
        
        // shelves must hold at least as many entries as freePetTable[bg]. Button ids start at 1
        // because id 0 is the menu button. The -scrollOffset shift keeps the buttons in line with
        // the scrolled room.
        for (int i = 0; i < this.freePetTable[bg].length; i++) {
            int slot = shelves[i];
            if (hasGoodsAt(bg, slot)) {
                this.buttons.setOffset(i + 1, -this.scrollOffset);
            }
        }
    }

	private void tileBackgroundOffset(int bitmapId) {
		Bitmap2 bmp = loadSystemImage(bitmapId);
		if (bmp != null) {
		    int bw = bmp.width;
		    int bh = bmp.height;
		    // the tiles drift with the frame counter
		    int startX = -this.canvas.offsetX + (this.frameCount2 % bw) - bw;
		    // With bw 64 at frame 100, startX lies 28 pixels left of the visible edge. startY
		    // moves up by frameCount2 % bh, so the first row always begins at or above the top.
		    int startY = -this.canvas.offsetY - (this.frameCount2 % bh);
		    // Two extra tile widths cover the column hanging off the left edge and the partial
		    // column at the right.
		    int endX = this.canvas.width + bw * 2;
		    int endY = this.canvas.height;
		    for (int y = startY; y < endY; y += bh) {
		        for (int x = startX; x < endX; x += bw) {
		            this.canvas.drawImage(bmp, x, y, 32);
		        }
		    }
		}
	
	}

	private void updateUnlockFlags() {
		// Everything is cleared first, so ids that fail isValidSlot stay false.
		clearUnlockFlags();
		for (int i = 0; i < 250; i++) {
		    if (isValidSlot(i)){
		    	boolean unlock = false;
		        // An id counts as waiting when it sits in any of the 30 slots except positions 0
		        // and 7.
		        for (int j = 0; j < this.slotIds.length; j++) {
		        	if (this.slotIds[j] == i) {
		        		if (j != 0 && j != 7){
		        			unlock = true;
		        			break;
		        		}
		        	}
		        }
		        if (250 <= i && counters[14] == i - 250){
		        	unlock = true;
		        }

		        this.messageWaiting[i] = unlock;
		    }
		}
	}
	
	private void tileBackgroundFill(int bitmapId) {
	    Bitmap2 bmp = loadSystemImage(bitmapId);
	    if (bmp != null) {
	        int bw = bmp.width;
	        int bh = bmp.height;
	        int startX = -this.canvas.offsetX;
	        int startY = -this.canvas.offsetY;
	        int endX = this.canvas.width;
	        int endY = this.canvas.height;
	        for (int y = startY; y < endY; y += bh) {
	            for (int x = startX; x < endX; x += bw) {
	                this.canvas.drawImage(bmp, x, y, 32);
	            }
	        }
	    }
	}

	private void clearUnlockFlags() {
		// messageWaiting needs at least 250 entries, one per item id.
		for (int i = 0; i < 250; i++) {
		    this.messageWaiting[i] = false;
		}
	}

    private void drawDetailPanel(int bitmapId) {
        int bitmapHeight = getBitmapHeight(62);
        int bitmapWidth = getBitmapWidth(62);
        int centerX = this.canvas.centerX(bitmapHeight);
        this.canvas.drawImageAt(loadSystemImage(62), centerX, 200.0F, 0);
        markHit(centerX, 200, bitmapHeight, bitmapWidth);

        int imgCenterX = centerX + (bitmapHeight >> 1);
        int imgCenterY = 200 + (bitmapWidth >> 1);

        this.canvas.drawImage(getImageAt(bitmapId), imgCenterX, imgCenterY + 30, 3);

        this.canvas.applyTextStyle();
        
        playCue24();
        this.canvas.drawString(this.animeNames[bitmapId], imgCenterX, 255.0F, 3);

        int panelHeight = getBitmapHeight(297);
        int panelWidth = getBitmapWidth(297);
        int panelX = getXOf(panelHeight);
        this.canvas.drawImageAt(loadSystemImage(297), panelX, 500.0F, 0);
        markHit(panelX, 500, panelHeight, panelWidth);

        playCue28();
        this.canvas.applyTextStyle();
        int textX = panelX + 70;
        int textY = 500 + this.canvas.getFontHeight() + 45;
        this.textRenderer.drawWrappedText(this.canvas, this.animePaths[bitmapId], textX, textY, 60);
    }

    private void applyColorFilter(int intensity) {
        // keeps the current colour, fills the screen with black at the given alpha, then restores it
        BitmapRecycler.push(this.canvas.colorStack[0], this.canvas.colors[0]);
        BitmapRecycler.push(this.canvas.colorStack[1], this.canvas.colors[1]);
        BitmapRecycler.push(this.canvas.colorStack[2], this.canvas.colors[2]);
        BitmapRecycler.push(this.canvas.colorStack[3], this.canvas.colors[3]);
        this.canvas.setFillColor(0, 0, 0, intensity);
        this.canvas.fillScreen();
        this.canvas.setFillColor(BitmapRecycler.pop(this.canvas.colorStack[0]), BitmapRecycler.pop(this.canvas.colorStack[1]), BitmapRecycler.pop(this.canvas.colorStack[2]), BitmapRecycler.pop(this.canvas.colorStack[3]));
    }

    private boolean updateLocateItem() {
    	boolean needsCue = false;
        switch (this.state) {
            case 0: {
                showBanner(1);
                this.state = 100;
                return true;
            }
            case 100: {
                this.guideShown = false;
                resetState();
                this.buttons.clear();
                setCloseButton(0);

                ("locatingItemId:" + currentSlot).toString();
				int bg = counters[14];
				int[] s = getShelfIds(bg);
				// A slot that fails the checks gets no button. Button ids are i + 1 because id 0
				// is the close button.
				for (int i=0; i<s.length; i++){
					int slot = s[i];
					boolean put = false;
					if (hasGoodsAt(bg, slot) && canUseItem(bg, slot, currentSlot) ){
						int itype = itemFlags[currentSlot];
						
						// the slot's placement rule decides which kind of item fits
						switch (placementRule[bg][slot]) {
						// Rules 0 and 1 take items with item flag 0 for which isPetUnowned is
						// false, and rule 2 the same with flag 1. Rule 3 takes only items for
						// which isPetUnowned holds. Any other rule value places nothing.
						case 0:
							if (!isPetUnowned(currentSlot) && itype == 0)
								put = true;
							break;
						case 1:
							if (!isPetUnowned(currentSlot) && itype == 0)
								put = true;
							break;
						case 2:
							if (!isPetUnowned(currentSlot) && itype == 1) 
								put = true;
							break;
						case 3:
							if (isPetUnowned(currentSlot))
								put = true;
						}
					}
					if (!put){
						("can't put:"+currentSlot+" to "+slot).toString();
						continue;
					}
					("can put:"+currentSlot+" to "+slot).toString();
			        drawSprite(i+1, getModeAt(bg, slot), getSlotOffset(bg, slot), 180, slot);
				}

                if (isSlotUnlocked(3)) {
                    clearSpoonTouch(0);
                    setAdvice(25);
                	startSpoonEvent(10);
                }
                if (isSlotUnlocked(4)) {
                	clearSpoonTouch(0);
                }
                if (!this.guideShown && !isSlotUnlocked(10)){
               		startSpoonEvent(20);
                }
                
                refreshCounts();
                this.state++;
                return true;
            }
            case 101: {
	            markEffectSlots();
	            
	            // Codes 10 and 90 leave without placing anything. Code 180 places the item at the
	            // touched button and refreshes the waiting markers before moving on.
	            switch (eventCode){
	            case 10:
	            case 90:
                    playCue1();
                    startEffect(800, 4);
	            	break;
	            case 180:
                    playCue4();
                    int slot = buttons.getTouchedId(0);
                    setSlotItem(slot, this.currentSlot);
                    updateUnlockFlags();
                    ++this.state;
                    break;
	            }
	            refreshCounts();
                break;
            }
            case 102: {
                // A 20 frame countdown runs before state 103 checks the selection.
                setCountDownFrameTimer(20);
                this.state++;
                return true;
            }
            case 103: {
            	// The slot 3 guide step and normal play both save with false and leave through
            	// effect 800. The slot 4 step saves with true and advances the state instead.
            	if (isSelectionValidAt(0)){
            	    boolean guideContinues = true;
	                if (isSlotUnlocked(3)) {
	                    hideMessageAt(4);
	                    clearBitFlag(3);
	                    guideContinues = false;
	                } else if (isSlotUnlocked(4)) {
	                    clearBitFlag(4);
	                    hideMessageAt(5);
	                    setAdvice(27);
	                    saveGame(true);
	                    this.guideShown = false;
	                    ++state;
	                } else {
	                    guideContinues = false;
	                }
					if (!guideContinues){
		                saveGame(false);
						startEffect(800, 4);
					}
            	}
                break;
            }
            default:
                break;
        }
        // Cases 0, 100 and 102 return true directly; every other path returns false.
        return needsCue;
    }

	private int getPriceLevel(int model) {
		// Extra-slot models start from 64 and others from 18, so 5 exercises give 69 or 23.
		return exerciseCount[model] + (isExtraSlot(model) ? 64 : 18);
	}

}
