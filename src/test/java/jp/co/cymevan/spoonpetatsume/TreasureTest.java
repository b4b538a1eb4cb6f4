package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreasureTest extends GameTest
{
    private boolean owned(int treasure)
    {
        int flag = treasure + 100;
        return (host.scene.bitFlags[flag / 32] & 1 << (flag & 31)) != 0;
    }

    /** The middle of the treasure book's place i (four in a row). */
    private void pressPlace(int i)
    {
        host.tap(9 + 20 + i % 4 * 132 + 63, 120 + 24 + i / 4 * 120 + 56);
    }

    @Test
    public void aPetBringsItsTreasureAndTheBookListsItAndOpensIt()
    {
        host = GameHost.startInTheGarden();
        int treasure = host.scene.presentIds[2];
        assertFalse(owned(treasure));
        // Pet 2 has come with a present (the saved request is the pet plus one).
        host.scene.counters[12] = 3;
        host.waitState(502);
        host.frames(15);
        host.tap(320, 480);
        host.waitState(504);
        assertTrue(owned(treasure));
        assertEquals(0, host.scene.counters[12]);
        host.frames(15);
        host.tap(320, 480);
        host.waitState(101);

        host.tapButton(0, 510, 380);
        host.waitScene(600, 20000);
        // A place with no treasure opens nothing; the pet's treasure opens its detail view.
        pressPlace(treasure == 0 ? 1 : 0);
        assertEquals(101, host.scene.state);
        pressPlace(treasure);
        assertEquals(102, host.scene.state);
        assertEquals(treasure, host.get("selectedTakara"));
        host.tapButton(10);
        host.waitState(101);
        assertEquals(-1, host.get("selectedTakara"));
    }

    @Test
    public void theDressUpPutsOnlyAnOwnedTreasureOnThePet()
    {
        host = GameHost.startInTheGarden();
        // Treasure 0 is owned, as a saved game holds it.
        host.scene.bitFlags[100 / 32] |= 1 << (100 & 31);
        host.tapButton(0, 510, 600);
        host.waitScene(1600, 20000);
        int pet = (Integer) host.get("currentEntry");
        short[][] stats = (short[][]) host.get("petStats");
        // The first place is "none", then the treasures in their order: treasure 1 is not owned.
        host.press(22);
        assertEquals(1, host.get("selectedTakara"));
        host.press(10);
        assertEquals(0, stats[pet][9]);
        host.press(21);
        assertEquals(0, host.get("selectedTakara"));
        host.press(10);
        // The pet wears treasure 0 (stored plus one).
        assertEquals(1, stats[pet][9]);
        host.press(20);
        assertEquals(-1, host.get("selectedTakara"));
        // "None" takes it off.
        host.press(10);
        assertEquals(0, stats[pet][9]);
    }

    @Test
    public void theDressUpShopAndStoreButtonsOpenTheirPages()
    {
        host = GameHost.startInTheGarden();
        host.tapButton(0, 510, 600);
        host.waitScene(1600, 20000);
        host.tapButton(740);
        Intent shop = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("www.shop.example", shop.getData().getHost());
        host.tapButton(750);
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNotEquals(shop.getData(), store.getData());
        assertEquals(1600, host.scene.sceneId);
    }
}
