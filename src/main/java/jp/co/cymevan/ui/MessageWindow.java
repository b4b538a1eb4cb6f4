package jp.co.cymevan.ui;

import jp.co.cymevan.engine.surface.AsyncLoader;
import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.GlGraphics;

/**
 * A message window: a name label and a text shown at (x, y) in width, revealed one character per
 * tick with textMode 0 and whole otherwise, and indicators such as the page mark.
 */
public class MessageWindow {
	protected GlGraphics canvas;
	protected AudioPlayer audio;
	public AsyncLoader loader;
	public int textMode;
	public int lineHeight;
	public int[] colors = new int[16];
	/** System image of the window frame. */
	public int layoutId;
	public int x;
	public int y;
	public int width;
	protected String name;
	protected String text;
	protected int shown;
	protected final boolean[] indicators = new boolean[4];
	protected final boolean[] blinking = new boolean[4];

	public MessageWindow(GlGraphics canvas, AudioPlayer audio) {
		this.canvas = canvas;
		this.audio = audio;
	}

	public void setViewport(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public void setLabel(String name, String text) {
		this.name = name;
		this.text = text;
		this.shown = (text == null || this.textMode == 0) ? 0 : text.length();
	}

	/** Shows or hides indicator id, blinking or steady. */
	public void setIndicator(int id, boolean show, boolean blink) {
		this.indicators[id] = show;
		this.blinking[id] = blink;
	}

	/** Reveals one more character of the text. */
	public void tick() {
		if (this.text != null && this.shown < this.text.length()) this.shown++;
	}

	/** Whether the text is still being revealed; skip reveals the rest at once. */
	public boolean isRunning(boolean skip) {
		if (this.text == null) return false;
		if (skip) this.shown = this.text.length();
		return this.shown < this.text.length();
	}
}
