package jp.co.cymevan.spoonpetatsume;

import jp.co.cymevan.ui.MessageWindow;

public final class GameScreen extends MessageWindow {
	private int frameCounter;
	private GameScene game;
	public int selectedIndex;
	public int labelCount;

	GameScreen(GameScene scene) {
		super(scene.canvas, scene.sound);
		game = scene;
		textMode = 0;
		lineHeight = 24;
		selectedIndex = -1;
		for (int i = 0; i < scene.textColors.length; i++) {
			// Sets the top byte to 0xFF so each stored value is fully opaque as ARGB; colors must
			// be at least as long as scene.textColors.
			int color = scene.textColors[i] | 0xFF000000;
			colors[i] = color;
		}
		labelCount = 0;
	}

	@Override
	public final void setLabel(String name, String text) {
		// Resets the count before every new label.
		labelCount = 0;
		super.setLabel(name, text);
	}

	// While busy the indicator only shows on every 7th frame.
	public final void updateBusyIndicator(GameScene scene) {
		boolean show = true;
		if (!scene.imageManager.isDone()) {
			if (scene.imageManager.isBusy()) {
				frameCounter++;
				if (frameCounter < 7) {
					show = false;
				} else {
					frameCounter = 0;
				}
			} else {
				show = false;
				// Resetting here makes the indicator wait a full 7 frames each time the renderer
				// becomes busy again.
				frameCounter = 0;
			}
		}
		setIndicator(2, show, false);
	}

	@Override
	public final boolean isRunning(boolean flag) {
		return super.isRunning(flag);
	}
}
