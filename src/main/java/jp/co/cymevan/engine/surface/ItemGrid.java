package jp.co.cymevan.engine.surface;

import android.graphics.Rect;

import java.util.Arrays;

/**
 * A scrolling grid of items: visibleRows x columns cells of cellWidth x cellHeight at (x, y), with
 * columnGap and rowGap between them. Each item has a label, int values (value 0 is its id) and an
 * enabled flag. The grid scrolls by rows: page is the first row shown and scrollOffset how far the
 * view has moved past it, in pixels along the rows. With orientation 1 the rows run left to
 * right and horizontal drags scroll them, an offset being scaled by row height over row width.
 * With pagingEnabled a drag or a flick turns one row (page) at a time, and page changes only
 * when the turn has finished.
 */
public abstract class ItemGrid {
	public int x;
	public int y;
	public int width;
	public int height;
	public int cellWidth;
	public int cellHeight;
	public int columnGap;
	public int rowGap;
	public int columns = 1;
	public int visibleRows = 1;
	public int totalRows;
	public int itemCount;
	/** x + width, kept by setPosition and layout. */
	public int right;
	/** The item a caller is working on, e.g. while laying out cells. */
	public int currentIndex;
	public int lastScrollOffset;
	public String[] labels;
	public int[][] values;
	public boolean[] enabled;
	public int page;
	public int scrollOffset;
	/** Drag distance of the pointer holding the grid, 0 when none does. */
	public int dragOffset;
	/** Scroll speed in pixels per update; a paging grid at rest turns a page toward its sign. */
	public float flingVelocity;
	public boolean flinging;
	/** Set to keep the grid from taking the touch in the next update. */
	public boolean touchBlocked;
	/** True while a pointer rests on item selectedIndex. */
	public boolean pressed;
	public int selectedIndex = -1;
	/** The grid takes touches only once this is set. */
	public boolean touchEnabled;
	public float friction = 0.9F;
	/** How far a drag may pull past either end. */
	public int overscroll;
	public float snapSpeed = 32.0F;
	public int snapFrames = 31;
	public float density = 1.0F;
	public boolean pagingEnabled;
	public int orientation;
	public int itemsPerRow;
	public boolean showScrollBar;
	public boolean showFrame = true;
	public boolean customBarColor;
	public int barRed;
	public int barGreen;
	public int barBlue;
	public int barAlpha;
	private float offset;
	private float snapTarget;
	private boolean snapping;
	private int dragSlot = -1;
	private float dragBase;

	protected ItemGrid(int capacity, int valueCount) {
		setCapacity(capacity, valueCount);
	}

	/** Empties the grid and makes room for capacity items of valueCount values. */
	public final void setCapacity(int capacity, int valueCount) {
		this.labels = new String[capacity];
		this.values = new int[capacity][Math.max(valueCount, 1)];
		this.enabled = new boolean[capacity];
		Arrays.fill(this.enabled, true);
		this.itemCount = 0;
	}

	/** Draws the scroll bar of a grid at (x, y) whose cells span contentWidth. */
	public abstract void drawScrollBarAt(int x, int y, int contentWidth);

	/** Limits drawing to the grid's area. */
	public abstract void clipTo(int x, int y, int width, int height);

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.right = x + this.width;
	}

	/** The size of one cell. */
	public final void setCellSize(int w, int h) {
		this.cellWidth = w;
		this.cellHeight = h;
	}

	public final void setGrid(int rows, int columns) {
		this.visibleRows = rows;
		this.columns = columns;
	}

	public final void setSpacing(int columnGap, int rowGap) {
		this.columnGap = columnGap;
		this.rowGap = rowGap;
	}

	public final int contentWidth() {
		return (this.cellWidth + this.columnGap) * this.columns - this.columnGap;
	}

	/** Recomputes the size from the cells and items, and keeps the scroll within range. */
	public final void layout() {
		this.width = contentWidth();
		this.right = this.x + this.width;
		this.height = this.cellHeight * this.visibleRows + this.rowGap * (this.visibleRows - 1);
		this.totalRows = rowCount();
		if (this.page > maxTopRow()) scrollTo(this.page);
	}

	/** Appends an item and returns its index, or -1 when the grid is full. */
	public final int createItem(String label) {
		if (this.itemCount >= this.labels.length) return -1;
		this.labels[this.itemCount] = label;
		this.enabled[this.itemCount] = true;
		return this.itemCount++;
	}

	public final void setItemValue(int item, int slot, int value) {
		if (item >= 0) this.values[item][slot] = value;
	}

	public final int getItemId(int item) {
		return item < 0 ? -1 : this.values[item][0];
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setSelection(int item) {
		this.selectedIndex = item;
	}

	public final int selectedValue() {
		return getItemId(this.selectedIndex);
	}

	public final String getLabel(int item) {
		return this.labels[item];
	}

	public final void release() {
		Arrays.fill(this.labels, null);
		this.itemCount = 0;
	}

	/** Where item is drawn now; relative leaves out the grid's position and the scroll. */
	public final Rect getItemRect(int item, boolean relative) {
		int row = item / this.columns;
		int column = item % this.columns;
		int stride = rowStride();
		float along = row * stride;
		if (!relative) along -= this.page * stride + this.offset;
		int left;
		int top;
		if (this.orientation == 1) {
			left = (int) (along * (this.cellWidth + this.columnGap) / stride);
			top = column * (this.cellHeight + this.rowGap);
		} else {
			left = column * (this.cellWidth + this.columnGap);
			top = (int) along;
		}
		if (!relative) {
			left += this.x;
			top += this.y;
		}
		return new Rect(left, top, left + this.cellWidth, top + this.cellHeight);
	}

	/** Shows row first at the top, at rest. */
	public final void scrollTo(int row) {
		this.page = Math.max(0, Math.min(row, maxTopRow()));
		resetScroll();
	}

	/** Puts the view offset pixels past page, at rest. */
	public final void setScrollOffset(int offset) {
		resetScroll();
		this.offset = offset;
		this.scrollOffset = offset;
	}

	/** Stops any motion and puts the view back on page. */
	public final void resetScroll() {
		this.offset = 0.0F;
		this.scrollOffset = 0;
		this.flingVelocity = 0.0F;
		this.snapping = false;
	}

	/**
	 * Length of the scroll bar's thumb for a track of height pixels.
	 */
	public final int thumbLength() {
		int rows = Math.max(rowCount(), 1);
		return Math.max(24, this.height * Math.min(this.visibleRows, rows) / rows);
	}

	public final int thumbOffset() {
		float max = maxTopRow() * rowStride();
		if (max <= 0.0F) return 0;
		float pos = Math.max(0.0F, Math.min(max, this.page * rowStride() + this.offset));
		return (int) ((this.height - thumbLength()) * pos / max);
	}

	/**
	 * The item tapped this update, which becomes selectedIndex, or -1.
	 */
	public final int findTouchedIndex(ImageManager input) {
		if (!input.enabled) return -1;
		for (int i = 0; i < 5; i++) {
			if (input.pressed[i]) {
				int item = itemAt(input.clickX[i], input.clickY[i]);
				if (item >= 0) {
					this.selectedIndex = item;
					return item;
				}
			}
		}
		return -1;
	}

	/**
	 * Moves the grid for one frame: follows a pointer that went down on it when touch is true,
	 * then glides, slows by friction, springs back inside its ends or turns the page.
	 */
	public final void update(ImageManager input) { update(input, true); }

	public final void update(ImageManager input, boolean touch) {
		boolean blocked = this.touchBlocked;
		this.touchBlocked = false;
		int stride = rowStride();
		if (this.flinging) {
			this.flinging = false;
			if (this.pagingEnabled) startSnap(Math.signum(this.flingVelocity) * stride);
		}
		if (this.dragSlot >= 0 && (input.downTime[this.dragSlot] == 0L || !touch)) {
			release(stride);
		}
		if (touch && this.touchEnabled && !blocked && this.dragSlot < 0) {
			for (int i = 0; i < 5; i++) {
				if (input.downTime[i] != 0L && contains(input.startX[i], input.startY[i])) {
					this.dragSlot = i;
					this.dragBase = this.offset;
					this.snapping = false;
					this.flingVelocity = 0.0F;
					break;
				}
			}
		}
		if (this.dragSlot >= 0) {
			int dx = input.currentX[this.dragSlot] - input.startX[this.dragSlot];
			int dy = input.currentY[this.dragSlot] - input.startY[this.dragSlot];
			float along = this.orientation == 1 ? -dx * (float) stride / (this.cellWidth + this.columnGap) : -dy;
			float previous = this.offset;
			this.offset = limit(this.dragBase + along, this.overscroll);
			this.flingVelocity = this.offset - previous;
			this.dragOffset = (int) along;
			this.pressed = Math.abs(dx) < input.clickSlop && Math.abs(dy) < input.clickSlop;
			if (this.pressed) this.selectedIndex = itemAt(input.startX[this.dragSlot], input.startY[this.dragSlot]);
		} else if (this.snapping) {
			float step = Math.max(this.snapSpeed * this.density, (float) stride / this.snapFrames);
			float diff = this.snapTarget - this.offset;
			if (Math.abs(diff) <= step) {
				this.offset = 0.0F;
				this.page += Math.round(this.snapTarget / stride);
				this.snapping = false;
				this.flingVelocity = 0.0F;
			} else {
				this.offset += Math.signum(diff) * step;
				this.flingVelocity = Math.signum(diff) * step;
			}
		} else if (this.pagingEnabled) {
			if (this.flingVelocity != 0.0F) startSnap(Math.signum(this.flingVelocity) * stride);
		} else {
			this.offset += this.flingVelocity;
			this.flingVelocity *= this.friction;
			if (Math.abs(this.flingVelocity) < 0.5F) this.flingVelocity = 0.0F;
			float bounded = limit(this.offset, 0);
			if (bounded != this.offset) {
				this.flingVelocity = 0.0F;
				this.offset += (bounded - this.offset) / 3.0F;
				if (Math.abs(bounded - this.offset) < 1.0F) this.offset = bounded;
			}
			while (this.offset >= stride && this.page < maxTopRow()) {
				this.offset -= stride;
				this.page++;
			}
			while (this.offset < 0.0F && this.page > 0) {
				this.offset += stride;
				this.page--;
			}
		}
		this.scrollOffset = (int) this.offset;
	}

	private void release(int stride) {
		this.dragSlot = -1;
		this.dragOffset = 0;
		this.pressed = false;
		if (this.pagingEnabled) {
			float turn = 0.0F;
			if (this.offset > stride / 3.0F || this.flingVelocity > 8.0F * this.density) turn = stride;
			if (this.offset < -stride / 3.0F || this.flingVelocity < -8.0F * this.density) turn = -stride;
			startSnap(turn);
		}
	}

	/** Turns toward the next (target > 0) or previous page, or back to the current one. */
	private void startSnap(float target) {
		int row = this.page + Math.round(target / rowStride());
		this.snapTarget = row < 0 || row > maxTopRow() ? 0.0F : target;
		this.snapping = true;
	}

	/** Keeps offset within the scroll range, widened by extra at both ends. */
	private float limit(float offset, int extra) {
		int stride = rowStride();
		float min = -extra - this.page * stride;
		float max = (maxTopRow() - this.page) * stride + extra;
		if (this.pagingEnabled) {
			min = Math.max(min, -stride);
			max = Math.min(max, stride);
		}
		return Math.max(min, Math.min(max, offset));
	}

	private int itemAt(int px, int py) {
		if (!contains(px, py)) return -1;
		for (int i = 0; i < this.itemCount; i++) {
			if (getItemRect(i, false).contains(px, py)) return i;
		}
		return -1;
	}

	private boolean contains(int px, int py) {
		return px >= this.x && px < this.x + contentWidth() && py >= this.y && py < this.y + this.height;
	}

	private int rowStride() {
		return Math.max(1, this.cellHeight + this.rowGap);
	}

	private int rowCount() {
		return (this.itemCount + this.columns - 1) / this.columns;
	}

	private int maxTopRow() {
		return Math.max(0, this.pagingEnabled ? rowCount() - 1 : rowCount() - this.visibleRows);
	}
}
