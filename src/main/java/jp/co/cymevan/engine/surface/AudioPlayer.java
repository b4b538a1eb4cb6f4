package jp.co.cymevan.engine.surface;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * BGM on players[0], looped, from res/raw/&lt;name&gt;; players 1 to 4 belong to the game. Setting
 * bgmName with bgmState 0 requests a track: a background thread of this player starts it within
 * 100 ms and sets bgmState to 1. The BGM gain is volume (0 to 100) times fadeLevel (0 to 1),
 * which GameSurfaceView steps by fadeStep toward fadeTarget once a frame. Sound effects play from
 * soundPool, which the game creates and fills.
 */
public final class AudioPlayer {
	public Context context;
	public Activity activity;
	public final MediaPlayer[] players = new MediaPlayer[5];
	public volatile String bgmName;
	public volatile int bgmState;
	public String currentTrack;
	public String savedTrack;
	public int savedPosition;
	public boolean restartPending;
	public int volume = 100;
	public int seVolume = 100;
	public float fadeLevel = 1.0F;
	public float fadeStep;
	public float fadeTarget = 1.0F;
	public SoundPool soundPool;
	public int maxStreams;
	public int[] soundIds;
	public int[] streamIds;

	public AudioPlayer(Context context, ImageManager game) {
		this.context = context;
		Thread poller = new Thread(new Runnable() {
			@Override
			public void run() {
				// Ends with the activity.
				while (!(AudioPlayer.this.context instanceof Activity) || !((Activity) AudioPlayer.this.context).isFinishing()) {
					String name = AudioPlayer.this.bgmName;
					if (AudioPlayer.this.bgmState == 0 && name != null) {
						AudioPlayer.this.bgmState = 1;
						resume(name, 0);
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "bgm");
		poller.setDaemon(true);
		poller.start();
	}

	/** Requests track name as BGM. */
	public final void playMusic(String name) {
		this.bgmName = name;
		this.bgmState = 0;
	}

	/**
	 * Starts track name as BGM from position ms, replacing the current one. An unknown name plays
	 * nothing.
	 */
	public final synchronized void resume(String name, int position) {
		releaseAll();
		int id = this.context.getResources().getIdentifier(name, "raw", this.context.getPackageName());
		if (id == 0) return;
		try {
			MediaPlayer player = MediaPlayer.create(this.context, id);
			if (player == null) return;
			player.setLooping(true);
			player.seekTo(position);
			this.players[0] = player;
			this.currentTrack = name;
			applyVolume(this.volume);
			player.start();
		} catch (RuntimeException e) {}
	}

	public final void setBgmVolume(int volume) {
		this.volume = volume;
		applyVolume(volume);
	}

	/** Fades the BGM to percent of volume over frames frames, at once for 0. */
	public final void setMusicVolume(int percent, int frames) {
		this.fadeTarget = percent / 100.0F;
		if (frames <= 0) {
			this.fadeLevel = this.fadeTarget;
			this.fadeStep = 0.0F;
			applyVolume(this.volume);
		} else {
			this.fadeStep = (this.fadeTarget - this.fadeLevel) / frames;
		}
	}

	public final void applyVolume(int volume) {
		MediaPlayer player = this.players[0];
		if (player != null) {
			float gain = volume / 100.0F * this.fadeLevel;
			try {
				player.setVolume(gain, gain);
			} catch (RuntimeException e) {}
		}
	}

	/** Plays sound effect index at seVolume if the game has loaded it. */
	public final void playEffect(int index) {
		if (this.soundPool != null && index >= 0 && index < this.soundIds.length && this.soundIds[index] >= 0) {
			float gain = this.seVolume / 100.0F;
			this.streamIds[index] = this.soundPool.play(this.soundIds[index], gain, gain, 1, 0, 1.0F);
		}
	}

	/** Pauses the BGM, so it can restart, and stops the sound effects. */
	public final synchronized void stopAll() {
		if (this.players[0] != null) {
			try {
				this.players[0].pause();
			} catch (RuntimeException e) {}
		}
		if (this.soundPool != null) {
			for (int i = 0; i < this.streamIds.length; i++) {
				if (this.streamIds[i] >= 0) {
					this.soundPool.stop(this.streamIds[i]);
					this.streamIds[i] = -1;
				}
			}
		}
	}

	/** Releases the BGM player. */
	public final synchronized void releaseAll() {
		if (this.players[0] != null) {
			try {
				this.players[0].release();
			} catch (RuntimeException e) {}
			this.players[0] = null;
		}
		this.currentTrack = null;
	}
}
