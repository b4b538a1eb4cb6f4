/*
 * Turns hardware key presses into bit flags on the shared ImageManager, which the game reads as
 * keyPressed, keyState and keyUpdated. onKeyDown sets a key's bit in both keyPressed and keyState
 * and raises keyUpdated. onKeyUp clears the bit only from keyState, so keyPressed keeps the last
 * press until other code resets it. Keys without a bit, and every key while game is null, go to
 * the default Activity handling.
 */
package jp.co.cymevan.engine.surface;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.PrintStream;

public class GameActivity extends Activity {
	GameSurfaceView view;
	ImageManager game;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Makes the hardware volume buttons adjust the music stream while this activity has focus.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void onStop() {
	    PrintStream out = System.out;
	    super.onStop();
	}

	@Override
	public void onRestart() {
	    super.onRestart();
	}

	@Override
	public void onPause() {
	  
	    super.onPause();
	}

	@Override
	public void onResume() {
	  
	    super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// With no ImageManager attached there is nowhere to record the key, so the platform
		// handles it.
		if (game == null) {
		    ret = super.onKeyDown(keyCode, event);
		} else {
		    // keyPressed に押されたキー、keyState に押下中のキーのビットを記録する
		    switch (keyCode) {
		    // The first three groups assign keyPressed outright and drop any bits set earlier. The
		    // later cases OR into it, so several of their bits can pile up, such as two of them
		    // pressed before the game reads the flags.
		    case 82:
		    	game.keyPressed = 33554432;
		    	game.keyState |= 33554432;
		    	game.keyUpdated = true;
		    	break;
		    case 23:
		    case 66:
		    	game.keyPressed = 1048576;
		    	game.keyState |= 1048576;
		    	game.keyUpdated = true;
		    	break;
		    case 4:
		    case 67:
		    	game.keyPressed = 16777216;
		    	game.keyState |= 16777216;
		    	game.keyUpdated = true;
		    	break;
		    case 21:
		    	game.keyPressed |= 65536;
		    	game.keyState |= 65536;
		    	game.keyUpdated = true;
		    	break;
		    case 19:
		    	game.keyPressed |= 131072;
		    	game.keyState |= 131072;
		    	game.keyUpdated = true;
		    	break;
		    case 22:
		    	game.keyPressed |= 262144;
		    	game.keyState |= 262144;
		    	game.keyUpdated = true;
		    	break;
		    case 20:
		    	game.keyPressed |= 524288;
		    	game.keyState |= 524288;
		    	game.keyUpdated = true;
		    	break;
		    case 102:
		    	game.keyPressed |= 67108864;
		    	game.keyState |= 67108864;
		    	game.keyUpdated = true;
		    	break;
		    case 103:
		    	game.keyPressed |= 134217728;
		    	game.keyState |= 134217728;
		    	game.keyUpdated = true;
		    	break;
		    // Unmapped keys return the superclass result, so the platform can still act on them.
		    default:
		    	ret = super.onKeyDown(keyCode, event);
		    }
		}

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean ret = true;

		if (game == null) {
		    ret = super.onKeyUp(keyCode, event);
		} else {
		    // Each key clears the same bit onKeyDown set in keyState. keyUpdated is left alone,
		    // since only a press signals an update.
		    switch (keyCode) {
		    case 82:
		    	game.keyState &= ~33554432;
		    	break;
		    case 23:
		    case 66:
		    	game.keyState &= ~1048576;
		    	break;
		    case 4:
		    case 67:
		    	game.keyState &= ~16777216;
		    	break;
		    case 21:
		    	game.keyState &= ~65536;
		    	break;
		    case 19:
		    	game.keyState &= ~131072;
		    	break;
		    case 22:
		    	game.keyState &= ~262144;
		    	break;
		    case 20:
		    	game.keyState &= ~524288;
		    	break;
		    case 102:
		    	game.keyState &= ~67108864;
		    	break;
		    case 103:
		    	game.keyState &= ~134217728;
		    	break;
		    default:
		    	ret = super.onKeyUp(keyCode, event);
		    }
		}
		return ret;
	}
}
