package jp.co.cymevan.spoonpetatsume;

import android.graphics.Rect;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.SpriteData;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.engine.surface.TouchInput;

public final class GameScene extends GameSurfaceView {
	private static final int[] slotSizes = new int[] { 286, 242, 246, 164 };

	public GlGraphics canvas;
	public TouchInput textRenderer;
	public AudioPlayer audioPlayer;
	public ButtonSet buttons;
	public SubController subController;
	public int eventCode;
	public int cursor;
	public Overlay overlay;
	public volatile boolean loading;
	int selectMode;
	boolean dirty;
	public boolean touchEnabled;
	public int scrollOffset;
	int holdFrames;
	float zoom;
	int viewX;
	int viewY;
	int viewDepth;
	public int giftCount;
	int bgColor;
	int bgIndex2;
	public int state;
	public int stateArg;
	private int subMenuY;
	private int subMenuHeight;
	private boolean isDragging;
	private boolean spoonRotated;
	private int selectedItem;
	private boolean dirtyFlag;
	private int customX;
	private int customY;
	public boolean debugMode = false;
	public byte[] flagBytes = new byte[250];
	public int[] petItemIds = new int[30];
	/** Per slot: 0 pet id, 1 color, 2 spent value, 3 return timer, 4 kind, 5 frame, 6 base value, 7 item id, 8 attract index */
	public short[][] petStats;
	public String[] petNames;
	public String[] pathNames;
	public String[] messages;
	public short[] slotBonus;
	public short[] moodValues;
	public String[] labels;
	public boolean[] unlocked;
	public byte[] itemFlags;
	public int[][] damageGrid;
	public int[] itemIds;
	public int[] itemCosts;
	public int[] eventStarts;
	public int[] costTable;
	public String[][] textTable;
	public int[] animCounts;
	public int[] levelTable;
	public int[] kindBonus;
	public boolean[][] seenFlags;
	public int[][] cellValues;
	int[] orderList;
	int pickCount;
	public int[] sizeTable;
	public SpriteData[] sprites;
	int[][] layoutTable;
	private boolean autoScroll;
	public int resumeState;
	public int resumeStep;
	private ActionBox actionBox;
	public int menuCursor;
	private int[] hungerLevels;
	public int[][] cacheIndex;
	public int[][] albumFlags;
	private int[][] buttonPos;
	private String[] fallbackNames;
	private int[] baseCosts;
	/** Pending gifts: 0 slot, 1 item id, 2 silver, 3 gold */
	public short[][] cellData;
	private ScrollPanel[] effectSprites;
	public int[] counters;
	private boolean busy;
	private boolean actionBusy;

	private void dismissPet(int slot, boolean withGift) {
		if (hasPet(slot)) {
			if (withGift) {
				short baseValue = petStats[slot][6];
				short spent = petStats[slot][2];
				short petId = petStats[slot][0];
				short itemId = petStats[slot][7];
				short kind = petStats[slot][4];
				int earned = baseValue - spent;
				if (earned > 0) {
					short bonus = slotBonus[slot];
					int rate = kindBonus[kind];
					int silver = earned * bonus;
					if (silver >= 0) {
						// Silver is earned times slot bonus plus a random extra, scaled by
						// rate/100/250 and floored at 1: 500 earned at bonus 10 and rate 100 with
						// no extra gives 5000*100/100/250 = 20.
						silver = BitmapRecycler.clamp((silver
								+ BitmapRecycler.randomBelow(BitmapRecycler.clamp(silver / 2, 1, Integer.MAX_VALUE) - 1))
								* rate / 100 / 250, 1, Integer.MAX_VALUE);
					}
					if (silver >= 0) {
						("orei sliver:" + silver + ":" + slot + ", " + (int) baseValue + ", " + (int) bonus + ", "
								+ rate + ", " + (int) itemId).toString();
						short gold;
						// Nothing spent yet: small chance the gift is paid in gold instead of silver
						if (spent <= 0 && BitmapRecycler.chance(checkRange(getCurrentBg(), petId) ? 4 : 8, 100)) {
							silver = 0;
							gold = (short) BitmapRecycler.clamp(earned * 1 / 2, 1, Integer.MAX_VALUE);
							("orei gold:" + (int) gold + ":" + slot + ", " + (int) baseValue + ", " + (int) bonus
									+ ", " + rate).toString();
						} else {
							gold = 0;
						}
						String.format("礼物 (G:%d S:%d) - 现在 (G:%d S:%d)", Integer.valueOf(gold),
								Integer.valueOf(silver), Integer.valueOf(getGold()), Integer.valueOf(getSilver()));
						// The queue holds at most 100 gifts; when full, the oldest is paid out
						// through removeGift and the rest shift down before the new one is
						// appended.
						if (giftCount == 100) {
							removeGift(0);
						}
						cellData[giftCount][0] = (short) slot;
						cellData[giftCount][1] = (short) itemId;
						cellData[giftCount][2] = (short) silver;
						cellData[giftCount][3] = (short) gold;
						giftCount++;
					}
				}
			}
			clearPlacement(slot);
			// Return timer grows by 8 to 23, since nextInt() & 0xf is 0..15.
			petStats[slot][3] += (BitmapRecycler.random().nextInt() & 0xf) + 8;
			new StringBuilder().append(petNames[slot]).append("后回来");
		}
	}

	private static boolean isThresholdReached(int day, int rank, int level) {
		// True when (day, rank, level) is at least (2016, 2, 5), compared field by field in that
		// order.
		return day >= 2016 && (2016 < day || rank >= 2 && (2 < rank || level >= 5));
	}

	private static void consume(Object o) {
		o.toString();
	}

	public static void invokeDraw(Stage node, GlGraphics g, int x, int y) {
		if (node != null) {
			node.draw(g, x, y);
		}
	}

	private void drawSpoon(GlGraphics g) {
		if (isDragging) {
			float x = actionBox.getX();
			float y = actionBox.getY();
			// With dirtyFlag set, the custom position replaces the action box position after
			// conversion to screen coordinates.
			if (dirtyFlag) {
				x = toScreenX(customX);
				y = toScreenY(customY);
			}
			Bitmap2 img = getSpoonImage();
			// The spoon is tilted 30 degrees while rotated, anchored at its full width and height.
			float deg = this.spoonRotated ? 30.0f : 0.0f;
			float anchorX = (float) img.width;
			float anchorY = (float) img.height;
			g.drawImage(img, anchorX, anchorY, x, y, deg);
		}
	}

	private void drawShelf(Bitmap2 item) {
		int iconHeight = getBitmapHeight(9);
		int iconWidth = getBitmapWidth(9);
		int x = getXOf(iconHeight);

		GlGraphics g = this.canvas;
		Bitmap2 icon = loadSystemImage(9);
		g.drawImage(icon, (float) x, 160.0f, 0);

		if (item != null) {
			// Entries 2 and 3 of slotSizes are the shelf item's width and height.
			int pw = slotSizes[2];
			int ph = slotSizes[3];

			int px = clampValue(pw, x, x + iconHeight);
			int py = clampValue(ph, 160, (160 + iconWidth));
			drawImageRegion(item, px, py, pw, ph, 0);
		}
	}

	private void drawHeaderAt(Bitmap2 item, int y) {
		if ( item != null ) {
			GlGraphics g = this.canvas;
			g.drawImage(item, (float) (this.canvas.viewWidth / 2),  y, 1);
		}
	}


	private void drawButtonAt(Bitmap2 item, int x, int y) {
		//　ボタン絵
		int iconPosX = getCenterX(12);
		int iconPosY = getCenterY(12);
		if ( isTouched(12) ) {
			this.canvas.setColor(0.8f, 0.8f, 0.95f);
		}
		GlGraphics g = this.canvas;
		g.drawImage(item, iconPosX, iconPosY, x, y, 3);
		// Reset after drawing so the touch tint does not carry over to later draws.
		if ( isTouched(12) ) {
			this.canvas.resetColor();
		}
	}

	private void drawImageRegion(Bitmap2 img, int dx, int dy, int dw, int dh, int rotation) {
		if (img != null) {
			try {
				this.canvas.drawRegion(img, 0, 0, img.width, img.height, dx, dy, dw, dh, rotation);
			} catch (Exception e) {
				onDrawError();
				this.canvas.setColor(0, 0, 0, 192);
				GlGraphics g = this.canvas;
				float f = (float) ((dw / 2) + dx);
				float f2 = (float) ((dh / 2) + dy);
				g.drawText("Read error", f, f2, 3);
				this.canvas.setAlpha(255);
			}
		}
    }

	private void drawPanelList(ScrollPanel paper) {
		if (paper != null) {
			paper.drawItems();
			paper.layoutAll();

			for (int i = 0; i < paper.count; i++) {
				// Only rows inside the visible area are drawn.
				if (paper.containsPoint(i)) {
					Rect ui = paper.itemRect(i, false);

					if (ui != null) {
						int left = ui.left;
						int top = ui.top;
						int region_width = ui.width();
						int region_height = ui.height();
						int u_vcenter = top + (region_height / 2);
						String txt = paper.itemLabel(i);
						addSpriteSized(left, top, region_width, region_height);
						drawImages();
						if (paper.selected[i]) {
							this.canvas.setColor(0, 0, 0);
						} else {
							this.canvas.setColor(128, 128, 128);
						}
						int p = 40;
						int dx = left + 96 + p;
						int u_hcenter = u_vcenter + 5;
						GlGraphics g = this.canvas;
						g.drawText(txt, (float) dx, (float) u_hcenter, 2);
						int value = paper.itemValue(i);
						int u_right = (left + region_width) - 24;

						if (!isExtraSlot(value)) {
							GlGraphics g1 = this.canvas;
							String countStr = countSetBits(value) + "/" + getPriceLevel(value);
							g1.drawText(countStr, (float) u_right, (float) u_vcenter, 6);

							GlGraphics g2 = this.canvas;
							Bitmap2 img = getFaceImage(value);
							int dx2 = left + 76;
							g2.drawImage(img, dx2, u_vcenter, 3);
						} else {
							GlGraphics g3 = this.canvas;
							String countStr = countSetBits(value) + "/" + getPriceLevel(value);
							g3.drawText(countStr, (float) u_right, (float) u_vcenter, 6);

							GlGraphics g4 = this.canvas;
							Bitmap2 img = loadSystemImage(0);
							g4.drawImage(img, left + 80 - 4, u_vcenter, 3);
						}
					}
				}
			}
			this.canvas.flush();
		}
	}

	private static void setStats(int[] row, int a, int b, int c) {
		row[0] = a;
		row[1] = b;
		row[2] = c;
		// Entry 3 is always 100 and entry 4 starts at 0.
		row[3] = 100;
		row[4] = 0;
	}

	private void drawItemRow(int[] rc, Bitmap2 itemImg, Bitmap2 labelImg, Bitmap2 htm, int dx, int dy) {
		// ボタン本体
		int r_left = rc[0];
		int r_top = rc[1];
		int r_width = rc[2];
		int r_height = rc[3];
		int r_hcenter = (r_width / 2) + r_left;
		int r_vcenter = r_top + (r_height / 2);

		GlGraphics g = this.canvas;
		g.drawImage(itemImg, r_hcenter, r_vcenter, 3);
		// Bar clipped to the current fill width in rc[4]
		GlGraphics g2 = this.canvas;
		int r_hw = rc[4];
		int h_label = labelImg.height;
		int x2 = clampValue(itemImg.width, r_left, r_left + r_width);
		g2.drawImage(labelImg, 0, 0, r_hw, h_label, (float) (x2 + dx), (float) (r_vcenter + dy), 2);
		GlGraphics g3 = this.canvas;
		float f3 = (float) (rc[4] + r_left);
		float f4 = (float) r_vcenter;
		g3.drawImage(htm, f3, f4, 3);
	}

	private void layoutMenu(int[][] contents, int x, int y, int ofsy) {
		getBitmapHeight(150);
		int base_height = getBitmapWidth(150);
		getSubMenuWindowW();
		int subMenuH = getSubMenuWindowH();

		int scroll_width = getBitmapHeight(130);
		int scroll_height = getBitmapWidth(130);

		int width;
		int base_x_gap;
		int base_y_gap;
		// Fewer than 9 entries: two columns with 30-pixel gaps, centered against the base window;
		// otherwise three columns with 15-pixel gaps.
		if (9 > contents.length) {
			int ty = this.canvas.measureHeight(base_height) + ofsy;
			this.subMenuY = (base_height / 2) + ty - (subMenuH / 2);
			base_y_gap = 30;
			width = 2;
			base_height = subMenuH;
			base_x_gap = 30;
		} else {
			this.subMenuY = this.canvas.measureHeight(base_height) + ofsy;
			width = 3;
			base_y_gap = 15;
			base_x_gap = 15;
		}
		this.subMenuHeight = base_height;

		int ofsx = (this.canvas.viewWidth / 2) + 0;
		int ofsy2 = (this.canvas.viewHeight / 2) + ofsy;

		int startx = ofsx - (((scroll_width * width) + 30) / 2);
		int starty = ofsy2 - (((scroll_height * width) + 30) / 2);
		int spx = scroll_width + base_x_gap;
		int spy = scroll_height + base_y_gap;

		for (int i = 0; i < contents.length; i++) {
			int px = i % width;
			int py = i / width;
			// Button ids run from x; entries with a negative first value are skipped but still
			// take their grid cell.
			int fn = x + i;
			int xx = startx + (spx * px);
			int yy = starty + (spy * py);
			if (contents[i][0] >= 0) {
				attachPart(fn, contents[i][0], xx, yy, contents[i][1]);
				// The entry whose second value equals y is shown disabled.
				if (contents[i][1] == y) {
					buttons.enabled[fn] = false;
				}
			}
		}
	}

	public static boolean isValidSlot(int slot) {
		// Both ends are inclusive, so 0..250 passes.
		return slot >= 0 && 250 >= slot;
	}

	private boolean assignPet(int slot, int petId, int colorChoice, int baseColor, int attractXor, boolean needSpace) {
		boolean occupied = false;
		int itemId = petItemIds[petId];

		if (isValidSlot(itemId)) {
			boolean locked;

			int bg = getCurrentBg();
			if (!isSlotRestricted(petId) || !checkRange(bg, petId)) {
				locked = false;
			} else {
				locked = true;
			}

			if (!locked) {
				petStats[slot][0] = (short) petId;
				petStats[slot][1] = (short) colorChoice;
				// Spent and base both start at baseColor, so a pet dismissed at once earns
				// nothing.
				petStats[slot][2] = (short) baseColor;
				petStats[slot][6] = (short) baseColor;
				petStats[slot][7] = (short) itemId;
				petStats[slot][8] = (short) attractXor;
				int koid = damageGrid[itemId][colorChoice];
				petStats[slot][4] = (short) koid;
				// A kind with no animation frames is cleared and the method returns false.
				if (animCounts[koid] <= 0) {
					clearPlacement(slot);
				} else {
					int setKoid = BitmapRecycler.randomBelow(animCounts[koid] - 1);
					petStats[slot][5] = (short) setKoid;
					if (needSpace) {
						if (isSlotRestricted(petId)) {
							int monoIds = computeMenuOffset(petId);
							while (countItemsOf(monoIds) >= 0) {
								bumpCounter(monoIds);
							}
						}

						hungerLevels[slot] = BitmapRecycler.addClamped(hungerLevels[slot], 0, 9999, 1);

						cacheIndex[slot][itemId] = BitmapRecycler.addClamped(cacheIndex[slot][itemId], 0, 200, 1);
						// Once one entry passes 99, scale all others down to 70%
						if (99 < this.cacheIndex[slot][itemId]) {
							for (int idx = 0; idx < 250; idx++) {
								if (1 < this.cacheIndex[slot][idx]) {
									this.cacheIndex[slot][idx] = (this.cacheIndex[slot][idx] * 7) / 10;
								}
							}
						}

						if (counters[12] <= 0 && !isSlotDisabled(slot)) {
							// With hunger 30 on an available slot, debt is 20 and the odds are (2
							// + 2.5) * 100 = 450 in 10000.
							float debt = hungerLevels[slot] - (isPetAvailable(slot) ? 10f : 4f);
							if (!(debt < 0)) {
								occupied = BitmapRecycler.chance((int) (((debt / 10f) + 2.5f) * 100), 10000);
							}
							if (occupied) {
								setPresentRequest(slot);
							}
						}
					}
					// True whenever the pet is placed; the present roll only decides
					// setPresentRequest.
					occupied = true;
				}
			}
		}
		return occupied;
	}

	private static boolean isSlotFull(int[] ls) {
		// Full when entry 2 equals entry 4.
		return ls[2] == ls[4];
	}

	/**
	 * Returns false in the waiting states so the caller keeps this flow active.
	 */
	private boolean updateBuyFlow() {
		boolean back = true;
		switch (state) {
		case 0:
			showBanner(1);
			clearTriggers();
			clearTrigger0();
			releaseAllPanels();
			state = 100;
			break;

		case 100:
			resetState();
			buttons.clear();
			setMenuButton(0);
			setHouseButton(5);
			state++;
			break;

		case 101:{
			back = false;
			// Finishing or cancelling leaves the flow, with the same exit as after a purchase.
			if (isFinished() || isCancelled()) {
				clearPending();
				setTrigger5();
				clearTrigger0();
				startEffect(300, 4);
				break;
			}
			if( isTopScreen()){
				openMenu(470);
				state = 1000;
				break;
			}
			ScrollPanel area = getPanel(0, 0);
			if (area != null) {
				area.handlePointer(this.textRenderer);
				int hit = area.hitIndex(this.textRenderer);
				if (hit >= 0) {
					this.selectedItem = area.selectedValue();

					// Until slot 50 is unlocked only item 0 reacts and leads to the expansion
					// prompt; afterwards the current background is ignored, an owned entry goes to
					// the use prompt and any other to the purchase prompt.
					if (!isSlotUnlocked(50)) {
						if (this.selectedItem == 0) {
							state = 200;
						}
					} else {
						if ( this.selectedItem != this.getCurrentBg()) {
							if (canAffordStock(this.selectedItem)) {
								state = 400;
							} else {
								state = 300;
							}
						}
					}
				}
			}
			break;}

		case 200:
			hideMessage();
			initScrollLayout("要扩建房子吗？", -20);
			state++;
			break;

		case 201:{
			back = false;
			// Waits until the prompt is no longer busy before reading the answer.
			if (this.actionBusy) {
				break;
			}
			if (isSelectionValid()) {

				if (canAffordPrice(this.selectedItem)) {
					addToCounter6(-this.baseCosts[0]);

					hideMessageAt(50);
					getNiwasakiScroller().offset = this.scrollOffset;
					saveGame(false);
					this.autoScroll = true;
					hideMessage();
					playCue5();
					setSystemMessage("房子已经扩建啦！");
					state++;
					break;

				}
				hideMessage();
				setSystemMessage("【金汤匙】不足...");
				state = 101;
				break;
			}
			state = 101;
			break;
		}

		case 202:
			back = false;
			if (!busy) {
				startEffect(300, 4);
			}
			break;

		case 300:
			hideMessage();
			initScrollLayout("【" + this.fallbackNames[selectedItem] + "】%r要购买吗？", -20);
			state++;
			break;

		case 301:{
			back = false;
			if (this.actionBusy) {
				break;
			}
			if (isSelectionValid()) {

				if (canAffordPrice(this.selectedItem)) {
					resetPetSlot(this.selectedItem);

					hideMessage();
					playCue5();
					setSystemMessage("【" + this.fallbackNames[selectedItem] + "】%r买了！");
					state++;
				} else {
					hideMessage();
					setSystemMessage("【金汤匙】不足...");
					state = 101;
				}
			} else {
				state = 101;
			}
			break;}

		case 302:
			back = false;
			if (!busy) {
				// After buying, go straight to the use prompt.
				state = 400;
			}
			break;

		case 400:
			hideMessage();
			initScrollLayout("【" + this.fallbackNames[this.selectedItem] + "】%r需要吗？", -20);
			state++;
			back = false;
			break;

		case 401:{
			back = false;
			if (this.actionBusy) {
				break;
			}
			// Set before checking, so declining also returns to the list.
			state = 101;
			if (isSelectionValid()) {
				playCue4();
				restoreSlots(this.selectedItem);
				startEffect(300, 4);
				clearTriggers();
				clearTrigger0();
			}
			break;}

		case 1000:
			back = updateStateMachine();
			if (!isReady()) {
				// Once the opened menu is no longer ready, rebuild this screen's buttons.
				state = 100;
			}
			break;

		default:
			back = false;
			break;
		}
		return back;
	}

	private boolean canAffordStock(int index) {
		return isSlotUnlocked(index + 50);
	}

	private boolean updateGiftFlow() {
		boolean back = true;
		boolean handled = false;
		switch (state) {
		case 0:
			showBanner(1);
			clearTriggers();
			clearTrigger0();
			this.bgColor = 0;
			this.bgIndex2 = 0;
			state = 100;
			break;

		case 100: {
			releasePanel(0);
			ScrollPanel area = getPanel(0, 0);
			if (area != null) {
				// Restores the list's previous selection saved by copyListState.
				area.selectedIndex = this.bgColor;
				area.setSelected(this.bgIndex2);
			}

			resetState();
			buttons.clear();
			setMenuButton(0);
			setHouseButton(5);
			setSpriteStyle(1, 169, 190);
			setButtonCenterX(1);
			setButtonBaseBottom(1);
			shiftSpriteX(1, -55);

			// Accept-all is disabled while no gifts are pending.
			if (this.giftCount <= 0) {
				buttons.enabled[1] = false;
			}
			state++;
			break;
		}

		case 101:{
			ScrollPanel area = getPanel(0, 0);
			// A hit on a list row ends the step here, so no event code is handled in the same
			// frame.
			picked: {
				if (area != null) {
					area.handlePointer(this.textRenderer);
					int placed = area.hitIndex(this.textRenderer);
					if (placed >= 0) {
						if (isSelectionValidAt(0)) {
							setCountDownFrameTimer(1);
							playVoice(2);
							removeGift(area.itemValue(placed));
							saveGame(false);
							copyListState(area);
							// Going back to 100 rebuilds the list without the accepted gift.
							state -= 1;
							handled = true;
						}
						break picked;
					}
				}
				switch (this.eventCode) {
				case 0:
					copyListState(area);
					openMenu(40);
					state = 1000;
					break;
				case 10:
				case 90:
					clearPending();
					startEffect(300, 4);
					setTrigger5();
					clearTrigger0();
					break;
				case 190: {
					// Accept every pending gift at once
					playVoice(2);
					for(int i = 0; i < this.giftCount ; i++){
						addToCounter5(this.cellData[i][2]);
						addToCounter6(this.cellData[i][3]);
					}
					// Reset only after every entry has been credited.
					this.giftCount = 0;
					saveGame(false);
					state -= 1;
				}
					break;
				default:
					break;
				}
			}
			// Only a gift taken from the list reports true.
			back = handled;
			break;
		}

		case 1000:
			back = updateStateMachine();
			if (!isReady()) {
				state = 100;
			}
			break;

		default:
			back = false;
			break;
		}
		return back;
	}

	private boolean canAffordPrice(int index) {
		int price = this.baseCosts[index];
		// The price is halved while counter 15 is positive: 300 becomes 150.
		return canAfford(counters[15] > 0 ? price / 2 : price);
	}

	private void releaseAllPanels() {
		for (int i = 0; i < this.effectSprites.length; i++) {
			releasePanel(i);
		}
	}

	/**
	 * Pays the entry's silver and gold into counters 5 and 6 before dropping it; selected must be
	 * below giftCount.
	 */
	private void removeGift(int selected) {
		addToCounter5(this.cellData[selected][2]);
		addToCounter6(this.cellData[selected][3]);
		int ic = selected;
		// Rows selected+1..99 each move down one place; row 99 keeps its old contents, and
		// giftCount marks where the live entries end.
		while (ic < 99) {
			for (int l = 0; l < 4; l++) {
				this.cellData[ic][l] = this.cellData[ic + 1][l];
			}
			ic++;
		}
		this.giftCount--;
	}

	private void drawSlots() {
		for (int i2 = 0; i2 < 4; i2++) {
			int item_h = getBitmapHeight(91);
			int item_w = getBitmapWidth(91);
			addFrameRaw(i2 + 20, this.buttonPos[i2][0], this.buttonPos[i2][1], item_h,
					item_w, 170, i2);
		}
	}

	private boolean hasPanel(int len) {
		return effectSprites != null && effectSprites[len] != null;
	}

	private void clearSlots() {
		for (int i = 0; i < 4; i++) {
			buttons.removeSprite(i + 20);
		}
	}

	private void releasePanel(int index) {
		if (hasPanel(index)) {
			this.effectSprites[index].release();
			// Cleared after release so a second call does nothing.
			this.effectSprites[index] = null;
		}
	}

	private ScrollPanel createPanel(int mode) {
		int sz = 0;
		// This count pass must use the same filter as the fill pass below, or the panel's size and
		// its items disagree; item 95 is always left out.
		for (int i = 0; i < this.cursor; i++) {
			int item = this.itemCosts[i];
			if ((this.unlocked[item] || flagBytes[item] != 0) && item != 95) {
				if (checkCondition(item, mode)) {
					sz++;
				}
			}
		}
		ScrollPanel panel = new ScrollPanel(this, sz, 1);
		panel.setMargin(7, 1);
		panel.setPadding(12, 8);
		panel.setSize(510, 96);
		panel.setPosition(canvas.toPixels(panel.getWidth() + 60), 216);
		panel.scrollY = 0;
		panel.scrollX = 0;
		for (int i2 = 0; i2 < this.cursor; i2++) {
			int i = this.itemCosts[i2];
			if (this.unlocked[i] || flagBytes[i] != 0) {
				if (i != 95) {
					if (checkCondition(i, mode)) {
						panel.addItem(panel.textOf(""), 0, i);
					}
				}
			}
		}
		panel.closable = true;
		panel.modal = true;
		panel.finish();
		panel.setCursor(0);
		panel.rowHeight = 60;
		panel.alpha = 0.93f;
		return panel;
	}
}
