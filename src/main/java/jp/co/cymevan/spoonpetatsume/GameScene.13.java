package jp.co.cymevan.spoonpetatsume;

import android.content.Intent;
import android.graphics.Rect;

import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.Sprite;
import jp.co.cymevan.engine.surface.Stage;
import jp.co.cymevan.widget.ButtonPanel;

public final class GameScene extends GameSurfaceView {
	public GlGraphics canvas;
	public ImageManager textRenderer;
	public ButtonManager buttons;
	public int eventCode;
	public BillingManager billingManager;
	public volatile boolean running2;
	boolean stateFlag;
	boolean updateFlag;
	public int counter10Value;
	float fadeAlpha;
	int tabState;
	int cursorIndex;
	public volatile boolean loadingBusy;
	boolean dialogShown;
	public int counter8Value;
	int listScrollDelta;
	int listTopRow;
	int listSelection;
	public int subState;
	public int modeTimer;
	public int modeStep;
	public int modeCounter;
	public int modeResult;
	private int itemTotal;
	private int shotCount;
	public byte[] flagBytes = new byte[250];
	public int[] petStats = new int[30];
	public short[][] boundsTable;
	public boolean loaded;
	public String[] names;
	public String[] itemDescriptions;
	public String[] descriptions;
	public String[] dialogTexts;
	public String[] goodsIconNames;
	public byte[] itemFlags;
	public int[][] damageGrid;
	public int[] animCounts;
	int[] animeDelays;
	int[] layoutX;
	int[] layoutY;
	String[] labelTexts;
	String[] captionTexts;
	int[] animeSetIds;
	public int[] spriteIds;
	public Sprite[] sprites;
	int[][] spriteFrames;
	private int[][] placementRule;
	private int[][] routeWalkable;
	private int[] bubbleX;
	private int[] bubbleY;
	private Tweener[] bubbleBoxes;
	private int[] bubbleSpeeds;
	private int[] nextTargets;
	private String[] bubbleTexts;
	public String[] albumNames;
	public int[][] cacheIndex;
	private int[] frameIndexes;
	public int[][] albumFlags;
	private int[] goodsPrices;
	private int[] goodsImageIds;
	public short[][] cellData;
	private int[] shotPetIndices;
	int[] markerX;
	int[] markerY;
	int[] markerStates;
	private boolean saving;
	public int[] counters;
	public long[] timestamps;
	public int[] bitFlags;
	private int[] timers;
	private int[] waitTimers;
	private Stage[] animeSlots;
	public Bitmap2[] cellSprites;
	public String[] cellNames;
	public int[] cellIndexes;
	public String[] cacheKeys;
	public int[] cacheSlots;
	public long[] cacheTimes;
	public GActivity activity;

	// The bit flag block always lives at offset 280 of the save data.
	private int serializePetData(boolean save, byte[] data, int offset) {
		int index = 0;
		if (save) {
			for (/**/; index < 50; index++)
				ImageManager.writeValue(bitFlags[index], data, (index * 4 + 280), 4);
		} else {
			for (/**/; index < 50; index++)
				bitFlags[index] = ImageManager.readValue(data, (index * 4 + 280), 4);
		}
		// End of the block is 280 + 50 * 4 = 480. save() passes this to loadAt, so the flag bytes
		// begin at 480.
		return 480;
	}

	private static int readSlot4(int[] is) {
		return is[4];
	}

	private static int sumArrayAt(int[] is, int i) {
		is[4] = i;
		return i;
	}

	private Stage getAnimeForIndex(int i, String string) {
		int index = getCount(i);
		return !isPetIndex(index) ? null : loadAnime(index, string);
	}

	/**
	 * Sheet slots for cached keys start at 3: cache entry 0 maps to sheet slot 3. The loop only
	 * exits on a hit or after loading into a free entry. When there is no free entry, it releases
	 * the entry with the oldest nonzero time and tries again.
	 */
	private Bitmap2 loadCachedSprite(String string, int frame) {
		loadingBusy = true;
		int slot;
		for (;;) {
			int found = BitmapRecycler.indexOf(cacheKeys, string);
			if (found >= 0) {
				cacheTimes[found] = System.currentTimeMillis();
				slot = cacheSlots[found];
				break;
			}
			int free = BitmapRecycler.indexOf(cacheKeys, null);
			if (free >= 0) {
				slot = free + 3;
				textRenderer.loadSheet(slot, string);
				cacheKeys[free] = string;
				cacheSlots[free] = slot;
				cacheTimes[free] = System.currentTimeMillis();
				break;
			}
			// no free entry: release the least recently used one
			int oldest = -1;
			long l = Long.MAX_VALUE;
			long[] times = cacheTimes;
			int length = times.length;
			for (int i = 0; i < length; i++) {
				if (times[i] != 0L) {
					if (times[i] < l) {
						l = times[i];
						oldest = i;
					}
				}
			}
			releaseRowImage(oldest);
		}
		Bitmap2 sprite = null;
		// A frame index past the sheet's frame count returns null without cutting.
		if (textRenderer.frameCounts[slot] <= frame)
			loadingBusy = false;
		else {
			try {
				return textRenderer.cutFrame(textRenderer.sheetIds[slot],
						textRenderer.frameRects[slot][frame][0],
						textRenderer.frameRects[slot][frame][1]);
			} catch (Exception exception) {
				"".toString();
			} finally {
				// Runs on both the return path and the exception path, so loadState and
				// loadingBusy are always cleared.
				textRenderer.loadState = 0;
				loadingBusy = false;
			}
			sprite = null;
		}
		return sprite;
	}

	private void addToCounter5(int i) {
		counters[5] = BitmapRecycler.addClamped(counters[5], 0, Integer.MAX_VALUE, i);
	}

	private void drawFloatAt(int i, float f, float f2, int align) {
		// Digits are drawn 8 px to the right, at size 12.
		drawDigits(i, (f + 8.0F), f2, align, 12);
	}

	private void startWalkAnim(int dstIndex, int animType, int targetNode) {
		int bgId = getCurrentBg();
		// Nothing is set when the current background has no valid map layer.
		if (getMapLayer_valid(bgId) == false) return;

		int[][] mapLayer = getMapLayer(bgId);

		bubbleY[dstIndex] = animType;
		bubbleSpeeds[dstIndex] = targetNode;
		nextTargets[dstIndex] = targetNode;

		Tweener box = bubbleBoxes[dstIndex];
		box.setPosition(mapLayer[targetNode][0], mapLayer[targetNode][1]);
		// Set after the box has been placed on the target node.
		bubbleX[dstIndex] = 102;
		bubbleTexts[dstIndex] = "walk";
	}

	private void defineDefaultRegion(int x, int y, int width, int height) {
		defineRegion(200, 50, 50, x, y, width, height);
	}

	private void defineRegionPlain(int id, int x, int y, int width, int height) {
		defineRegionWithMode(id, x, y, width, height, 0);
	}

	private void openShopPage(String string) {
		BitmapRecycler.logMessage(string);
		activity.openUrl("http://www.shop.example/f/CSfSpoonpets.jsp");
	}

	private void drawItemList(ScrollPanel itemMenu) {
		if (itemMenu == null) return;
		int global = itemMenu.topRow * itemMenu.columns;
		int start = 0;
		int end = itemMenu.visibleRows;

		// One extra row is drawn on the side being scrolled toward: row -1 when scrolling back,
		// row visibleRows when scrolling forward. The half-shown row is covered this way.
		if (itemMenu.scrollDirection < 0) {
			start = -1;
		} else if (itemMenu.scrollDirection > 0) {
			end += 1;
		}

		if (itemMenu.needsLayout) {
			switch (itemMenu.layoutMode) {
			case 0:
				itemMenu.setClip(itemMenu.originX, itemMenu.originY, itemMenu.clipWidth, itemMenu.clipHeight);
				for (int i = start; i < end; i++) {
					for (int j = 0; j < itemMenu.columns; j++) {
						// Example: 3 columns and topRow 2 give global 6. Row -1, column 0 is item
						// 3, which is skipped if it falls outside 0..itemCount-1.
						itemMenu.currentIndex = global + j + itemMenu.columns * i;
						boolean inRange = itemMenu.currentIndex >= 0 && itemMenu.currentIndex < itemMenu.itemCount;
						if (inRange) {
							Rect rect = itemMenu.getItemRect(itemMenu.currentIndex, false);
							int left = rect.left;
							int top = rect.top;
							rect.width();
							rect.height();
						}
					}
				}
				itemMenu.setRowClip(itemMenu.originX, itemMenu.originY,
						(itemMenu.cellWidth + itemMenu.cellSpacing) * itemMenu.columns - itemMenu.cellSpacing);
				break;
			case 1:
				for (int i = start; i < end; i++) {
					for (int j = 0; j < itemMenu.columns; j++) {
						itemMenu.currentIndex = global + j + itemMenu.columns * i;
						boolean inRange = itemMenu.currentIndex >= 0 && itemMenu.currentIndex < itemMenu.itemCount;
						if (inRange) {
							Rect rect = itemMenu.getItemRect(itemMenu.currentIndex, false);
							int left = rect.left;
							int top = rect.top;
							rect.width();
							rect.height();
						}
					}
				}
				break;
			default:
				break;
			}
			itemMenu.lastScrollOffset = itemMenu.scrollOffset;
		}

		itemMenu.updateVisibility();
		for (int i = 0; i < itemMenu.itemCount; i++) {
			if (itemMenu.isVisible(i)) {
				Rect rect = itemMenu.getItemRect(i, false);
				if (rect != null) {
					int xBase = rect.left;
					int yBase = rect.top;
					int width = rect.width();
					int height = rect.height();
					int id = itemMenu.getItemId(i);
					boolean mainStory = isFlagOn(50);
					boolean endgame = isFlagOn(21);
					// Until flags 50 and 21 are both on, every item except id 0 is drawn at 0.2
					// alpha, and id 0 uses image 95 instead.
					if (!mainStory || !endgame) {
						if (id != 0)
							canvas.setAlpha(0.2f);
					}
					int imageId = goodsImageIds[id];
					if (!mainStory || !endgame) {
						if (id == 0) {
							imageId = 95;
						}
					}
					canvas.drawImage(loadSystemImage(imageId), xBase, yBase, 0);
					if (!isPurchased(id)) {
						int price = goodsPrices[id];
						canvas.drawImage(loadSystemImage(83), xBase + 80, yBase + 25, 0);
						int bottom = yBase + height;
						canvas.drawImage(loadSystemImage(155), (xBase + width) - 4, bottom, 12);
						drawFloatAt(price, (float) (xBase + width - 32), (float) (bottom - 12), 1);
						// While counters[15] is positive, half the price is also shown. Integer
						// division rounds down, so 75 shows 37.
						if (counters[15] > 0) {
							canvas.drawImage(loadSystemImage(161), (xBase + width) - 100, (yBase + height) - 40, 0);
							drawFloatAt(price / 2, (float) (xBase + width - 32), (float) (yBase + height - 12 - 46), 1);
						}
					}
					if (!mainStory || !endgame) {
						if (id != 0) {
							canvas.resetAlpha();
						}
					}
				}
			}
		}
		canvas.endDraw();
	}

	private void placeSingleShots(boolean highlight) {
		this.shotCount = 0;
		for (int slot = 0; slot < petStats.length; slot++) {
			int petId = petStats[slot];
			// For each slot and anime point, only the first matching placement is used, because of
			// the break. shotCount counts the placements found.
			if (hasPet(petId)) {
				for (int point = 0; point < animCounts[petId]; point++) {
					for (int placement = 0; placement < 150; placement++) {
						if (isPlacementUsed(placement) && isPlacementActive(placement)
								&& boundsTable[placement][0] == slot && boundsTable[placement][1] == point) {
							Stage anime = getPetAnime(petId, 0);
							if (anime != null) {
								// Placement points start at point index 4 of the pet anime.
								int pointIndex = boundsTable[placement][1] + 4;
								int pointX = anime.getPointX(pointIndex);
								int pointY = anime.getPointY(pointIndex);
								float x = getPetX(slot) + pointX - 150.0F;
								float y = pointY + getPetY(slot) - 100.0F - 20.0F;
								setSingleShotX(this.shotCount, x);
								setSingleShotY(this.shotCount, y);
								setSingleShotFrameW(this.shotCount);
								setSingleShotFrameH(this.shotCount);
								int shot = this.shotCount;
								if (shot >= 0) {
									shotPetIndices[shot] = placement;
								}
								// The touch area is 80x80 and centered on the shot point, whose
								// position is x + 150, y + 100. Button ids start at 20.
								defineTouchArea(this.shotCount + 20, (int) x + 150 - 40, (int) y + 100 - 40, 80, 80, 240, this.shotCount);
								if (highlight) {
									ButtonPanel panel = buttons;
									int button = this.shotCount + 20;
									panel.buttonModes[button] = 24;
								}
								this.shotCount++;
								break;
							}
						}
					}
				}
			}
		}
	}

	private boolean hasGoodsAt(int global, int local) {
		// Local indexes above 6 count only once flag 50 is on.
		return local >= 0 && placementRule[global].length > local && placementRule[global][local] >= 0
				&& (isFlagOn(50) || 6 >= local);
	}

	private void refreshHud() {
		buttons.refresh();
	}

	private void selectMenuButton() {
		setMenuButton(0);
	}

	private boolean isTopScreen() {
		return eventCode == 0;
	}

	private void selectHouseButton() {
		setHouseButton(5);
	}

	private void selectCloseButton() {
		setCloseButton(1);
	}

	private boolean isGoodsScreen() {
		return eventCode == 130;
	}

	private boolean isSettingsScreen() {
		return eventCode == 140;
	}

	private void refreshBottomTabs() {
		for (int i = 0; i < 4; i++) {
			unlockSpoon(i + 15);
		}
	}

	private void updateStatusBar() {
		if (buttons != null) {
			int pos = getStageY(4);

			int min = getStageTop(5);
			int max = getStageBottom(5);

			pos = clampValue(pos, min, max);

			setSpriteY(4, pos);
		}
	}

	private void updateStatusValue() {
		if (buttons != null) {
			int barPos = getPageIndex(5) - getStageX(4) - 5;
			setSpritePos(4, barPos);
		}
	}

	private boolean hasFlag10() {
		return isFlagOn(10);
	}

	private boolean hasFlag50() {
		return isFlagOn(50);
	}

	private int getChallengeDays() {
		long l = getChallengeStartTime();
		// Whole days, truncated: 36 hours gives 1.
		return (int) ((System.currentTimeMillis() - l) / 86400000L);
	}

	private static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	private void clearTimerSlot() {
		timers[2] = 0;
	}

	private void setWaitTimerSlot() {
		waitTimers[2] = 1;
	}

	private boolean isFirstSelectionValid() {
		return isSelectionValidAt(0);
	}

	private int findFreeAnimeSlot() {
		int i = -1;
		long l = Long.MAX_VALUE;
		// An empty slot is returned at once. Otherwise the least recently used slot is reused, and
		// -1 is returned only for an empty array.
		for (int slot = 0; slot < animeSlots.length; slot++) {
			Stage stage = animeSlots[slot];
			if (stage == null)
				return slot;
			if (stage.lastUsed < l) {
				l = stage.lastUsed;
				i = slot;
			}
		}
		return i;
	}

	private int findFreeSpriteSlot() {
		int i = -1;
		long l = Long.MAX_VALUE;
		for (int slot = 0; slot < cellSprites.length; slot++) {
			Bitmap2 sprite = cellSprites[slot];
			// A recycled bitmap counts as free.
			if (sprite == null || sprite.isRecycled())
				return slot;
			if (sprite.lastUsed < l) {
				l = sprite.lastUsed;
				i = slot;
			}
		}
		return i;
	}

	private void reapplyPendingEntries() {
		for (int i = 0; i < 64; i++) {
			// Only entries that have a name and index -2 are released.
			if (cellNames[i] != null && cellIndexes[i] == -2)
				releaseTrayImage(i);
		}
	}

	private static int computeCenter(int size, int value, int scale, int divisor) {
		// Scales value by scale/divisor and centers an item of size there. Example: value 10,
		// scale 3, divisor 2, size 8 gives 15 - 4 = 11.
		return (value + 0) * scale / divisor + 0 - size / 2;
	}

	private int loadAt(boolean save, byte[] data, int offset) {
		int index = 0;
		if (save) {
			for (/**/; index < 250; index++)
				ImageManager.writeValue(flagBytes[index], data, (index * 1 + offset), 1);
		} else {
			for (/**/; index < 250; index++)
				flagBytes[index] = (byte) ImageManager.readValue(data, (index * 1 + offset), 1);
		}
		// One byte per flag, 250 bytes.
		return offset + 250;
	}

	private Stage loadAnime(int i, String string) {
		Stage anime = null;
		// An index outside animeDelays returns null. The anime is kept only if both the anime and
		// its image load.
		if (i >= 0 && animeDelays.length > i) {
			int imageSet = animeDelays[i];
			anime = loadAnimation(("anime/takara/"
					+ BitmapRecycler.zeroPad(animeSetIds[i], 2) + "/" + string));
			if (anime == null)
				("anime is null: " + string).toString();
			else {
				Bitmap2 image = loadImage(("anime/takara/"
						+ BitmapRecycler.zeroPad(imageSet, 2) + "/anime"));
				if (image != null)
					anime.images[0] = image;
				else
					anime = null;
			}
		}
		return anime;
	}

	private void addToCounter6(int i) {
		counters[6] = BitmapRecycler.addClamped(counters[6], 0, Integer.MAX_VALUE, i);
	}

	private void drawWithOffset(int i, int x, int y) {
		drawPetPart(11, (float) (x - 60), (float) y);
		drawFloatAt(i, (float) x, (float) y, 0);
	}

	private void openAmazonPage(String string) {
		BitmapRecycler.logMessage(string);
		activity.openUrl("http://www.amazon.co.jp/b?ie=UTF8&node=3977227051");
	}

	private void drawGoodsList(ScrollPanel list) {
		if (list != null) {
			list.resetLayout();
			list.updateVisibility();
			for (int i = 0; i < list.itemCount; i++) {
				if (list.isVisible(i)) {
					Rect rect = list.getItemRect(i, false);
					if (rect != null) {
						int left = rect.left;
						int top = rect.top;
						int width = rect.width();
						int height = rect.height();
						int centerY = height / 2 + top;
						String label = list.getLabel(i);
						int id = list.getItemId(i);
						canvas.drawImage(loadSystemImage(172), left, top, 0);
						applyFont();
						canvas.setColor(0, 0, 0);
						canvas.drawString(label, (float) (left + 152), (float) (top + 44), 3);
						short petId = cellData[id][0];
						// Pets that are not unlocked are drawn darkened. The tint is reset right
						// after the icon.
						if (!isPetUnlocked(petId)) {
							canvas.setTint(0.2F, 0.2F, 0.2F);
						}
						int iconX = left + 80;
						canvas.drawImage(loadPetIcon(petId), iconX, centerY, 3);
						if (!isPetUnlocked(petId)) {
							canvas.resetTint();
						}
						Bitmap2 goodsIcon = loadImage("image/goods/icon/" + goodsIconNames[cellData[id][1]]);
						canvas.drawImage(goodsIcon, left + 415, centerY, 3);
						// A positive column 2 shows that value with image 112. Otherwise column 3
						// is shown with image 113.
						if (cellData[id][2] > 0) {
							int priceX = clampValue(getImageWidth(112), left, left + width) - 15;
							int priceY = clampValue(getImageHeight(112), top, height + top);
							canvas.drawImage(loadSystemImage(112), priceX, priceY, 0);
							drawFloatAt((int) cellData[id][2], (float) (priceX + 136), (float) (priceY + 46), 2);
						} else {
							int priceX = clampValue(getImageWidth(113), left, left + width) - 15;
							int priceY = clampValue(getImageHeight(113), top, height + top);
							canvas.drawImage(loadSystemImage(113), priceX, priceY, 0);
							drawFloatAt((int) cellData[id][3], (float) (priceX + 136), (float) (priceY + 46), 1);
						}
						if (list.pressed && list.getSelectedIndex() == i) {
							canvas.setTint(0.8F, 0.8F, 0.95F);
						}
						int buttonX = clampValue(getImageWidth(168), left, width + left) - 15;
						canvas.drawImage(loadSystemImage(168), buttonX, top + 140, 0);
						if (list.pressed && list.getSelectedIndex() == i) {
							canvas.resetTint();
						}
					}
				}
			}
			canvas.endDraw();
		}
	}

	private void drawDefaultFrame(int[] is) {
		drawFrame(is, loadSystemImage(189), loadSystemImage(190), loadSystemImage(193), 7, -2);
	}

	private boolean isGoodsAvailable(int global, int local) {
		// An index outside the row, or a nonzero route value, is not available.
		return local >= 0 && routeWalkable[global].length > local && routeWalkable[global][local] == 0;
	}

	// True once ten minutes have passed since timestamps[1] during an active session.
	private boolean shouldRefresh(boolean checkState) {
		boolean result = false;
		if (hasActiveSession()) {
			if (checkState) {
				// With checkState set, sub-states 0, 100 and 200 never trigger a refresh.
				switch (subState) {
				case 0:
				case 100:
				case 200:
					return result;
				default:
					break;
				}
			}
			if (600000L <= System.currentTimeMillis() - timestamps[1]) {
				result = true;
			}
		}
		return result;
	}

	private static int computeSpacing(int size, int start, int end, int index) {
		// Places two items of size between start and end with three equal gaps. Example: size 100,
		// 0..500 gives gap 100, so index 0 is at 100 and index 1 at 300.
		return (end - start - size * 2) / 3 * (index + 1) + (index * size + start);
	}

	private int loadIntAt(boolean save, byte[] data, int offset) {
		int index = 0;
		if (save) {
			for (/**/; index < 30; index++)
				ImageManager.writeValue(petStats[index], data, (index * 4 + offset), 4);
		} else {
			for (/**/; index < 30; index++)
				petStats[index] = ImageManager.readValue(data, (index * 4 + offset), 4);
		}
		// 30 ints of 4 bytes, 120 bytes.
		return offset + 120;
	}

	private void showErrorMessage(String string) {
		// A null name becomes an empty string before it goes into the intent.
		if (string == null)
			string = "";
		loaded = true;
		GActivity host = activity;
		Intent intent = new Intent(host, InputEditText.class);
		intent.putExtra("GETSTRING", string);
		intent.putExtra("GETTITLESTRING", "请输入姓名");

		intent.putExtra("GETHINTSTRING", "8文字以内的姓名");
		intent.putExtra("GETSTEINGLIMIT", 8);

		// waitingResult is set before the activity starts, so the result for request code 1 is
		// expected.
		host.waitingResult = true;
		host.startActivityForResult(intent, 1);
	}

	private void rememberListScroll(ScrollPanel list) {
		if (list != null) {
			listTopRow = list.topRow;
			listScrollDelta = list.scrollDirection;
		}
	}

	/**
	 * synchronized together with the saving flag keeps a second save from starting while one is
	 * writing. Unless force is set, nothing is written until flag 10 is on.
	 */
	private synchronized void save(boolean force) {
		if (!saving && (isFlagOn(10) || force)) {
			"do save".toString();
			saving = true;
			timestamps[0] = System.currentTimeMillis();
			counters[8] = counter8Value;
			counters[10] = counter10Value;
			// The blocks are chained: each serializer returns the offset where the next one
			// starts. Bit flags use 280..479, flag bytes 480..729, pet stats 730..849 and the
			// bounds table 850..5349. The remaining blocks must still fit in 61440 bytes.
			byte[] data = new byte[61440];
			saveCountersTo(true, data);
			saveCounters(true, data);
			("serialize save data end:" + serializeTail(true, data,
					serializeExtras(true, data,
					saveList(true, data,
					saveListAt(true, data,
					loadOffset(true, data,
					serializeModeBlocks(true, data, serializeRecords(true, data, saveAt(true, data,
							loadFloats(true, data, loadIntAt(true, data, loadAt(true, data,
									serializePetData(true, data, 280)))))))))))))
					.toString();
			// The backup is written before the system file, with save state 1 in between. An
			// interrupted write therefore leaves one of the two files whole.
			textRenderer.writeFile("savedata_backup", data);
			setSaveState(1);
			textRenderer.writeFile("savedata_system", data);
			setSaveState(0);
			saving = false;
			new StringBuilder("\u4fdd\u5b58\u65f6\u523b\u4fdd\u5b58:")
					.append(BitmapRecycler.formatTime("yyyy/MM/dd HH:mm:ss", timestamps[0]));
		}
	}

	private boolean hasEnoughSilver(int i) {
		return i <= getSilver();
	}

	private boolean checkRange(int global, int local) {
		return !isGoodsAvailable(global, local);
	}

	private boolean canUseItem(int global, int local, int id) {
		boolean unlocked = checkRange(global, local);
		if (unlocked) {
			// Item flag 2 is refused where the route is not available, and flag 1 where it is. Any
			// other value is always usable.
			switch (itemFlags[id]) {
			case 2:
				return false;
			default:
				break;
			}
		}
		unlocked = isGoodsAvailable(global, local);
		if (unlocked) {
			switch (itemFlags[id]) {
			case 1:
				return false;
			default:
				break;
			}
		}
		return true;
	}

	private int findNextNonCollided(int clamp, int depth) {
		int unlocked = clamp;
		// Steps around 0..itemTotal-1 until a pet that is not depleted is found. If every one is
		// depleted, the loop stops back at clamp and returns it.
		do {
			unlocked = BitmapRecycler.wrapStep(unlocked, itemTotal - 1, depth);
		} while (unlocked != clamp && isPetDepleted(frameIndexes[unlocked]));
		return unlocked;
	}

	private int loadFloats(boolean save, byte[] data, int offset) {
		// Each row gets a 30-byte stride but only 10 shorts (20 bytes) are used. The last 10 bytes
		// of every row stay untouched. 150 rows * 30 = 4500.
		int pos = offset;
		int row = 0;
		if (save) {
			while (row < 150) {
				for (int column = 0; column < 10; column++)
					ImageManager.writeValue(boundsTable[row][column], data,
							(column * 2 + pos), 2);
				row++;
				pos += 30;
			}
		} else {
			while (row < 150) {
				for (int column = 0; column < 10; column++)
					boundsTable[row][column] = (short) ImageManager.readValue(data,
							(column * 2 + pos), 2);
				// A negative value in column 8 on load resets both column 8 and column 2 to zero.
				if (boundsTable[row][8] < 0) {
					boundsTable[row][8] = (short) 0;
					boundsTable[row][2] = (short) 0;
				}
				row++;
				pos += 30;
			}
		}
		return offset + 4500;
	}
}
