package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.cymevan.widget.Scroller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    private GameHost host;

    @After
    public void close()
    {
        if (host != null)
            host.close();
    }

    /** A saved game that has done the tutorial, in the garden. */
    static GameHost startInTheGarden()
    {
        GameHost host = new GameHost();
        host.waitScene(300, 30000);
        reach(host, 300);
        host.finishTutorial();
        return host;
    }

    /** The live button in the current layer that reports event, or -1. */
    static int find(GameHost host, int event)
    {
        SpriteLayer b = host.scene.buttons;
        for (int i = 0; i < b.resultIds.length; i++)
            if (b.alive[i] && b.visible[i] && b.active[i] && b.resultIds[i] == event && b.layers[i] == b.getLayer())
                return i;
        return -1;
    }

    static boolean shown(GameHost host, int event)
    {
        return find(host, event) >= 0;
    }

    /** Lets the game run n frames. */
    static void frames(GameHost host, int n)
    {
        int end = host.scene.frameCount2 + n;
        for (int i = 0; i < 400 && host.scene.frameCount2 < end; i++)
            host.run(10);
    }

    /** A tap that the game sees down for a few frames and then up, however slow its frames are. */
    static void press(GameHost host, int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(host, 3);
        host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        frames(host, 3);
    }

    /** Taps the buttons of these events in turn, each once it is shown. */
    static void tap(GameHost host, int... events)
    {
        for (int event : events)
        {
            for (int i = 0; i < 60 && !shown(host, event); i++)
                host.run(50);
            int id = find(host, event);
            if (id < 0)
                throw new AssertionError("no button for event " + event + ", " + host.screen());
            sprite(host, id);
        }
    }

    /** Taps the middle of button id's hit box, once it takes taps (eleven frames after it was added or used). */
    static void sprite(GameHost host, int id)
    {
        SpriteLayer b = host.scene.buttons;
        for (int i = 0; i < 100 && b.timers[id] <= 10; i++)
            host.run(20);
        press(host, b.drawX[id] + b.offsetX[id] + b.boxW[id] / 2, b.drawY[id] + b.offsetY[id] + b.boxH[id] / 2);
    }

    /** Waits until the scene has faded in and its own buttons (the menu button, or the close button) are there. */
    static void reach(GameHost host, int sceneId)
    {
        for (int i = 0; i < 200; i++)
        {
            if (host.scene.sceneId == sceneId && (Integer) host.get("effectTimer") == 0 && (shown(host, 0) || shown(host, 10)))
                return;
            host.run(50);
        }
        throw new AssertionError("waited for scene " + sceneId + ", " + host.screen());
    }

    @Test
    public void theMenuOfEachSceneLeadsToTheNextAndTheHouseButtonBackToTheGarden()
    {
        host = startInTheGarden();
        // Shop, goods notebook, help and playground, each opened from the menu of the scene before.
        tap(host, 0, 30);
        reach(host, 700);
        tap(host, 0, 50);
        reach(host, 800);
        tap(host, 0, 80);
        reach(host, 1200);
        tap(host, 0, 110);
        reach(host, 1500);
        tap(host, 90);
        reach(host, 300);
    }

    @Test
    public void theMenuOpensTheCameraTheSettingsTheAboutBoxAndTheHouse()
    {
        host = startInTheGarden();
        // The camera has a close button instead of the menu.
        tap(host, 0, 60);
        reach(host, 1000);
        tap(host, 10);
        reach(host, 300);
        // Settings and the about box open over the garden and close with their close button.
        tap(host, 0, 70);
        host.run(300);
        assertEquals(101, host.get("pauseFlag"));
        tap(host, 10);
        host.run(300);
        assertEquals(0, host.get("pauseFlag"));
        tap(host, 0, 500);
        host.run(300);
        assertEquals(101, host.get("closeDialogState"));
        tap(host, 10);
        host.run(300);
        assertEquals(0, host.get("closeDialogState"));
        tap(host, 0, 580);
        reach(host, 1400);
        tap(host, 90);
        reach(host, 300);
    }

    @Test
    public void theSubMenusLeadToTheirScenesAndEveryOneHasTheMenu()
    {
        host = startInTheGarden();
        tap(host, 0, 510, 20);
        reach(host, 400);
        tap(host, 0, 510, 520);
        reach(host, 500);
        // The album list keeps its menu button.
        tap(host, 0, 510, 380);
        reach(host, 600);
        tap(host, 0, 510, 600);
        reach(host, 1600);
        tap(host, 0, 40, 610);
        reach(host, 1100);
        tap(host, 90);
        reach(host, 300);
        // The spoon choice opens over the garden.
        tap(host, 0, 40, 620);
        host.run(300);
        assertEquals(101, host.get("gravityValue"));
        assertTrue(shown(host, 701));
    }

    @Test
    public void closeLeavesTheSubMenuForTheMenuAndThenTheMenu()
    {
        host = startInTheGarden();
        tap(host, 0, 510);
        host.run(200);
        assertEquals(6, host.scene.buttons.getLayer());
        tap(host, 10);
        host.run(200);
        assertEquals(5, host.scene.buttons.getLayer());
        assertNull(host.get("activeRoute"));
        assertTrue(shown(host, 510));
        // The back key is the close button too.
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(200);
        assertEquals(0, host.get("scrollSpeed"));
        assertEquals(101, host.scene.state);
        assertTrue(shown(host, 0));
    }

    @Test
    public void helpSectionsOpenAndCloseAndTheListScrolls()
    {
        host = startInTheGarden();
        tap(host, 0, 80);
        reach(host, 1200);
        int[][] rows = (int[][]) host.get("animFrames2");
        boolean[] open = (boolean[]) host.get("keyPressed");
        // Twelve section headings, 110 high, one under the other.
        assertEquals(10, rows[1][0]);
        assertEquals(1, rows[1][1]);
        assertEquals(rows[0][2] + 110, rows[1][2]);
        // A tap on the first heading opens its section: its rows come between it and the next heading.
        press(host, 100, 200);
        assertTrue(open[0]);
        assertTrue(rows[1][0] != 10);
        int next = 1;
        while (rows[next][0] != 10)
            next++;
        assertEquals(1, rows[next][1]);
        assertTrue(rows[next][2] > rows[0][2] + 110);
        press(host, 100, 200);
        assertFalse(open[0]);
        assertEquals(1, rows[1][1]);
        assertEquals(rows[0][2] + 110, rows[1][2]);
        // The list scrolls up under a drag, and a tap opens the heading that is now under it.
        Scroller list = (Scroller) host.get("fontHolder");
        host.drag(300, 800, 300, 300);
        float scrolled;
        do
        {
            scrolled = list.scrollY;
            frames(host, 5);
        } while (scrolled != list.scrollY);
        assertTrue(scrolled > 0);
        int heading = 0;
        while (rows[heading][2] + 140 - scrolled < 200)
            heading++;
        press(host, 100, (int) (rows[heading][2] + 140 - scrolled) + 50);
        assertTrue(open[rows[heading][1]]);
        assertFalse(open[0]);
    }
}
