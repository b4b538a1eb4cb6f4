package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.IntSupplier;

import jp.co.cymevan.engine.surface.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends GameTest
{
    private void waitAdvice(int group)
    {
        for (int i = 0; i < 100 && (Integer) host.get("activeGroup") != group; i++)
            host.run(50);
        assertEquals(host.screen(), group, host.get("activeGroup"));
    }

    @Test
    public void theTutorialPetIsScoopedWithTheSpoonAndSeatedAndTheTutorialEndsWithItsReward() throws Exception
    {
        host = new GameHost();
        GameScene s = host.scene;
        // Where the tutorial stands once the cushion is placed: the food step is next.
        host.placeTheTutorialsFood();
        waitAdvice(28);
        host.tap(320, 480);
        waitAdvice(29);
        host.tap(320, 480);
        host.run(300);

        // The spoon comes out of its button under the finger and is dragged to the pet, following
        // it as it walks and as the garden scrolls; the pet stays on the spoon when it is let go
        // off the goods.
        Tweener pet = ((Tweener[]) host.get("freePetMovers"))[0];
        int silver = s.counters[5], gold = s.counters[6];
        IntSupplier[] p = host.fingerOn(pet);
        int[] at = host.drag(() -> 570, () -> 70, p[0], p[1], p[0], p[1]);
        int x = at[4], y = at[5];
        assertEquals(host.screen(), 301, s.state);
        assertEquals(0, ((IntStack) host.get("spoonRiders")).top);
        // In the tutorial the spoon button does not leave the spoon.
        host.press(6);
        assertEquals(301, s.state);
        // Held over the cushion until a frame has seen it there, then let go: the pet takes its seat there.
        host.drag(x - 10, y + 10, 212 + 120, 373 - 70, 212 + 120, 373 - 70);
        waitAdvice(31);
        assertEquals(2, s.petStats[0][0]);
        assertTrue(s.petStats[0][2] > 0);

        host.tap(320, 480);
        waitAdvice(32);
        host.tap(320, 480);
        waitAdvice(33);
        host.tap(320, 480);
        waitAdvice(34);
        assertEquals(silver + 300, s.counters[5]);
        assertEquals(gold + 10, s.counters[6]);
        assertEquals(1 << 10, s.bitFlags[0]);
        host.tap(320, 480);
        waitAdvice(0);
        // The end of the tutorial is saved.
        byte[] saved = Files.readAllBytes(new File(host.activity.getFilesDir(), "savedata_system.sav").toPath());
        assertEquals(1 << 10, ImageManager.readInt(saved, 280, 4));
        assertEquals(silver + 300, ImageManager.readInt(saved, 5 * 4, 4));
    }
}
