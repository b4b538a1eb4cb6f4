package jp.co.cymevan.spoonpetatsume;

import java.util.Locale;
import java.util.Map;

import jp.co.cymevan.engine.core.Animation;
import jp.co.cymevan.engine.core.BaseScene;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.core.GameGraphics;
import jp.co.cymevan.engine.core.GameImage;
import jp.co.cymevan.engine.core.GameInput;

// This excerpt is one part of the GameScene class. It covers the pet state machine,
// pet and item drawing, number and message rendering, and save/load of counters and lists.
// Members used here but declared in other parts of the class or inherited:
//   private int calcDigitOffset(int value, int kind)
//   private boolean hasNext()
//   private void stopPetMover(int index)
//   private boolean isMoverFinished(int index)
//   private void playCue28()
//   private boolean canSpoonAct()
//   private boolean isTouched(int index)
//   private int getCenterX(int index)
//   private int getCenterY(int index)
//   private boolean isSlotUnlocked(int index)
//   private Animation loadAnimation(String name)
//   private GameImage loadImage(String name)
//   private boolean isOverlayAt(int index, int offset)
//   private long getNekoPoint()
//   private void setNekoPoint(long value)
//   private void setNextTargetPoint(int index)
//   updateTimers(boolean), isSameDay(int, int, int), loadSystemImage(int), getImage(String, int)
public final class GameScene extends BaseScene {

	// ================================================================================
	// Constants
	// ================================================================================
	private static final int EGG_COUNT  = 21;

	// Pet states
	private static final int STATE_BREEDING  = 100;
	private static final int STATE_IMPORTING = 200;
	private static final int STATE_EVOLVING  = 500;

	// ================================================================================
	// Fields
	// ================================================================================

	public GameGraphics canvas;
	public GameInput textRenderer;
	public SpriteLayer buttons;

	/** Animation counter. */
	public int frameCount2;

	int bowlOffsetY;
	int cachedState;
	float fadeAlpha;
	int animTimer;

	public int status;

	// ---- Save data ------------------------------------------------------
	/** All save flag bytes. */
	public byte[] flagBytes = new byte[250];

	// ---- Catalog data ---------------------------------------------------
	public int[][][] grid;
	/** Per-spot x/y/w/h. */
	public int[][] boundsTable;
	public short[] petIds;

	// ---- Message / menu data ----------------------------------------------
	public String[] names;
	/** Pet image folders. */
	public String[] animNames2;
	/** Pet animation folders. */
	public String[] choiceTexts;
	public short[] presentIds;
	public String[][] dialogLines;
	public String[][] cellLabels;
	public boolean[][] slotEnabled;

	// ---- Pets ------------------------------------------
	private String[] customNames;

	/** Per-pet state of the state machine. */
	private int[] bubbleX;
	private int[] prevTargets;
	private int[] bubbleSpeeds;
	private int[] nextTargets;
	private String[] currentActionNames;
	/** Per-pet move count / wait time. */
	private int[] bubbleKinds;

	private final String[] actionNames;
	private final int[] actionWeights;
	private final int[] actionMinTimes;
	private final int[] actionMaxTimes;

	private int[] keyCodes;

	// ---- Tint / filter state ---------------------------------------------

	/** Tint / filter matrix. */
	private float[][] colorMatrix;
	/** Tint / filter float values. */
	private float[] colorValues;

	public int[] counters;
	public long[] timestamps;

	// ---- Number drawing --------------------------------------------------
	private int[] effectIds;
	/** Digit width, height and advance per kind. */
	private int[] effectSizes;
	private int[] savedColors;
	private int[] waitTimers;

	public Map cache;

	// ================================================================================
	// Utility helpers
	// ================================================================================

	//===============================================

	/** Per-pet update of the state machine. */
	private void updatePetStates() {
		// Pets are not set up yet, so there is nothing to update.
		if(bubbleX == null) {
			return;
		}
		// Each pet may pass through up to 10 state changes per call. A case that leaves result at
		// 0 stops the pet until the next call, so a pet never loops forever inside one call.
		for(int k = 0; k < bubbleX.length; k++) {
			for(int counter = 0;counter < 10;counter++) {
				int result = 0;
				switch(bubbleX[k]) {
				
					//繁殖したまま
					case STATE_BREEDING:
						
						setNextTargetPoint(k);
						bubbleX[k]++;
						result=1;
						
						break;
						
					case STATE_BREEDING+1:
						
						//移動中
						stopPetMover(k);
						
						//移動完了
						if(isMoverFinished(k)) {
							
							bubbleX[k]++;
							result=1;
							
						}
						
						break;
						
										
					case STATE_BREEDING+2://移動完了
						
						if(hasNext() == true) {
							
							bubbleX[k]= STATE_IMPORTING;
							result=0;
							
							break;
							
						}
					
						int [] weights = {45,25,30};
						
						// When isOverlayAt is true the evolving weight is zeroed, so only staying
						// (45) or importing (25) can be picked.
						if(isOverlayAt(nextTargets[k],k) == true) {
						
							weights[2] = 0;
							
						}
						
						int tmp2 = BitmapRecycler.pickWeighted(weights);
						if(tmp2 == 0) {

							//繁殖したまま
							bubbleX[k]= STATE_BREEDING;
							result=0;
							
						} else if(tmp2 == 1) {
							
							//取り込み
							bubbleX[k]= STATE_IMPORTING;	
							result=0;
							
						} else if(tmp2 == 2) {
							
							//進化
							bubbleX[k]= STATE_EVOLVING;
							
						}

						break;
						
					case STATE_IMPORTING:
						
						//イベント発生
						if(BitmapRecycler.chance(70,100) == true) {
							
							// bubbleKinds holds the number of moves left: 2 with a 70 in 100
							// chance, otherwise 3.
							bubbleKinds[k] = 2;
							
						} else {
							
							bubbleKinds[k] = 3;
							
						}
						
						setNextTargetPoint(k);
						bubbleX[k]++;
						
						result=1;
						
						break;
						
					case STATE_IMPORTING+1:

						//移動中
						stopPetMover(k);
						
						//移動完了
						if(isMoverFinished(k)) {
							
							bubbleKinds[k] = BitmapRecycler.countDown(bubbleKinds[k]);
							// Advance only when no moves are left; otherwise pick another target
							// and keep moving.
							if(bubbleKinds[k] <= 0) {
								
								bubbleX[k]++;
		
							} else {
							
								setNextTargetPoint(k);
								
							}
							result=1;
							
						}
						

						break;
						
										
					case STATE_IMPORTING+2://移動完了

						if(hasNext() == true) {
							
							bubbleX[k]= STATE_IMPORTING;
							result=0;
							
							break;
							
						}
						
						// weights was declared in the STATE_BREEDING+2 case and is still in scope
						// here, but it is not initialized on this path, so it must be assigned
						// again.
						weights = new int[]{45,25,30};
						
						if(isOverlayAt(nextTargets[k],k) == true) {
						
							weights[2] = 0;
							
						}
						
						tmp2 = BitmapRecycler.pickWeighted(weights);
						if(tmp2 == 0) {

							//繁殖したまま
							bubbleX[k]= STATE_BREEDING;
							result=0;
							
						} else if(tmp2 == 1) {
							
							//取り込み
							bubbleX[k]= STATE_IMPORTING;
							result=0;
							
						} else if(tmp2 == 2) {
							
							//進化
							bubbleX[k]= STATE_EVOLVING;
							
						}
						
						break;
						
					case STATE_EVOLVING:

						bubbleSpeeds[k] = nextTargets[k];
						int action = BitmapRecycler.pickWeighted(actionWeights);
						currentActionNames[k] = actionNames[action];
						int minTime = actionMinTimes[action];
						int maxTime = actionMaxTimes[action];
						// The wait is drawn in whole units and scaled by ten, so a draw of 4 gives
						// a wait of 40 calls.
						bubbleKinds[k] = BitmapRecycler.randomRange(minTime, maxTime) * 10;
						bubbleX[k]++;
						result=1;

						break;
						
					case STATE_EVOLVING+1:
						
						// This case sets result to 1 only when the wait ends, so the wait counts
						// one step per call.
						bubbleKinds[k] = BitmapRecycler.countDown(bubbleKinds[k]);
						if(bubbleKinds[k] <= 0) {
							
							bubbleX[k]++;
							result=1;
							
						}
						
						break;
						
						
					case STATE_EVOLVING+2:

						// Shift the target history: the old current target becomes the previous
						// one.
						prevTargets[k] = bubbleSpeeds[k];
						bubbleSpeeds[k] = nextTargets[k];
						tmp2 = BitmapRecycler.pickWeighted(new int[]{70,30});
						if(tmp2 == 0) {

							//繁殖したまま
							bubbleX[k]= STATE_BREEDING;
							result=0;
							
						} else if(tmp2 == 1) {
							
							//取り込み
							bubbleX[k]= STATE_IMPORTING;

							
						}
						
						break;
				}
				
				if(result == 0) {
					break;
					
				}
			}
			

			
		}
		
	}
	
	//===============================================

	private static int getSpriteValue(Animation stage, int i) {
		// A missing stage reads as 0. Sprite values start at parameter index 4.
		return stage == null ? 0: stage.getParam(4 + i);
		
	}

	private static int toPercent(int[] values, int value) {
		// Integer percentage of values[2], so 30 of 120 gives 25. A values[2] of 0 throws
		// ArithmeticException.
		return value * 100 / values[2];
	}

    //===============================================
	/**
	 * 未ログイン時間を加算
	 */
	private int consumeNekoPoints(boolean force) {
		long l;
		String.format("现在点数:%d (%.2f min)",getNekoPoint(),(getNekoPoint() / 1000f / 60f));
		// Adds the time passed since timestamps[0] to timestamps[2].
		l = System.currentTimeMillis() - timestamps[0];
		String.format("加算点数:%d (%.2f min)",l,(l / 60000f));
		timestamps[2] += l;
		String.format("合计点数:%d (%.2f min)",getNekoPoint(),(getNekoPoint() / 1000f / 60f));
		if(getNekoPoint() <= 0){
			return 0;
		}

		// If either the current time or the time in timestamps[0] fails isSameDay, the stored
		// points are dropped and nothing is consumed.
		if ((!isSameDay(BitmapRecycler.getYear(System.currentTimeMillis(), Locale.JAPAN),
				BitmapRecycler.getMonth(System.currentTimeMillis(), Locale.JAPAN),
				BitmapRecycler.getDay(System.currentTimeMillis(), Locale.JAPAN))) ||
			(!isSameDay(BitmapRecycler.getYear(timestamps[0], Locale.JAPAN),
				BitmapRecycler.getMonth(timestamps[0], Locale.JAPAN),
				BitmapRecycler.getDay(timestamps[0], Locale.JAPAN)))) {
			if (0 < getNekoPoint()) {
				setNekoPoint(0L);
			}
			return 0;
		}
		// Once slot 5 is unlocked, exactly one step runs, whatever the stored points.
		boolean force2 = isSlotUnlocked(5) ? true: force;
		int step;
		if(force2){
			step = 1;
		}else{
			// one step per 5 minutes
			step = (int)(getNekoPoint() / 300000L);
			new StringBuilder().append(5*step).append("经过了几分钟");
			step = BitmapRecycler.clamp(step, 0, 576);
		}
		for(int i = 0; i < step; i++) {
			this.updateTimers(force);
		}
		
		String.format("消费点数:%d (%d min)",300000*step,step*5);
		// Keep only the part under 5 minutes, for example 1,000,000 ms leaves 100,000 ms for next
		// time.
		timestamps[2] %= 300000L;
		String.format("剩余点数:%d (%.2f min)",getNekoPoint(),(getNekoPoint() / 1000f / 60f));
		return step;
	}

	//===============================================
	// Save/load
	//===============================================

	/** Counters: 21 entries of 4 bytes. */
	private int saveCountersTo(boolean save, byte[] buf) {
		if (save) {
			for (int i	= 0; i <	EGG_COUNT; i++) GameInput.writeInt(counters[i], buf, i * 4 + 0, 4);
		} else {
			for (int i	= 0; i <	EGG_COUNT; i++) counters[i]	= GameInput.readInt(buf, i * 4 + 0, 4);
		}
		// Counters use 84 bytes, but the next block always starts at offset 200. Save and load
		// must keep this layout the same.
		return	200;
	}

	/** Name list: 2 entries of 30 bytes each. */
	private int saveListAt(boolean save, byte[] buf, int off) {
		if (save) {
			for (int k	= 0, l = off; k <	2; k++, l += 30) GameInput.writeString(customNames[k], buf, l);
		} else {
			for (int k	= 0, l = off; k <	2; k++, l += 30) customNames[k] =	GameInput.readString(buf, l);
		}
		// Returns the offset just past the two 30-byte names.
		return	off + 60;
	}

	//===============================================

	private void setFloatParam(int matrixIndex, float value) {
		// A negative index writes the single value instead of a matrix row.
		if(matrixIndex < 0) {
			colorValues[0] = value;
		} else {
			colorMatrix[matrixIndex][0] = value;
		}
	}

	private void drawPetPart(int petImgNo,float x,	float y) {
		canvas.drawRegion(loadSystemImage(effectIds[0]), effectSizes[0]*petImgNo, 0, effectSizes[0], effectSizes[1], x, y, 12);
	}

	private void drawPetPartAt(int l,	float x,	float y, int i) {
		drawDigits(l,x,y,4,i);
	}
	
	//===============================================
	/**
	 * Draws the number l with the digit images of the given kind; bit 4 of i aligns right, bit 1 centers.
	 */
	private void drawDigits(int l,	 float x,	float y, int kind ,int i) {
		// effectSizes stores three values per kind: width, height and advance.
		int w    = effectSizes[kind*3+0];
		int h    = effectSizes[kind*3+1];
		int kete = effectSizes[kind*3+2];
		
		int width2Magane = calcDigitOffset(l,kind);
		// Holds up to 12 digits, with -1 marking an empty slot. pushFront puts the most
		// significant digit first, so 305 becomes 3,0,5,-1,...
		int kele[] = new int[12];
		BitmapRecycler.fill(kele, -1);
		// do/while makes a value of 0 draw a single "0".
		do {
			BitmapRecycler.pushFront(kele, l % 10);
			l /= 10;
		} while(l > 0);
		
		if(BitmapRecycler.hasFlag(i, 4)) {
			x -= width2Magane;
			
		} else if(BitmapRecycler.hasFlag(i, 1)) {
			x -= width2Magane / 2;
			
		}
		// Clears the alignment bits, because alignment is already applied to x and drawRegion gets
		// only the remaining anchor bits.
		i &= ~4 & ~1 | 0;
		int x1;
		for(; kele[0] != -1; x += kete) {
			x1 = kele[0];
			BitmapRecycler.removeFirst(kele, -1);
			canvas.drawRegion(loadSystemImage(effectIds[kind]), w*x1, 0, w, h, x, y, i);
				
		}
		
	}

	private void addFlag(int index, int amount) {
		// Clamped to 0..127 so the value always fits in a signed byte.
		flagBytes[index] = (byte) BitmapRecycler.addClamped(flagBytes[index], 0, 127, amount);
	}

	//===============================================
	// Item / egg drawing
	// ================================================================================

	private Animation loadItemBitmap(int id, String eggName) {
		// The cache can map an animation name to a different image name. When there is no entry,
		// the image uses the animation name itself.
		String ini=(String) cache.get(eggName);
		Animation stage = loadAnimation( choiceTexts[id] == null?	("anime/pets/"+BitmapRecycler.padNumber(id,3)+"/"+eggName):
														("anime/"+choiceTexts[id]+eggName));
		// No image is loaded when the animation is missing.
		if(stage == null) {
			return null;

		}
		if(ini==null) ini=eggName;
		GameImage stage2 = loadImage(animNames2[id]==null?("anime/pets/"+BitmapRecycler.padNumber(id,3)+"/"+ini):
																	("anime/"+animNames2[id]+ini));
		stage.images[0] = stage2;
		return	stage;
	}

	//===============================================

	/**
	 * Draws the gauge frame and fills it by energyPercent (0..1).
	 */
	private void drawPointGauge(float energyPercent) {
		// A full gauge is 228 px wide (12 * 19), so 0.5 fills 114 px.
		int gauge_width =	(int)(12*19*energyPercent);
		GameImage	async  = loadSystemImage(28);

       for(int i = 0; i <	5;i++){
			canvas.drawRegion(async,	32, 0, 33, 22, 230+(i*32), 370, 0);

		}
		canvas.drawRegion(async,	32, 0, 20, 22, 230+(5*32), 370, 0);

		canvas.drawRegion(async,	0, 0, 32, 22, 200, 370,0);

		canvas.drawRegion(async,	64, 0, 32, 22, 440, 370,4);
		if(gauge_width ==	0) return;
		async  = loadSystemImage(29);

		// Narrow fills are drawn as the left and right halves of the fill image. Width 10 becomes
		// 11, giving two 5-px halves.
		if(gauge_width <	50) {
			if(gauge_width <	2)
				gauge_width =	2;
			gauge_width++;
			canvas.drawRegion(async,	0,0, gauge_width/2, 22, 206, 370, 0);
			canvas.drawRegion(async,	96-gauge_width/2, 0, gauge_width/2, 22,(gauge_width+206)-1,  370, 4);

		} else {
			// The middle is tiled over width minus 60. For 114 px that is one 32-px tile plus 22
			// px.
			int l =	(gauge_width-60)/32;
			int l1 =	(gauge_width-60)%32;
			int i1;
			for(i1 = 0; i1 <	l; i1++) {
				canvas.drawRegion(async,	32,	0, 33, 22,236+(32*i1),370, 0);
			}
			if(l1 > 0) {
				canvas.drawRegion(async,	32,	0, l1, 22, 236+(32*i1),  370, 0);
			}

			canvas.drawRegion(async,	0, 0, 32, 22, 206, 370, 0);
			canvas.drawRegion(async,	64, 0, 32, 22, (gauge_width+206),  370, 4);
		}

	}

	/**
	 * Draws a menu cell: text with @cc (set color) / @cb (restore color) codes (1),
	 * an image (2) or a key icon (10).
	 */
	private void drawMessage(int alignType,	int p, float x, float y,	int line_id) {
		String tmp,	tmp2;
		int anchor;

		switch(alignType){
			case 2:
				anchor = 0;
				x = 44 + x;
				// p packs the table row in the high 16 bits and the column in the low 8 bits, so
				// 0x00020005 is row 2, column 5.
				if(slotEnabled[(p>>16)][(p&0xff)]) {
					anchor = 1;
					// When enabled, the net result is x + line_id/2 with a centered anchor.
					x += line_id/2 - 44;
				}
				canvas.drawImage(getImage(cellLabels[(p>>16)][(p&0xff)],-1), x, y+4, anchor);
				break;
			case 1:
				anchor = 0;
				x = 44 + x;
				if(slotEnabled[(p>>16)][(p&0xff)]) {
					anchor = 1;
					x += line_id/2 - 44;
				}

				canvas.setColorRgba(0, 0, 0, 0xff);

				// This runs before the y range check, so it also runs for lines that are not
				// drawn.
				playCue28();

				if(y < 100)
					return;

				if(y > 920)
					return;

				tmp =	dialogLines[(p>>16)][(p&0xff)];

				if(tmp  == null) {
					return;
				}

				tmp2 =	tmp;
				int offset = 0;
				int w;
				do {
					if((w	=	tmp2.indexOf("@")) < 0) {

						canvas.drawString(tmp2, x + offset, y, anchor);
						break;
					}
					if (w > 0) {
						canvas.drawString(tmp2.substring(0, w), x + offset, y, anchor);
						offset += canvas.stringWidth(tmp2.substring(0, w));
						tmp2 = tmp2.substring(w);
					}
					// "@ccRRGGBB" sets a color and skips 10 characters, and "@cb" skips 4. Any
					// other '@' is drawn as plain text. Only one saved color is kept, so a second
					// @cc overwrites the first.
					String code = tmp2.substring(1, 3);
					if (code.equals("cc")) {
						savedColors[0] = canvas.color[0];
						savedColors[1] = canvas.color[1];
						savedColors[2] = canvas.color[2];
						int micoloc[] = new int[3];
						micoloc[0] =	Integer.parseInt(tmp2.substring(3, 5), 16);
						micoloc[1] =	Integer.parseInt(tmp2.substring(5, 7), 16);
						micoloc[2] =	Integer.parseInt(tmp2.substring(7, 9), 16);
						canvas.setColor(micoloc[0], micoloc[1], micoloc[2]);
						tmp2 =	tmp2.substring(10);
					} else if (code.equals("cb")) {
						canvas.setColor(savedColors[0], savedColors[1], savedColors[2]);
						tmp2 =	tmp2.substring(4);
					} else {
						canvas.drawString(tmp2.substring(0, 1), x + offset, y, anchor);
						offset += canvas.stringWidth(tmp2.substring(0, 1));
						tmp2 =	tmp2.substring(1);
					}
				} while(true);
				break;

			case 10:
				canvas.drawImage(loadSystemImage(keyCodes[p]), x + 24, y, 0);
				break;
		}
	}


	//===============================================
	private void markHit(int x, int y, int w, int h){
		if(textRenderer.hitTest(x, y, w, h))	waitTimers[1] = 10;
	}

	/** Registers a touch area, offset by the first bounds entry or taken from the grid. */
	private void addButton(int id, int x, int y, int type, int value) {
		if (canSpoonAct()) {
			int left = x + boundsTable[0][0];
			int top = y + boundsTable[0][1];
			buttons.addArea(id, 1000, 1000, left, top, boundsTable[0][2], boundsTable[0][3], type, value);
		} else {
			buttons.addAreaFromTable(id, grid[0], x, y, type, value);
		}
	}

	private void addTouchArea(int id, int size, int x, int y, int type, int value) {
		// Does nothing until buttons exists.
		if (buttons != null) {
			buttons.addArea(id, size, size, x, y, 0, 0, type, value);
		}
	}

	/**
	 * Draws a frame of size w x h from a nine-slice image: tiled center, tiled edges, then corners.
	 */
	private void drawFrame(int imageId, int cornerW, int cornerH, int x, int y, int w, int h) {
		// Tiles are at most 80 px and one less than the corner size. cols rounds up, so the center
		// may extend under the borders, and the edges and corners drawn later cover it.
		int tileW = Math.min(80, cornerW - 1);
		int tileH = Math.min(80, cornerH - 1);
		int cols = (w - cornerW * 2 + tileW - 1) / tileW;
		int rows = (h - cornerH * 2 + tileH - 1) / tileH;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				canvas.drawRegion(loadSystemImage(imageId), cornerW, cornerH, tileW, tileH,
						x + cornerW + col * tileW, y + cornerH + row * tileH, 0);
			}
		}
		GameImage image = loadSystemImage(imageId);
		int drawX = x + cornerW;
		for (int i = 0; i < (w - (cornerW + cornerW)) / tileW; i++) {
			canvas.drawRegion(image, cornerW, 0, tileW, cornerH, drawX, y, 0);
			canvas.drawRegion(image, cornerW, image.height - cornerH, tileW, cornerH, drawX, y + h - cornerH, 0);
			drawX += tileW;
		}
		int restW = (w - (cornerW + cornerW)) % tileW;
		if (restW > 0) {
			canvas.drawRegion(image, cornerW, 0, restW, cornerH, drawX, y, 0);
			canvas.drawRegion(image, cornerW, image.height - cornerH, restW, cornerH, drawX, y + h - cornerH, 0);
			drawX += restW;
		}
		int drawY = y + cornerH;
		for (int i = 0; i < (h - (cornerH + cornerH)) / tileH; i++) {
			canvas.drawRegion(image, 0, cornerH, cornerW, tileH, x, drawY, 0);
			canvas.drawRegion(image, image.width - cornerW, cornerH, cornerW, tileH, x + w - cornerW, drawY, 0);
			drawY += tileH;
		}
		int restH = (h - (cornerH + cornerH)) % tileH;
		if (restH > 0) {
			canvas.drawRegion(image, 0, cornerH, cornerW, restH, x, drawY, 0);
			canvas.drawRegion(image, image.width - cornerW, cornerH, cornerW, restH, x + w - cornerW, drawY, 0);
			drawY += restH;
		}
		// shrink the corners when the frame is smaller than two corners
		int leftW;
		// A frame narrower than two corners splits its width between the corners. With w=40 and
		// cornerW=30, this gives 20 + 20.
		if (w < cornerW + cornerW) {
			leftW = cornerW - (cornerW + cornerW - w) / 2;
			cornerW = w - leftW;
			drawX = x + leftW;
		} else {
			leftW = cornerW;
		}
		int topH;
		if (h < cornerH + cornerH) {
			topH = cornerH - (cornerH + cornerH - h) / 2;
			cornerH = h - topH;
			drawY = y + topH;
		} else {
			topH = cornerH;
		}
		// Corners are drawn last so that they cover tile overdraw.
		canvas.drawRegion(image, 0, 0, leftW, topH, x, y, 0);
		canvas.drawRegion(image, image.width - cornerW, 0, cornerW, topH, drawX, y, 0);
		canvas.drawRegion(image, 0, image.height - cornerH, leftW, cornerH, x, drawY, 0);
		canvas.drawRegion(image, image.width - cornerW, image.height - cornerH, cornerW, cornerH, drawX, drawY, 0);
	}

	/**
	 * Renders an animation.
	 */
	private void drawAnimated(int ani_id, Animation stage,int x, int y) {
		if(stage == null) {
			return;
		}
		stage.setMode(0);
		// Multiplying the id by 7 offsets the phase of each animation, and dividing by 2 advances
		// a frame every second count.
		stage.setFrame((ani_id * 7 + frameCount2)/2);
		stage.draw(canvas, x, y);
	}

	/** Draws a pet image at its center, tinted while touched. */
	private void drawPetImage(int index, GameImage image) {
		int centerX = getCenterX(index);
		int centerY = getCenterY(index);
		if (isTouched(index)) {
			canvas.setTint(0.8F, 0.8F, 0.95F);
		}
		canvas.drawImage(image, centerX, centerY, 3);
		// Reset the tint so it does not carry over to later draws.
		if (isTouched(index)) {
			canvas.resetTint();
		}
	}

}
