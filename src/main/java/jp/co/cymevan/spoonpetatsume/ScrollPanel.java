/*
 * Draws a grid's vertical scroll bar and sets clipping through the scene's GlGraphics.
 * drawScrollBar builds track and thumb from slices of two system images: a top cap, repeated
 * middle tiles, a partial tile for the remainder and a bottom cap, with a grip centred on the
 * thumb. Both instance draw methods call it only when the grid has more rows than it shows.
 */
package jp.co.cymevan.spoonpetatsume;

import android.graphics.Rect;
import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.Bitmap2;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ItemGrid;

public final class ScrollPanel extends ItemGrid {
	private GameScene game;
	GlGraphics graphics;

	public ScrollPanel(GameScene gscene, int columns, int rows) {
		super(columns, rows);
		game = gscene;
		graphics = game.canvas;
	}

	// Draws the scroll bar track (image 78), its thumb (image 77) and the thumb grip (image 193).
	public static void drawScrollBar(GameScene game, int x, int y, int itemcount, int scroll, int distance) {
		GlGraphics graphics = game.canvas;
		x = x + 10;

		Bitmap2 trackImage = game.loadSystemImage(78);
		graphics.drawRegion(trackImage, 0, 0, 22, 26, x, y, 1);
		int idx = 0;
		// Track tiles are 25 pixels; itemcount 130 gives (130-50)/25 = 3 full tiles and remainder
		// 5, drawn as a 6-pixel slice.
		while (idx < (itemcount - 25 * 2) / 25) {
			graphics.drawRegion(game.loadSystemImage(78), 0, 25, 22, 26, x, y + (25 * idx) + 25, 1);
			idx++;
		}
		int rest = (itemcount - 25 * 2) % 25;
		if (rest > 0) {
			graphics.drawRegion(game.loadSystemImage(78), 0, 25, 22, rest + 1, x, y + (25 * idx) + 25, 1);
		}
		graphics.drawRegion(game.loadSystemImage(78), 0, 215, 22, 25, x, y + itemcount - 25, 1);
		idx = 0;

		// The thumb uses 12-pixel caps and tiles; distance 60 gives (60-24)/12 = 3 tiles and no
		// remainder.
		while (idx < (distance - 12 * 2) / 12) {
			graphics.drawRegion(game.loadSystemImage(77), 0, 12, 22, 13, x, y + scroll + (12 * idx) + 12, 1);
			idx++;
		}
		rest = (distance - 12 * 2) % 12;
		if (rest > 0)
			graphics.drawRegion(game.loadSystemImage(77), 0, 12, 22, rest + 1, x, y + scroll + (12 * idx) + 12, 1);
		graphics.drawRegion(game.loadSystemImage(77), 0, 0, 22, 12, x, y + scroll, 1);
		graphics.drawRegion(game.loadSystemImage(77), 0, 228, 22, 12, x, (y + scroll + distance) - 12, 1);
		Bitmap2 gripBmp = game.loadSystemImage(193);
		// The grip sits at the thumb's vertical midpoint, one pixel right of the bar's x.
		float gripY = y + scroll + distance / 2;
		graphics.drawImage(gripBmp, x + 11 - 10, gripY, 3);
	}

	@Override
	public final void drawScrollBarAt(int screenWidth, int screenHeight, int targetOffset) {
		graphics.resetClip();
		if (totalRows > visibleRows) {
			drawScrollBar(game, screenWidth + targetOffset + 30, screenHeight, height, thumbOffset(), thumbLength());
		}
	}

	@Override
	public final void clipTo(int screenWidth, int screenHeight, int d, int e) {
		// The clip extends 16 pixels above and 16 below the given area.
		graphics.setClip(screenWidth, screenHeight - 16, d, e + 32);
	}

	public final boolean isVisible(int index) {
		Rect rect = getItemRect(index, false);
		return BitmapRecycler.intersects(rect.left, rect.top, rect.right, rect.bottom, x, y, x + width, y + height);
	}

	public final void drawScrollBar() {
		int screenWidth = x;
		int screenHeight = y;
		// Width of all columns with the gaps between them; 3 columns of 80 with gap 10 give 260.
		int sharedOffset = (cellWidth + columnGap) * columns - columnGap;
		if (visibleRows < totalRows) {
			drawScrollBar(game, screenWidth + sharedOffset + 30, screenHeight, height, thumbOffset(), thumbLength());
		}
	}

	public final void clip() {
		graphics.setClip(x, y, width, height);
	}

	public final void reposition() {
		// Centres the visible rows, counting cell heights plus the gaps between them, then re-runs
		// layout from the new origin.
		y = graphics.centerY(cellHeight * visibleRows + rowGap * (visibleRows - 1));
		x = graphics.centerX(contentWidth());
		layout();
	}
}
