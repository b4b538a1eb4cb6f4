/*
 * Puts the game view stored on the overlay back as the activity's content.
 */
package jp.co.cymevan.spoonpetatsume;

final class ShowViewRunnable
    implements Runnable
{

    ShowViewRunnable(InfoDialog infodialog)
    {
        super();
        overlay = infodialog;
    }

    public final void run()
    {
        overlay.activity.setContentView(overlay.game);
    }

    final InfoDialog overlay;
}
