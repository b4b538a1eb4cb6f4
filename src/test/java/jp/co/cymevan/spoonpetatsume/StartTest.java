/*
 * Drives the game's real start-up under Robolectric through GameHost and checks what a start
 * leaves behind. Each test builds its own host in the inherited host field. The last test closes
 * its first host and starts a second one, so what the first one saved must still be there for the
 * second.
 */
package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest
{
    @Test
    public void firstStartGoesThroughLogosAndLoadingToTheGardenWithANewSave()
    {
        host = new GameHost();
        host.waitScene(100, 10000);
        host.waitScene(200, 20000);
        host.waitScene(300, 30000);
        int[] c = host.scene.counters;
        assertEquals("silver", 60, c[5]);
        assertEquals("gold", 0, c[6]);
        assertEquals("SE volume", 70, c[2]);
        assertEquals("BGM volume", 70, c[3]);
        assertTrue(new File(host.activity.getFilesDir(), "savedata_system.sav").exists());
        // The data file's tables are filled: pets, goods, shop and treasures.
        assertEquals("狗", host.scene.petSpecies[0]);
        assertEquals("坐垫", host.scene.pathNames[8]);
        assertTrue(host.scene.shopItemIds.length > 0);
        assertTrue(host.scene.takaraCount > 0);
    }

    @Test
    public void aStartWhoseBillingServiceConnectsAtOnceReachesTheGarden()
    {
        // With this set, Robolectric calls onServiceConnected inside bindService itself, so the
        // billing service is connected before start-up goes on.
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        host = new GameHost();
        host.waitScene(300, 30000);
    }

    @Test
    public void aLaterStartLoadsWhatWasSavedWhenTheGameWasLeft()
    {
        host = GameHost.startInTheGarden();
        host.scene.counters[5] = 123;
        host.scene.slotGoods[2] = 8;
        // Leaving the game (the activity pauses) saves it.
        host.controller.pause();
        // Lets the game run for a second after the pause, then closes the host, so the new
        // GameHost below starts from the saved file.
        host.run(1000);
        host.close();

        host = new GameHost();
        host.waitScene(300, 30000);
        assertEquals(123, host.scene.counters[5]);
        assertEquals(8, host.scene.slotGoods[2]);
        // The garden start has bit 10 of the first flag word set, as the tutorial's end sets and
        // saves it in TutorialTest, and the reload must keep it.
        assertEquals(1 << 10, host.scene.bitFlags[0] & (1 << 10));
    }
}
