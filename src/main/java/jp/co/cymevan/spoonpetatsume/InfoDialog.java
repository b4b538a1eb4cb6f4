/*
 * Holds state for an information overlay: title and body text, a page address, a callback, flags
 * for loading, checking, dismissal and a pending action, and the overlay views, which start null.
 * The constructor creates its Handler, so it must run on a thread with a Looper.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

public final class InfoDialog {
	public String titleText;
	public String bodyText;
	public String infoUrl;
	public Runnable callback;
	public Handler handler;
	public boolean isLoaded = false;
	public boolean checking = false;
	public boolean dismissed = false;
	public boolean hasPendingAction = false;
	public GActivity activity;
	public GameScene game;
	FrameLayout overlay = null;
	WebView webView = null;
	Button closeButton = null;
	boolean shown = false;
	public InfoDialog(GActivity act, GameScene gameRef) {
		titleText = "";
		bodyText = "";
		infoUrl = "http://www.publisher.example/info/tokushou.html";
		dismissed = false;
		handler = new Handler();
		activity = act;
		game = gameRef;
	}
}
