package jp.co.cymevan.spoonpetatsume;

import org.junit.After;

/** A test that plays the game through a GameHost, and leaves it when the test ends. */
public abstract class GameTest
{
    GameHost host;

    @After
    public void close()
    {
        if (host != null)
            host.close();
    }
}
