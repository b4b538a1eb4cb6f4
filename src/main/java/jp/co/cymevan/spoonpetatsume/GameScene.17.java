package jp.co.cymevan.spoonpetatsume;

import java.util.Calendar;
import java.util.Locale;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameSurfaceView;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.engine.surface.Stage;

public final class GameScene extends GameSurfaceView {
	public GlGraphics canvas;
	public ImageManager textRenderer;
	public AudioPlayer imageCache;
	public GameScreen menuPanel;
	public SpriteBuffer bgLayer;
	public SpriteLayer buttons;
	public ColorFader soundPlayer;
	public IntStack hudPanel;
	public int panelY;
	public int eventCode;
	int cursorIndex;
	int dialogChoice;
	int bgIndex;
	public SoundEffect soundEffect;
	boolean blinkOn;
	public int scrollOffset;
	public int bgId;
	boolean snowSeason;
	int selectedIndex2;
	int takaraIndex;
	int fadeTimer;
	float fadeAlpha;
	int takaraNekoTimer;
	int bowlIndex;
	int cachedState;
	int stepCount;
	int tapCount;
	boolean redrawNeeded;
	private int flagsCurrent;
	private int flagsPrevious;
	private boolean confirmed;
	private boolean cancelled;
	boolean cupsLoadedFlag;
	public int frameCount2;
	public int sceneId;
	public int state;
	public int columnOffset;
	public int playerLevel;
	public int cameraX;
	private boolean bossAlive;
	private boolean gameOver;
	private int hpMax;
	private int mpMax;
	private boolean blinking;
	private int animFlag;
	private long startTime;
	private boolean isDragging;
	private boolean spoonRotated;
	private int attackPower;
	private int activeGroup;
	private boolean dirty3;
	private int messageX;
	private int lossCount;
	private int drawCount;
	private int endY;
	private int animationType;
	private int cycleFrames;
	private int cycleGap;
	private int adWaitCount;
	private int gravityValue;
	private int shieldValue;
	private int pauseFlag;
	private int armorId;
	private int comboTimer;
	private int effectFrames;
	private int effectY;
	public boolean debugMode = false;
	public byte flagBytes[] = new byte[250];
	public int[] petStats = new int[30];
	public int[][][] grid;
	public int[][] cellIndices;
	private boolean isInitialized;
	public boolean viewEnabled;
	private boolean isAwaitingInput;
	public short[] petIds;
	public String[] adviceTexts;
	public String itemTags[];
	public String captions[];
	public String itemDescriptions[];
	public String descriptions[];
	public short[] presentIds;
	public short[] shopIds;
	public short[][] animFrames;
	public long[] specialItemIds;
	public String[] pathNames;
	public boolean[] unlocked;
	public String[] dialogTexts;
	public int[][] cacheIndex;
	public int[] iconIds;
	public String dialogLines[][];
	public short[] frameData[];
	public int itemPrices[];
	public int[] baseReward;
	public int[] itemWaitTurns;
	public int[] defenseBonusPct;
	public int[][] cellIndices2;
	public String[][] altTexts;
	public boolean[][] slotEnabled;
	public int[][] boundsTable;
	final int gridColumns;
	int[] animeIds;
	int[] animeDelays;
	int[] animeOffsets;
	String[] animeNames;
	String[] animePaths;
	String[] animeLabels;
	int[] animeSetIds;
	boolean bookFlags[];
	boolean dirty;
	int battleTurn;
	int[] bannerIds;
	public int animCounts[];
	private boolean cupsLoaded;
	private boolean[] toggleStates;
	private boolean dialogOpen;
	private int lastSelected;
	private boolean forceRedraw;
	private boolean autoScroll;
	public int listCount;
	public final int maxSlots;
	public BillingManager scroller;
	private Tweener[] bubbleBoxes;
	private Tweener actionBox;
	public int completed;
	private boolean isAutoSaving;
	public String albumNames[];
	public int[][] damageGrid;
	private int frameCursor;
	private int frameLoops;
	private int[] colorCodes;
	private int[][] mapPoints;
	int[] bgmSlider;
	int[] cursorY2;
	int[] animSlider;
	private int effectTimer;
	public int counters[];
	public long timestamps[];
	private boolean busy;
	private boolean canJump;
	private boolean actionBusy;
	public GActivity activity;

	@Override
	public final void updateObjects() {
		if (hasSelectedPanel()) {
			if (textRenderer.anyPressed()) {
				int type = activeGroup;
				resetEventCounter();
				int[] vals3 = new int[1];
				vals3[0] = type;
				consume("onAdviceEnd:" + vals3[0]);
				switch (type) {
				case 20:
					hideMessageAt(1);
					setAdvice(21);
					break;

				case 21:
					hideMessageAt(2);
					break;

				case 27:
					activeGroup = type;
					break;

				case 28:
					hideMessageAt(7);
					setAdvice(29);
					break;

				case 31:
					setAdvice(32);
					break;

				case 32:
					setAdvice(33);
					break;

				case 33:
					setAdvice(34);
					addToCounter5(300);
					addToCounter6(10);
					hideMessageAt(10);
					clearBitFlag(5);
					clearBitFlag(6);
					clearBitFlag(7);
					clearBitFlag(8);

					hideMenu();

					break;

				case 40:
					hideMessageAt(20);
					hideMenu();
					break;

				case 41:
					hideMessageAt(21);
					hideMenu();
					break;
				}
			}

			// Input is switched off after the advice panel has handled a press, so no later step
			// this frame reacts to the same touch.
			textRenderer.enabled = false;
		}

		if (busy) {
			if (textRenderer.anyPressed()) {
				busy = false;
			}

			// While a message is busy, input stays off unless canJump allows it through; a press
			// clears busy above.
			textRenderer.enabled = false;
			if (canJump) {
				textRenderer.enabled = true;
			}
		}

		eventCode = -1;
		if (buttons != null) {
			buttons.touchEnabled = true;
			int touchedId = buttons.getTouchedId();
			if (touchedId >= 0) {
				eventCode = touchedId;
			}

			// key flags.
			boolean flag = (this.flagsCurrent & 0x1000000) != 0;
			// The 0x1000000 bit counts only on the frame it goes from clear to set, so holding it
			// down raises event 10 once.
			boolean flag2 = (this.flagsPrevious & 0x1000000) == 0;
			if (flag && flag2 && hasFlag10()) {
				eventCode = 10;
			}
		}

		// At most ten passes per frame; a pass continues to the next only when it leaves hasMenu
		// true.
		for (int t = 0; t < 10; t++) {
			if (soundPlayer != null) {
				switch (effectTimer) {
				case 0:
					break;
				// No break after this case, so the fade-out check in case 11 runs in the same
				// pass.
				case 10:
					// 画面フェード更新
					ColorFader cf = soundPlayer;
					if (comboTimer != 0) {
						// The step is 255 spread over comboTimer updates, e.g. 15 gives 17 per
						// update; a zero timer is handled separately to avoid division by zero.
						cf.setFade(0, 255, 255 / comboTimer);
					} else {
						cf.setFade(0, 255, 0);
					}
					effectTimer = 11;

				case 11:
					if (!soundPlayer.isFadingOut()) {
						startWalk(effectY);
						effectTimer = 20;
					}
					break;

				case 20:
					// 画面フェード更新
					cf = soundPlayer;
					if (effectFrames != 0) {
						// Same rule for the fade back in: 255 / effectFrames, or 0 when
						// effectFrames is zero.
						cf.setFade(0, 0, 255 / effectFrames);
					} else {
						cf.setFade(0, 0, 0);
					}
					effectTimer = 21;
					break;
				case 21:
					// 画面フェード更新
					cf = soundPlayer;
					boolean flag = cf.isFading() && (cf.targets[0] == 0);
					if (!flag) {
						effectTimer = 0;
					}
					break;
				}
			}

			boolean flag2 = false;
			switch (effectTimer) {
			case 10:
			case 11:
			case 20:
				flag2 = true;
				break;
			}

			// While the fade in states 10, 11 or 20 is running, no scene logic runs this frame.
			// State 21 lets the scene run while the fade finishes.
			if (flag2) {
				break;
			}

			boolean hasMenu = false;
			boolean isUnlocked = checkUnlocked();
			// An unlock takes over from every other screen, except when scene 1700 is already
			// showing.
			if (isUnlocked && sceneId != 1700) {
				clearPending();
				startEvent(1700);
				hasMenu = false;
			} else if (shieldValue != 0) {
				switch (shieldValue) {
				case 100:
					layoutMenuAt(58, 43);
					layoutMenuAt(59, 39);
					hasMenu = true;
					break;
				case 101: {
					// The single | evaluates both operands, so isTriggered(59) is always called,
					// even when cancel was already pressed.
					boolean yesPressed = isCancelPressed() | this.isTriggered(59);
					if (yesPressed) {
						soundPlayer.fadeClear(1, 32);
						playCue1();
						resetFlags();
						break;
					}

					boolean backPressed = this.isTriggered(58);
					if (backPressed) {
						soundPlayer.fadeClear(1, 32);
						clearPending();
						resetFlags();
						activity.finishApp();
					}
					break;
				}
				default:
					break;
				}
			} else if (isPaused()) {
				// 暂停菜单
				switch (pauseFlag) {
				case 100: {
					// Snapshot of counters[16] taken when the settings open; closing compares
					// against it to see whether the graphics must be rebuilt.
					armorId = counters[16];
					resetState();
					clearDirtyFlag();
					int optionWindowW = getOptionWindowW();
					int left = getXOf(optionWindowW);
					int top = getYOf(745) + 30;
					unlockSpoon(0);
					unlockSpoon(6);
					buttons.hideGroup(5);
					selectCloseButton();
					int barW = getBitmapHeight(189);
					int barX = optionWindowW + left - barW - 30;
					// Layout spacing: BGM bar 30 below top, SE bar 100 lower, buttons 190 below
					// that. For top = 100: bars at 130 and 230, buttons at 420, scroll bar at 600,
					// check button at 720.
					int bgmBarY = top + 30;
					initSlider(bgmSlider, barX, bgmBarY, barW);
					setSliderValue(bgmSlider, getBgmVolume());
					int seBarY = bgmBarY + 100;
					initSlider(cursorY2, barX, seBarY, barW);
					setSliderValue(cursorY2, getSeVolume());
					int buttonY = seBarY + 190;
					layoutMenuAt(52, 163);
					placeButton(52, left + 30, buttonY);
					layoutMenuAt(53, 175);
					setButtonY(53, buttonY);
					placeButtonAfter(53, 52);
					layoutMenuAt(54, 176);
					setButtonY(54, buttonY);
					placeButtonAfter(54, 53);
					if (hasFlag50()) {
						layoutMenuAt(55, 177);
						setButtonY(55, buttonY);
						placeButtonAfter(55, 54);
					}
					int sliderW = getBitmapHeight(13);
					int sliderX = canvas.centerX(sliderW) + 10;
					buttonY += 80;
					int sliderY = buttonY + 100;
					initSlider(animSlider, sliderX, sliderY, sliderW);
					if (hasCumulativeTime()) {
						sumArrayAt(animSlider, sliderW);
					}
					addCheckButton(50, 191, left + 40, sliderY + 120, 670);
					setButtonMarginX(50, 32);
					setButtonMarginY(50, 32);
					// Moving to 101 makes this setup run only once per opening.
					pauseFlag++;
					hasMenu = true;
					break;
				}

				case 101: {
					boolean closePressed = isCancelPressed() | isLocked();
					if (closePressed) {
						soundPlayer.fadeClear(1, 32);
						playCue1();
						clearState();
						refreshHud();
						selectMenuButton();
						selectHouseButton();
						// A changed counters[16] means the check button was toggled, so audio is
						// released and graphics are initialised again.
						if (armorId != counters[16]) {
							releaseAudio();
							isInitialized = false;
							initGraphics();
						}
						resetSpoonFlags();
						hasMenu = true;
						break;
					}

					if (isTriggered(52)) {
						clearPending();
						setAnytimeCameraType(0);
						hideMenu();
					}

					if (isTriggered(53)) {
						clearPending();
						setAnytimeCameraType(1);
						hideMenu();
					}

					if (isTriggered(54)) {
						clearPending();
						setAnytimeCameraType(2);
						hideMenu();
					}

					if (isTriggered(55)) {
						clearPending();
						setAnytimeCameraType(3);
						hideMenu();
					}

					if (isTriggered(50)) {
						playCue8();
						// XOR flips only bit 0 of counters[16].
						counters[16] = counters[16] ^ 1;

						hideMenu();
					}

					// BGM音量
					int before = readSlot4(bgmSlider);
					clampScrollValue(bgmSlider);
					int after = readSlot4(bgmSlider);
					if (before != after) {
						before = calcPercent(bgmSlider, before);
						after = clampPercent(calcPercent(bgmSlider, after));
						if (before != after) {
							consume("bgm vol before,after:" + before + ", " + after);
							counters[3] = after;
							applyBgmVolume();
							hideMenu();
						}
					}

					// SE音量
					before = readSlot4(cursorY2);
					clampScrollValue(cursorY2);
					after = readSlot4(cursorY2);
					if (before != after) {
						before = calcPercent(cursorY2, before);
						after = clampPercent(calcPercent(cursorY2, after));
						if (before != after) {
							consume("se vol before,after:" + before + ", " + after);
							counters[2] = after;
							applySeVolume();
							hideMenu();
							playCue8();
						}
					}

					// スクロールバー
					int[] slider = animSlider;
					int x = slider[0];
					int y = slider[1];
					int width = slider[2];
					int height = slider[3];
					int cursorX = slider[4];
					// slider[4] is the knob position relative to x. The hit area starts 50 left of
					// the knob and is 100 wide, centred on it.
					cursorX += x - 50;

					boolean dragging = false;

					// TOUCH だったら、選択
					if (textRenderer.hitTestAny(cursorX, y, 100, height)) {
						dragging = true;
						slider[4] = textRenderer.currentX[textRenderer.activeIndex] - x;

						int activeIndex = textRenderer.activeIndex;
						// Resetting the start point to the current point makes later drag deltas
						// measure from this frame.
						textRenderer.startX[activeIndex] = textRenderer.currentX[activeIndex];
						textRenderer.startY[activeIndex] = textRenderer.currentY[activeIndex];
						resetTimer();
					}

					slider[4] = BitmapRecycler.clamp(slider[4], 0, width);
					if (!dragging) {
						if (slider[4] < width) {
							// When released short of the end, the knob shrinks back toward 0 by a
							// third on each update, e.g. 90, 60, 40.
							slider[4] = slider[4] * 2 / 3;
						}
					}
					// Without flag 10, a full slider is stepped back by one so it does not stay
					// full.
					if (!hasFlag10()) {
						if (isSlotFull(animSlider)) {
							animSlider[4]--;
						}
					}

					// A full slider that is no longer touched moves to the confirm step, but only
					// while hasCumulativeTime is false.
					if (isSlotFull(animSlider)) {
						if (!textRenderer.anyPointerActive()) {
							if (!hasCumulativeTime()) {
								pauseFlag++;
							}
						}
					} else {
						boolean flag = hasCumulativeTime();
						// Below full, timestamps[1] is cleared every update; the game is saved
						// only when hasCumulativeTime was set.
						timestamps[1] = 0;
						if (flag) {
							saveGame(true);
						}
					}

					break;
				}
				case 102:
					hideMessage();
					initScrollLayout("安心模式ON%r10分继续游戏%r", -20);
					pauseFlag++;
					hasMenu = true;
					break;

				case 103:
					updateSummary();
					if (!actionBusy) {
						if (isSelectionValid()) {
							clearPending();
							pauseFlag++;
						} else {
							// キャンセル
							playCue1();
							sumArrayAt(animSlider, 0);
							pauseFlag = 100;
						}
					}
					break;

				// 安心モード
				case 104:
					setKidModeOn(currentTimeMillis());
					hideMenu();
					setSystemMessage("要解除安心模式可以在「菜单」的%r「设置」中解除");
					pauseFlag++;
					hasMenu = true;
					break;

				case 105:
					// Waits until the message has been dismissed by a press before rebuilding the
					// settings.
					if (!busy) {
						pauseFlag = 100;
					}
					break;

				default:
					break;
				}
			} else if (isCloseDialogOpen()) {
				hasMenu = updateCloseDialog();
			} else if (hasPendingMenu()) {
				switch (gravityValue) {
				case 100:
					resetState();

					unlockSpoon(0);
					unlockSpoon(6);

					buttons.hideGroup(5);
					selectCloseButton();
					// The list is seeded from getCurrentSpoon() + 700.
					initList(mapPoints, 50, getCurrentSpoon() + 700, 70);
					soundPlayer.setFade(1, 128, 32);
					gravityValue++;
					hasMenu = true;
					break;
				case 101:
					hasMenu = handleMenuTouch();
					break;
				default:
					break;
				}
			} else {
				switch (sceneId) {
				case 0:
					initScene();
					break;
				case 100:
					if (textRenderer.anyPressed()) {
						cupsLoaded = true;
					}

					switch (state) {
					case 0:
						if (imageCache != null) {
							imageCache.clear();
							imageCache.release();
						}

						resetScene();

						isAutoSaving = false;
						setCountDownFrameTimer(8);

						soundPlayer.fadeToBlack(0);
						soundPlayer.fadeClear(0, 32);
						cupsLoaded = false;
						state = 100;
						break;

					case 100:
						if (!soundPlayer.isFading()) {
							state = 200;
							startTime = this.currentTimeMillis();
						}
						break;

					case 200:
						if (isActive()) {
							break;
						}

						if (activity.handler != null) {
							activity.handler.removeCallbacks(activity.pendingRunnable);
							activity.pendingRunnable = null;
						}

						// No break, so the timing check below runs in this same pass.
						state = 201;

					case 201:
						long nowTime = currentTimeMillis();

						// Elapsed time in tenths of a second. A negative value, from the clock
						// going backward, becomes 50, which is over the limit, so the splash ends
						// at once.
						long time = (nowTime - startTime) / 100;
						if (time < 0) {
							time = 50;
						}

						boolean timeUp = false;
						// The splash ends after 3 seconds, or after 0.5 seconds once any tap has
						// been seen.
						if (time > 30) {
							timeUp = true;
						} else if (cupsLoaded && time > 5) {
							timeUp = true;
						}

						if (timeUp) {
							state = 300;

							startEvent(200);
						}
						break;

					default:
						break;
					} // end switch(state)

					break;

				case 200:
					hasMenu = runStateStep();

					break;

				case 300:
					isAwaitingInput = true;
					switch (state) {
					case 0:
						if (autoScroll) {
							autoScroll = false;
							onAutoScrollEnd();
						}

						clearTrigger0();

						showBanner(1);
						clearBuffers();
						isDragging = false;
						state = 100;
						hasMenu = true;
						break;

					case 100:
						resetState();
						resetPetMoods();
						refreshHud();

						clearTrigger0();
						selectMenuButton();
						setSpoonButton(6);
						setupRefillButtons();

						layoutMenu();
						setupCameraButtons();

						clearDirtyFlag();
						// Advice follows the highest unlocked slot first; 1 and 2 give the same
						// advice.
						if (isSlotUnlocked(8)) {
							setAdvice(31);
						} else if (isSlotUnlocked(5)) {
							clearBitFlag(1);
							clearBitFlag(2);
							clearBitFlag(3);
							clearBitFlag(4);
							setAdvice(28);
						} else if (isSlotUnlocked(3)) {
							setAdvice(23);
						} else if (isSlotUnlocked(2)) {
							setAdvice(21);
						} else if (isSlotUnlocked(1)) {
							setAdvice(21);
						} else if (!hasFlag10() && !isSlotUnlocked(1)) {
							setAdvice(20);
							if (!isAtMostSilver(60)) {
								setSilver(60);
							}
						}
						if (!isSlotUnlocked(20) && hasFlag50()) {
							setAdvice(40);
						}

						if (hasFlag10()) {
							drawSingleShotFrames(true);

							// Shown only when getNekoPoint() is more than 300 seconds negative;
							// the printed time is timestamps[0] minus that value.
							if (!hasSelectedPanel() && getNekoPoint() / 1000L < -300L) {
								long lastTime = timestamps[0] - getNekoPoint();

								StringBuilder msg = new StringBuilder();

								msg.append("返回上一次%r更新%r[");
								StringBuilder dateString = new StringBuilder();
								// This locale makes Calendar use the Japanese imperial calendar,
								// so YEAR is the year within the era.
								Calendar calendar = Calendar.getInstance(new Locale("ja", "JP", "JP"));

								calendar.setTimeInMillis(lastTime);

								final int year = calendar.get(Calendar.YEAR);
								int month = calendar.get(Calendar.MONTH);
								// Calendar.MONTH starts at 0.
								month++;

								final int date = calendar.get(Calendar.DATE);
								final int hour = calendar.get(Calendar.HOUR_OF_DAY);
								final int ms = calendar.get(Calendar.MINUTE);
								int second = calendar.get(Calendar.SECOND);
								final int dayofYear = calendar.get(Calendar.DAY_OF_YEAR);

								dateString.append(year).append("/");
								// Each field is zero-padded to two digits, e.g. month 3 gives
								// "03".
								dateString.append(month < 10 ? "0" : "").append(month).append("/");
								dateString.append(date < 10 ? "0" : "").append(date).append(" ");
								dateString.append(hour < 10 ? "0" : "").append(hour).append(":");
								dateString.append(ms < 10 ? "0" : "").append(ms);

								msg.append(dateString.toString());
								msg.append("]之前");

								setSystemMessage(msg.toString());
							}
						}

						gameOver = false;
						lastSelected = -1;
						bgIndex = -1;
						state++;
						hasMenu = true;
						break;

					case 101: {
						if (isSlotUnlocked(7)) {
							int x = getCenterX(6);
							int y = getCenterY(6);

							int activePetSlot = findActivePetSlot();
							// -9999 puts the target off screen when no pet slot is active.
							int targetX = activePetSlot < 0 ? -9999
									: this.toScreenX(bubbleBoxes[activePetSlot].getX());
							activePetSlot = findActivePetSlot();
							int targetY = activePetSlot < 0 ? -9999
									: this.toScreenY(bubbleBoxes[activePetSlot].getY());

							this.dirty3 = true;
							messageX = x;
							lossCount = y;
							drawCount = targetX;
							endY = targetY;
							cycleFrames = 60;
							cycleGap = 30;
							animationType = 300;

							clearSpoonTouch(0);
							clearSpoonTouch(12);
							clearSpoonTouch(5);
							clearSpoonTouch(13);
							clearSpoonTouch(10);
							clearSpoonTouch(11);
						} else if (isSlotUnlocked(1)) {
							startMessage(getCenterX(0), getCenterY(0));

							clearSpoonTouch(12);
							clearSpoonTouch(5);
							clearSpoonTouch(6);
							clearSpoonTouch(13);
							clearSpoonTouch(10);
							clearSpoonTouch(11);
						}

						if (eventCode < 0) {
							if (textRenderer.anyPressed()) {
								if (isSlotUnlocked(7)) {
									setAdvice(29);
								} else if (isSlotUnlocked(3)) {
									setAdvice(23);
								} else if (isSlotUnlocked(2)) {
									setAdvice(21);
								}
							}
						}

						buttons.setOffsetX(10, -this.scrollOffset);
						buttons.setOffsetX(11, -this.scrollOffset);

						hideSpoonTriggers();
						if (!hasSelectedPanel()) {
							// A pending present in counters[12] interrupts this state unless a
							// panel is selected.
							if (counters[12] > 0) {
								state = 500;
								break;
							}
						}

						// AnyTimeカメラが動作する
						if (isTriggered(13)) {
							clearPending();
							// Types 2 and 3 pick a fixed background; any other type keeps bgIndex
							// at the -1 set in state 100.
							switch (getAnytimeCameraType()) {
							case 2:
								bgIndex = 1000;
								break;
							case 3:
								bgIndex = 2000;
								break;
							}
							startWalk(1000);
							break;
						}

						// Touching spoon 6 overrides any button event this pass.
						if (isTouched(6)) {
							eventCode = 640;
						}

						switch (eventCode) {
						case 0:
							openMenu(90);
							state = 1000;
							break;

						case 10:
							state = 900;
							break;

						case 40:
							clearPending();
							startEvent(1100);
							break;

						case 240:
							if (buttons.useWalk) {
								clearPending();

								bgIndex = buttons.getSelection(0);
								startWalk(1000);
							} else {
								// colorCodes maps the list selection to the value passed on to
								// scene 400.
								int val = colorCodes[buttons.getSelection(0)];
								clearPending();

								lastSelected = val;
								startEvent(400);
							}
							break;

						case 330:
							if (buttons.getSelection(0) == 0) {
								battleTurn = 0;
							} else {
								battleTurn = 1;
							}
							hideMessage();
							state = 200;
							break;

						case 450: {
							int index = buttons.getSelection(0);
							toggleStates[index] = false;
							if (index == 0) {
								buttons.hideButton(10);
							} else {
								buttons.hideButton(11);
							}
							setSystemMessage("并没有东西");
							state++;
							break;
						}

						default:
							break;

						case 640:
							clearPending();
							int findLastPetSlot = findLastPetSlot();
							if (findLastPetSlot < 0) {
								setSystemMessage("汤匙上面%r没有宠物！");
							} else {
								state = 300;
								hasMenu = true;
							}
							break;
						}

						if (isStageStart()) {
							refreshCounts();
						}

						break;
					}

					case 102:
						if (!busy) {
							startEvent(800);
						}

						break;

					case 200: {
						// petStats holds 7 ints per side, so battleTurn 0 reads index 0 and
						// battleTurn 1 reads index 7.
						setFillFoodDialog(petStats[battleTurn * 7 + 0]);

						int w = getXOf(300);

						setPosAt(2, clampValue(getBitmapHeight(17), 0, w) + 20, 250);
						setAnimAt(3, clampValue(getBitmapHeight(17), w + 300, canvas.screenWidth) - 20, 250);

						state++;
						hasMenu = true;
						break;
					}

					case 201: {
						if (!textRenderer.anyPointerActive()) {
							// bossAlive latches after one swipe and clears only once no pointer is
							// down, so each touch changes the item at most once.
							bossAlive = false;
						}

						if (isStageStart()) {
							if (!bossAlive) {
								if (textRenderer.hitTestAny(170, 160, 300, 260)) {
									int dragDelta = textRenderer.currentX[textRenderer.activeIndex]
											- textRenderer.startX[textRenderer.activeIndex];
									// A drag of more than 80 inside the box 170,160,300x260 counts
									// as a swipe: rightward picks the previous item, leftward the
									// next.
									if (dragDelta > 80) {
										eventCode = 130;
										bossAlive = true;
									} else if (dragDelta < -80) {
										eventCode = 140;
										bossAlive = true;
									}
								}
							}
						}

						markHit(170, 160, 300, 260);
						switch (eventCode) {
						case 130:
							int slot = findNeighborSlot(dialogChoice, -1);
							setFillFoodDialog(slot);
							playCue8();
							break;
						case 140:
							slot = findNeighborSlot(dialogChoice, 1);
							setFillFoodDialog(slot);
							playCue8();
							break;
						}

						if (!actionBusy) {
							dialogOpen = false;
							buttons.hideButton(2);
							buttons.hideButton(3);

							if (adWaitCount == 0) {
								// Choice 0 is always allowed; other choices need a non-zero
								// flagBytes entry.
								if ((dialogChoice != 0) && (flagBytes[dialogChoice] == 0)) {
									setSystemMessage(pathNames[dialogChoice] + "%r未持有");
									state = 210;
								} else {
									state++;
									setCountDownFrameTimer(5);

									soundPlayer.fadeToBlack(64);
								}
							} else {
								state = 100;
								playCue1();
							}
						}
						break;
					}

					case 202:
						if (isBSlotZero()) {
							setSlotItem(cursorIndex, dialogChoice);
							state = 100;
							playCue4();
							soundPlayer.fadeClear(0, 64);
						}
						break;

					case 210:
						if (!busy) {
							startEvent(700);
						}
						break;

					case 300:
						resetSpoonFlags();

						if (blinking) {
							blinking = false;
							setupCameraButtons();
							state++;
						} else {
							clearCards();
							clearBuffers();
							spoonRotated = true;
							unlockSpoon(10);
							unlockSpoon(11);
							unlockSpoon(12);
							resetPetTimers();
							refreshBackgroundPets();
							setupCameraButtons();

							if (isSlotUnlocked(7)) {
								clearSpoonTouch(0);
								clearSpoonTouch(13);
								clearSpoonTouch(6);
								clearDirtyFlag();
							}

							confirmed = false;
							cancelled = false;
							blinking = false;
							state++;
						}

						hasMenu = true;
						break;
					case 301:
						hasMenu = updateScene();
						break;
					case 302: {
						consume("takedown:" + hpMax + ", " + mpMax);
						int cacheKey = this.mpMax;
						int x = getPetXOffset(cacheKey) + (getSpoonW() * 2 / 3);
						int oy = getPetYOffset(cacheKey) - 100;

						actionBox.setTarget(x, oy, 20);
						state++;
						hasMenu = true;
						break;
					}
					case 303:
						actionBox.stepOnce();
						if (actionBox.isFinished()) {
							state++;
							hasMenu = true;
						}
						break;
					case 304: {
						ColorFader fader = soundPlayer;
						// The fade is started only if one toward -255 is not already running, so a
						// running fade is not restarted.
						if (!(fader.isFading() && fader.targets[0] == -255)) {
							fader.setFade(0, -255, 20);
						}
						playRandomCue();
						state++;
						hasMenu = true;
						break;
					}
					case 305:
						if (!soundPlayer.isFading()) {
							gameOver = false;
							state++;
						}

						break;
					case 306:
						hasMenu = placeQueuedPets();
						break;
					case 310: {
						int bgIndex = getCurrentBg();
						int bgIndex2 = this.mpMax;
						int[][] points = getMapLayer(bgIndex);
						int x = toScreenX(points[bgIndex2][0]) + getSpoonW() * 2 / 3;
						int y = toScreenY(points[bgIndex2][1]) - 100;
						actionBox.setTarget(x, y, 20);

						state++;
						hasMenu = true;
						break;
					}
					case 311:
						actionBox.stepOnce();
						if (actionBox.isFinished()) {
							state++;
							hasMenu = true;
						}
						break;
					case 312:
						gameOver = false;
						state++;
						hasMenu = false;
						break;
					case 313:
						hasMenu = placeAllPets();
						break;
					case 500:
						forceRedraw = true;
						scrollOffset = getNiwasakiScrollX();

						refreshHud();

						// counters[12] is one-based; zero means no present pending.
						takaraIndex = counters[12] - 1;
						takaraNekoTimer = animeDelays[presentIds[takaraIndex]];

						animFlag = 0;
						if (isPetAvailable(takaraIndex)) {
							fadeTimer = canvas.getViewWidth() - 200;
						} else {
							fadeTimer = 320;
							fadeAlpha = 0;
						}
						soundPlayer.setFade(2, 232, 5);
						clearHjSlot();
						state++;
						hasMenu = true;
						break;

					case 501: {
						Stage gfx = getTakaraNekoAnime();
						if (gfx == null) {
							state = 503;
							hasMenu = true;
							break;
						}

						if (isPetAvailable(takaraIndex)) {
							// Slides 5 per step, one step per 40 of frame time, and stops at 330.
							if (getFrameTime() >= 40) {
								gfx.nextFrame();
								fadeTimer += 5;
								if (fadeTimer >= 330) {
									animFlag = 1;
									fadeTimer = 330;
									clearHjSlot();
									setCountDownFrameTimer(10);
									state++;
								}
							}
						} else if (getFrameTime() >= 80) {
							// Alpha rises 0.03 per 80 of frame time, so about 34 steps reach 1.0;
							// it is clamped there.
							fadeAlpha += 0.03F;
							if (!(fadeAlpha < 1.0F)) {
								fadeAlpha = 1.0F;
								clearHjSlot();
								setCountDownFrameTimer(10);
								state++;
							}
						}

						break;
					}
					case 502: {
						getTakaraNekoAnime();

						if (isBSlotZero() && textRenderer.anyPressed()) {
							state++;
						}

						break;
					}
					case 503:
						playVoice(0);
						markPresentFlag(takaraIndex);
						// Clearing counters[12] stops state 101 from sending the scene back to
						// 500.
						counters[12] = 0;
						hideMenu();
						setCountDownFrameTimer(10);

						state++;
						hasMenu = true;
						break;
					case 504:
						setHkSlot();

						loadSystemAnim("ef_takara_get").nextFrame();

						if (isBSlotZero() && textRenderer.anyPressed()) {
							soundPlayer.fadeClear(2, 64);
							forceRedraw = false;
							state = 100;
						}

						break;

					case 900:
						hideMessage();

						initScrollLayout("要结束游戏吗？", -20);
						state++;
						hasMenu = true;
						break;

					case 901:
						if (!actionBusy) {
							if (isSelectionValid()) {
								setCountDownFrameTimer(4);

								soundPlayer.fadeToBlack(64);
								state++;
							} else {
								playCue1();
								state = 100;
							}
						}

						break;

					case 902:
						if (isBSlotZero()) {
							quitGame();

							state++;
						}
						break;
					case 903:

						break;
					case 1000:
						hasMenu = updateStateMachine();
						// When the machine stops being ready, the scene returns to the idle state
						// 100.
						if (!isReady()) {
							state = 100;
						}
						break;
					default:
						break;
					}
					// Pets are updated only on passes where nothing returned hasMenu true.
					if (!hasMenu) {
						updatePetStates();
					}
					break;

				case 400:
					switch (state) {
					case 0:
						frameCursor = 0;
						showBanner(1);

						state++;
						hasMenu = true;
						break;
					case 1:

						hasMenu = updateSelection();

						switch (frameCursor) {
						case 1001:
							state = 100;
							break;
						case 1002:
							state = 300;
							break;
						}
						break;

					case 2:
						frameCursor = 100;
						hasMenu = true;
						state = 1;
						break;
					case 100:

						// フェードアウト
						if (!soundPlayer.isFading()) {
							soundPlayer.fadeToBlack(64);
						}

						frameLoops = 0;
						state++;
						hasMenu = true;
						break;
					case 101:
						hasMenu = updateDetail();

						switch (frameLoops) {
						case 1000:
							state = 2;
							break;
						case 1001:
							state = 200;
							dirty = false;
							hasMenu = true;
							break;
						}

						break;
					case 200:
						attackPower = 0;
						state++;
						hasMenu = true;
						break;
					case 201:
						hasMenu = isDone();
						switch (attackPower) {
						case 1000:
							state = 100;
							hasMenu = true;
							break;
						}

						break;
					case 300:
						hasMenu = updateStateMachine();
						if (!isReady()) {
							state = 2;
						}
						break;
					default:
						hasMenu = false;
						break;
					}

					break;
				case 500:
					hasMenu = updateMenuState();

					break;
				case 600:
					hasMenu = stepGridState();

					break;
				case 700:
					hasMenu = updateStep2();
					break;
				case 800:
					hasMenu = updateStep();
					break;
				case 900:
					hasMenu = updateLocateItem();
					break;
				case 1000:
					hasMenu = runStateMachine();

					break;
				case 1100:
					hasMenu = updateGiftFlow();

					break;
				case 1200:
					hasMenu = updateScene1200();
					break;
				case 1400:
					hasMenu = updateBuyFlow();
					break;
				case 1500:
					hasMenu = initEgl();
					break;
				case 1600:
					hasMenu = updateMainScreen();

					break;
				case 1700:
					hasMenu = updateUnlockScene();
					break;
				case 1800:
					hasMenu = updateCloseDialog();
					break;
				default:
					break;
				}

				updateSummary();
			}

			// 表示orユーザーの操作を受け付けるもの
			if (!hasMenu) {
				break;
			}
		}

		// Input, fader and the completion counter advance once per frame, after all passes.
		menuPanel.updateInput(this);

		soundPlayer.update();

		completed = BitmapRecycler.advance(completed);
	}
}
