package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest extends GameTest
{
    /** One of the scene's own members (the screen position of a world point, today's count of a spoon kind). */
    private int call(String name, int value)
    {
        try
        {
            Method m = GameScene.class.getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            return (Integer) m.invoke(host.scene, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    private void touch(int action, int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        host.frames(2);
    }

    @Test
    public void aPetBroughtUpOnTheSpoonOffersSpoonsAndTheTradeIsSettled()
    {
        host = GameHost.startInTheGarden();
        // The house is expanded and the garden scrolled to its far end before the playground opens.
        host.scene.bitFlags[1] |= 1 << (50 - 32);
        host.scene.getNiwasakiScroller().position = 2000;
        host.run(500);
        assertTrue(host.scene.scrollOffset > 0);
        host.tapButton(0, 110);
        host.waitScene(1500, 20000);
        int[] moods = (int[]) host.get("freePetStates");
        assertTrue("pets walk in the playground", moods[0] > 0);
        Tweener[] pets = (Tweener[]) host.get("freePetMovers");
        for (int p = 0; p < 10; p++)
        {
            int x = call("toScreenX", pets[p].getX());
            assertTrue("pet " + p + " on the screen at " + x, moods[p] == 0 || x >= 0 && x <= 640);
        }
        IntStack spoon = (IntStack) host.get("spoonRiders");
        // Take the spoon where it waits (its handle is left of and under the point it is held by),
        // and carry it over a pet that walks in reach until the pet is on it.
        Tweener held = (Tweener) host.get("spoonMotion");
        touch(MotionEvent.ACTION_DOWN, held.getX() - 50, held.getY() + 50);
        touch(MotionEvent.ACTION_MOVE, held.getX(), held.getY());
        for (int i = 0; i < 200 && spoon.isEmpty(); i++)
        {
            for (int p = 0; p < 10; p++)
            {
                int x = call("toScreenX", pets[p].getX());
                int y = call("toScreenY", pets[p].getY());
                if (moods[p] > 0 && moods[p] < 300 && x >= 0 && x < 480 && y > 200)
                {
                    touch(MotionEvent.ACTION_MOVE, x + 150, y - 70);
                    break;
                }
            }
        }
        assertEquals(1, spoon.top + 1);
        touch(MotionEvent.ACTION_UP, held.getX(), held.getY());
        // Let go, the spoon brings the pet back up, and the pet offers spoons (the board places its OK button).
        host.waitState(513);
        host.frames(2);
        int kind = (Integer) host.get("offerSpoonKind") - 1;
        int spoons = (Integer) host.get("offerSpoonAmount");
        int silver = host.scene.counters[5];
        int gold = host.scene.counters[6];
        // Today's count of that kind of spoon decides the trade: under 3 it is made.
        boolean made = call("getPetFlags", kind) < 3;
        host.tapButton(10);
        host.waitState(made ? 515 : 521);
        assertEquals(silver + (made && kind == 0 ? spoons : 0), host.scene.counters[5]);
        assertEquals(gold + (made && kind == 1 ? spoons : 0), host.scene.counters[6]);
        host.frames(35);
        host.tap(320, 480);
        host.waitState(101);
        assertTrue(spoon.isEmpty());
    }
}
