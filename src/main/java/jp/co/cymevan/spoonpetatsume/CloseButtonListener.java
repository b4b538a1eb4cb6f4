/*
 * Closes the web overlay when its end-tagged button is clicked. It blanks and detaches the web
 * view, puts the game view back as content and removes the overlay's queued callback from its
 * handler.
 */
package jp.co.cymevan.spoonpetatsume;

import android.view.View;

final class CloseButtonListener
    implements android.view.View.OnClickListener
{

    CloseButtonListener(InfoDialog infodialog)
    {
        super();
        overlay = infodialog;
    }

    public final void onClick(View view)
    {
label0:
        {
            // Clicks are ignored unless the overlay is showing and the clicked view's tag is the
            // string TAG_END, which is the tag onCreate gives the close button.
            if(overlay.shown)
            {
                String tag = (String)view.getTag();
                if(tag.equals("TAG_END"))
                    break label0;
            }
            return;
        }
        InfoDialog infodialog = overlay;
        infodialog.webView.loadUrl("about:blank");
        if(infodialog.webView != null)
        {
            infodialog.webView.stopLoading();
            infodialog.webView.clearCache(true);
            infodialog.webView.clearHistory();
            infodialog.webView.setWebChromeClient(null);
            infodialog.webView.setWebViewClient(null);
        }
        // The shown and loaded flags are cleared only when there is a game view to go back to.
        if(infodialog.game != null)
        {
            infodialog.activity.setContentView(infodialog.game);
            infodialog.shown = false;
            infodialog.isLoaded = false;
        }
        // Removing the callback keeps an already queued overlay runnable from firing after the
        // close.
        infodialog.handler.removeCallbacks(infodialog.callback);
    }

    final InfoDialog overlay;
}
