/*
 * Loads a packed map description from a byte buffer into MapData arrays, steps through its
 * animations and draws each frame as flipped or plain sub-rectangles of images[0]. loadFromBytes
 * fills rects, frameData, parts, animations and sequence; advance, setFrame, lookupTile and draw
 * read them through the current animation and frame. clearData, run by loadFromBytes, reset and
 * release, nulls those arrays, so anything that reads them needs a later loadFromBytes first.
 */
package jp.co.cymevan.engine.surface;

public final class Stage extends Entity {
	public String title = "";
	public int levelIndex = 0;
	  
	public String label = "";
	  
	public int score = 0;
	  
	public MapData data = new MapData();

	public long startTime;

	public Stage(ImageManager game) {
	  super(game);
	  init();
	  imageCount = 1;
	  images = new Bitmap2[1];

	  this.startTime = System.currentTimeMillis();
	}

	public final boolean loadFromBytes(byte[] buf, int offset) {
		clearData(this);

		MapData mapData = this.data;

		// rectCount is one byte, so at most 255 rectangles of four fields each; every field starts
		// as a single low byte.
		mapData.rectCount = ((short)(MapData.toBigEndianShort(buf, offset, 1) & 0xFF));

		mapData.rects = new short[(mapData.rectCount & 0xFF) * 4];

		offset++;

		for (int i = 0; i < (mapData.rectCount & 0xFF) * 4; offset++) {
			mapData.rects[i] = ((short)MapData.toBigEndianShort(buf, offset, 1));

			i++;
		}

		mapData.patchCount = ((short)(MapData.toBigEndianShort(buf, offset, 1) & 0xFF));

		offset++;

		// 矩形の値に上位バイトを加える
		for (int i = 0; i < mapData.patchCount; i++) {
			int value0 = MapData.toBigEndianShort(buf, offset, 1);
			offset++;
			int value1 = MapData.toBigEndianShort(buf, offset, 1);

			mapData.rects[(value1 + value0 * 4)] = (short)(mapData.rects[(value1 + value0 * 4)] | MapData.toBigEndianShort(buf, offset + 1, 1) << 8);

			offset += 2;
		}

		// Scaling runs after patching so the full 16-bit values are scaled, not just their low
		// bytes.
		for (int i = 0; i < (mapData.rectCount & 0xFF) * 4; i++) {
			mapData.rects[i] = ((short)(int)(mapData.rects[i] * mapData.scale));
		}

		mapData.frameCount = ((short)(MapData.toBigEndianShort(buf, offset, 1) & 0xFF));

		mapData.frameData = new short[mapData.frameCount * 10];

		offset++;

		// Each frame record takes 19 bytes: a 2-byte field, a signed 1-byte field, then eight
		// 2-byte fields. draw reads field 0 as the first part and field 1 as the part count.
		for (int i = 0; i < mapData.frameCount; i++) {
			mapData.frameData[(i * 10)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 1)] = ((short)(byte)MapData.toBigEndianShort(buf, offset, 1));
			offset++;

			mapData.frameData[(i * 10 + 2)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 3)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 4)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 5)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 6)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 7)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 8)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.frameData[(i * 10 + 9)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;
		}

		mapData.partCount = ((short)MapData.toBigEndianShort(buf, offset, 2));
		offset += 2;

		mapData.parts = new short[mapData.partCount * 4];

		// Each part takes 6 bytes: a signed rectangle number, x and y scaled by mapData.scale, and
		// a signed flag byte read by draw.
		for (int i = 0; i < mapData.partCount; i++) {
			mapData.parts[(i * 4 + 0)] = ((short)(byte)MapData.toBigEndianShort(buf, offset, 1));		
			offset++;

			mapData.parts[(i * 4 + 1)] = ((short)(int)((short)MapData.toBigEndianShort(buf, offset, 2) * mapData.scale));
			offset += 2;

			mapData.parts[(i * 4 + 2)] = ((short)(int)((short)MapData.toBigEndianShort(buf, offset, 2) * mapData.scale));
			offset += 2;

			mapData.parts[(i * 4 + 3)] = ((short)(byte)MapData.toBigEndianShort(buf, offset, 1));		
			offset++;
		}

		mapData.animationCount = ((short)(MapData.toBigEndianShort(buf, offset, 1) & 0xFF));
		mapData.animations = new short[mapData.animationCount * 6];

		offset++;

		// Each animation takes 5 bytes but is stored with a stride of 6, so slots 4 and 5 stay
		// zero.
		for (int i = 0; i < mapData.animationCount; i++) {
			mapData.animations[(i * 6)] = ((short)MapData.toBigEndianShort(buf, offset, 2));
			offset += 2;

			mapData.animations[(i * 6 + 1)] = ((short)(byte)MapData.toBigEndianShort(buf, offset, 1));		
			offset++;

			mapData.animations[(i * 6 + 2)] = ((short)(byte)MapData.toBigEndianShort(buf, offset, 1));		
			offset++;

			mapData.animations[(i * 6 + 3)] = ((short)(byte)MapData.toBigEndianShort(buf, offset, 1));		
			offset++;
		}

		mapData.sequenceLength = ((short)MapData.toBigEndianShort(buf, offset, 2));
		mapData.sequence = new short[mapData.sequenceLength];

		offset += 2;

		// 値と繰り返し数の組で展開する
		for (int i = 0; i < mapData.sequenceLength; ) {
			int count = MapData.toBigEndianShort(buf, offset, 1);
			offset++;
			int value = MapData.toBigEndianShort(buf, offset, 1);
			offset++;

			for (int j = 0; j < value; i++) {
				mapData.sequence[i] = ((short)count);

				j++;
			}
		}

		// Field 1 of each animation is the number of frames advance and setFrame wrap against.
		mapData.animationLengths = new short[mapData.animationCount];
		for (int i = 0; i < mapData.animationCount; i++) {
			mapData.animationLengths[i] = (short)mapData.animations[(i * 6 + 1)];
		}

		return true;
	}
  
	@Override
	public final void reset() {
		clearData(this);

		super.reset();
	}

	@Override
	public final void release() {
		clearData(this);

		super.release();
	}

	@Override
	protected final boolean canMove(int step, boolean wait, int param) {
		// Only steps that name an existing animation, 0 through animationCount-1, get as far as
		// the Entity check.
		return ((step < this.data.animationCount) && (step >= 0)) ? super.canMove(step, wait, param) : false;
	}

	@Override
	public final void advance(){
		super.advance();

		frame += 1;

		// With an animation 4 frames long, the step from frame 3 to 4 lands here. A play-once
		// animation stops and hides, animation 0 or a looping one goes back to frame 0, and any
		// other switches to nextAnimation.
		if(data.animationLengths[animation] <= frame){
			if (playOnce){
				playing = false;
				visible = false;
			}else if ((animation == 0) || (looping)){
				frame = 0;
			}else{
				pendingAnimation = -1;
				setAnimation(nextAnimation);
			}
		}
	}
  
	private static void clearData(Stage stage) {
		MapData objStage = stage.data;
		  
		objStage.rects = null;
		objStage.extraData = null;
		objStage.frameData = null;

		objStage.parts = null;
		objStage.animations = null;
		objStage.sequence = null;

		objStage.patchCount = 0;
		objStage.rectCount = 0;
		objStage.partCount = 0;
		objStage.frameCount = 0;
		objStage.animationCount = 0;
		objStage.sequenceLength = 0;

		objStage.animationLengths = null;
		objStage.blend = false;
	}

	/**
	 * Follows the animation's first sequence entry to its frame record and returns column offset
	 * scaled by the entity's scale. For example, if animations[12] is 5 and sequence[5] is 3,
	 * index 2 reads frameData[30 + offset]. A negative index or empty arrays give 0.
	 */
	private int lookupTile(int index, int offset){
		int result = 0;
		int info;
		if (index >= 0){
			if (this.data.animations.length == 0)
				return 0;
			if (this.data.sequence.length == 0) {
				return 0;
			}
			info = this.data.animations[(index * 6 + 0)];
			info = this.data.sequence[(info + 0)];

			result = (int)(this.data.frameData[(info * 10 + offset)] * (this.scale));
		}
		return result;
	}

	public final int getCollision(int index){
		return lookupTile(index, 2);
	}

	public final int getAttribute(int index){
		return lookupTile(index, 3);
	}

	public final int setFrame(int index) {
		int result = 0;
		if (this.data.animationLengths.length <= 0){
			this.frame = 0;
		}else{
			// Wraps within the current animation, so index 9 on a 4-frame animation gives frame 1.
			// A negative index gives a negative frame, which draw resets to 0.
			this.frame = (index % this.data.animationLengths[this.animation]);
			result = this.frame;
		}

		return result;
	}

	public final void draw(GlGraphics graphics, int baseX, int baseY) {
		if ((this.visible) && (!this.hidden)) {
			if (this.frame < 0) {
				this.frame = 0;
			}

			Bitmap2 bitmap2 = this.images[0];
			float f1 = baseX;
			float f2 = baseY;
			MapData mapData = this.data;

			int rcIndexNumber = this.animation;

			int drawStartNumber = this.frame;

			if ((mapData.sequence.length != 0) && 
					(mapData.animations.length != 0))
			{
				// The animation's start in sequence plus the frame number gives the pattern, whose
				// record names a run of consecutive parts.
				short pattern = mapData.sequence[(mapData.animations[(rcIndexNumber * 6 + 0)] + drawStartNumber)];

				short partStart = mapData.frameData[(pattern * 10 + 0)];

				int partEnd = partStart + mapData.frameData[(pattern * 10 + 1)];

				for (int part = partStart; part < partEnd; part++) {
					int drawIndex = mapData.parts[(part * 4 + 0)] * 4;

					short flgDao = mapData.parts[(part * 4 + 3)];

					int rcPattern;
					if (mapData.blend) {
						rcPattern = 32;
					} else {
						rcPattern = 0;
					}
					
					// The flag bits passed to drawRegion are 32 for blend, 64 for a horizontal
					// flip and 128 for a vertical flip.
					int flgTemp = rcPattern | 0;
					
					// 左右反転
					if ((flgDao & 0x1) != 0) {
						flgTemp |= 64;
					}
					
					// 上下反転
					if ((flgDao & 0x2) != 0) {
						flgTemp |= 128;
					}
					
					short mapX = mapData.rects[(drawIndex + 0)];
						
					short mapY = mapData.rects[(drawIndex + 1)];
					
					short mapW = mapData.rects[(drawIndex + 2)];
					
					short mapH = mapData.rects[(drawIndex + 3)];

					float drawX = mapData.parts[(part * 4 + 1)] + f1 - 0.0F;

					float drawY = mapData.parts[(part * 4 + 2)] + f2 - 0.0F;
					
					// A flipped part moves back by its rectangle size, so a part at x 10 with a
					// width-16 rectangle is drawn from baseX minus 6.
					if((flgDao & 0x1) != 0)
						drawX -= mapData.rects[(drawIndex + 2)];
					
					if((flgDao & 0x2) != 0)
						drawY -= mapData.rects[(drawIndex + 3)];
					

					graphics.drawRegion(bitmap2, 
							mapX, mapY, mapW, mapH, 
							drawX, drawY, flgTemp);
				}

			}

			// Keeps the base position of the last visible draw; hidden calls leave it as it was.
			this.lastX = ((int)(f1 - 0.0F));
			this.lastY = ((int)(f2 - 0.0F));
		}
	}
}
