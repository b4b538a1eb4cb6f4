package jp.co.cymevan.spoonpetatsume;

import static jp.co.cymevan.spoonpetatsume.MenuTest.frames;
import static jp.co.cymevan.spoonpetatsume.MenuTest.press;
import static jp.co.cymevan.spoonpetatsume.MenuTest.reach;
import static jp.co.cymevan.spoonpetatsume.MenuTest.sprite;
import static jp.co.cymevan.spoonpetatsume.MenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreasureTest
{
    private GameHost host;

    @After
    public void close()
    {
        if (host != null)
            host.close();
    }

    private boolean owned(int treasure)
    {
        int flag = treasure + 100;
        return (host.scene.bitFlags[flag / 32] & 1 << (flag & 31)) != 0;
    }

    private void waitState(int state)
    {
        for (int i = 0; i < 300 && host.scene.state != state; i++)
            host.run(50);
        assertEquals(host.screen(), state, host.scene.state);
    }

    /** The middle of the treasure book's place i (four in a row). */
    private void pressPlace(int i)
    {
        press(host, 9 + 20 + i % 4 * 132 + 63, 120 + 24 + i / 4 * 120 + 56);
    }

    @Test
    public void aPetBringsItsTreasureAndTheBookListsItAndOpensIt()
    {
        host = MenuTest.startInTheGarden();
        int treasure = host.scene.presentIds[2];
        assertFalse(owned(treasure));
        // Pet 2 has come with a present (the saved request is the pet plus one).
        host.scene.counters[12] = 3;
        waitState(502);
        frames(host, 15);
        press(host, 320, 480);
        waitState(504);
        assertTrue(owned(treasure));
        assertEquals(0, host.scene.counters[12]);
        frames(host, 15);
        press(host, 320, 480);
        waitState(101);

        tap(host, 0, 510, 380);
        reach(host, 600);
        // A place with no treasure opens nothing; the pet's treasure opens its detail view.
        pressPlace(treasure == 0 ? 1 : 0);
        assertEquals(101, host.scene.state);
        pressPlace(treasure);
        assertEquals(102, host.scene.state);
        assertEquals(treasure, host.get("selectedIndex2"));
        tap(host, 10);
        waitState(101);
        assertEquals(-1, host.get("selectedIndex2"));
    }

    @Test
    public void theDressUpPutsOnlyAnOwnedTreasureOnThePet()
    {
        host = MenuTest.startInTheGarden();
        // Treasure 0 is owned, as a saved game holds it.
        host.scene.bitFlags[100 / 32] |= 1 << (100 & 31);
        tap(host, 0, 510, 600);
        reach(host, 1600);
        int pet = (Integer) host.get("currentEntry");
        short[][] stats = (short[][]) host.get("petStats");
        // The first place is "none", then the treasures in their order: treasure 1 is not owned.
        sprite(host, 22);
        assertEquals(1, host.get("selectedIndex2"));
        sprite(host, 10);
        assertEquals(0, stats[pet][9]);
        sprite(host, 21);
        assertEquals(0, host.get("selectedIndex2"));
        sprite(host, 10);
        // The pet wears treasure 0 (stored plus one).
        assertEquals(1, stats[pet][9]);
        sprite(host, 20);
        assertEquals(-1, host.get("selectedIndex2"));
    }

    @Test
    public void theDressUpShopAndStoreButtonsOpenTheirPages()
    {
        host = MenuTest.startInTheGarden();
        tap(host, 0, 510, 600);
        reach(host, 1600);
        tap(host, 740);
        Intent shop = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("www.shop.example", shop.getData().getHost());
        tap(host, 750);
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNotEquals(shop.getData(), store.getData());
        assertEquals(1600, host.scene.sceneId);
    }
}
