/*
 * Loads the info URL into the overlay's web view, marks the overlay shown and makes its frame the
 * activity's content.
 */
package jp.co.cymevan.spoonpetatsume;

final class LoadUrlRunnable
    implements Runnable
{

    LoadUrlRunnable(InfoDialog infodialog)
    {
        super();
        overlay = infodialog;
    }

    public final void run()
    {
        overlay.webView.loadUrl(overlay.infoUrl);
        overlay.shown = true;
        overlay.activity.setContentView(overlay.overlay);
    }

    final InfoDialog overlay;
}
