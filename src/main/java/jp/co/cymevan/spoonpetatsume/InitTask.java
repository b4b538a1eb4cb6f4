package jp.co.cymevan.spoonpetatsume;

/**
 * Posted to the UI thread by initScene. It runs once that thread has worked off what was posted
 * before it, so the views are up; the loading waits for it through waitingForUi.
 */
final class InitTask
    implements Runnable
{

    InitTask(GameScene gamescene)
    {
        super();
        game = gamescene;
    }

    public final void run()
    {
        game.waitingForUi = false;
    }

    final GameScene game;
}
