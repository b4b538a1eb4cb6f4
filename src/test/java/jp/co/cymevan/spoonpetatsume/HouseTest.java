/*
 * Drives the house scene and the spoon-choice menu through GameHost, writing counters and flags
 * into host.scene to set up a saved game and reading them back after each answer. The helpers open
 * the house from the garden menu, tap a room entry until the scene is busy with its question, and
 * answer yes, waiting for the busy flag to rise and then fall so taps only land when the scene
 * takes them. counters[6] is the gold spoons paid, counters[14] the room in use and flag 50 the
 * expanded house.
 */
package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The house (scene 1400): expanding it and buying and switching rooms with gold spoons; and the spoon choice (menu 620). */
@RunWith(RobolectricTestRunner.class)
public class HouseTest extends GameTest
{
    @Test
    public void expandingTheHouseNeedsEnoughGoldSpoonsThenPaysThem()
    {
        host = GameHost.startInTheGarden();
        // 100 gold spoons fall short of the expansion price, so the answer must leave both the
        // count and flag 50 untouched.
        host.scene.counters[6] = 100;
        openHouse();
        chooseRoom(0);
        assertTrue(host.screen(), host.screen().contains("要扩建房子吗"));
        yes();
        host.waitFor(() -> host.screen().contains("【金汤匙】不足"), "the message");
        assertEquals(100, host.scene.counters[6]);
        assertFalse(flag(50));

        // After the answer the house's buttons are there again: its menu opens and closes.
        host.tap(320, 900);
        assertTrue(host.screen(), host.find(90) >= 0);
        host.tapButton(0);
        host.waitState(1000);
        host.tapButton(10);
        host.waitState(101);
        // With 200 the price fits, so the count drops by roomPrices[0] and flag 50 becomes set.
        host.scene.counters[6] = 200;
        chooseRoom(0);
        yes();
        host.waitFor(() -> host.screen().contains("房子已经扩建啦"), "the message");
        assertEquals(200 - ((int[]) host.get("roomPrices"))[0], host.scene.counters[6]);
        assertTrue(flag(50));
        host.tap(320, 900);
        host.waitScene(300, 20000);
    }

    @Test
    public void whileCounter15IsPositiveTheExpansionCostsHalfAndUsesOneCount()
    {
        host = GameHost.startInTheGarden();
        int price = ((int[]) host.get("roomPrices"))[0];
        // One spoon short of the full price but enough for half: with a price of 100, 99 - 50
        // leaves 49.
        host.scene.counters[6] = price - 1;
        host.scene.counters[15] = 1;
        openHouse();
        chooseRoom(0);
        yes();
        host.waitFor(() -> host.screen().contains("房子已经扩建啦"), "the message");
        assertEquals(price - 1 - price / 2, host.scene.counters[6]);
        assertEquals(0, host.scene.counters[15]);
    }

    @Test
    public void aRoomBoughtWithGoldSpoonsCanBeSwitchedToAndBackWithItsOwnGoods()
    {
        host = GameHost.startInTheGarden();
        // A saved game whose house is expanded, with a cushion in the first room.
        host.scene.bitFlags[1] |= 1 << 50 - 32;
        host.scene.counters[6] = 300;
        host.scene.slotGoods[3] = 8;
        openHouse();
        chooseRoom(1);
        assertTrue(host.screen(), host.screen().contains("要购买吗"));
        yes();
        host.waitFor(() -> host.screen().contains("买了"), "the message");
        // Room list entry 1 is charged at roomPrices[2].
        assertEquals(300 - ((int[]) host.get("roomPrices"))[2], host.scene.counters[6]);
        // The tap dismisses the purchase message; the question that follows is answered yes, which
        // moves into the new room and back to the garden.
        host.tap(320, 900);
        yes();
        host.waitScene(300, 20000);
        assertEquals(2, host.scene.counters[14]);
        // Each room keeps its own goods, so the cushion in slot 3 is gone in room 2 and returns
        // with room 0.
        assertEquals(-1, host.scene.slotGoods[3]);

        // The first room is owned: it is offered without a price.
        openHouse();
        chooseRoom(0);
        assertTrue(host.screen(), host.screen().contains("需要吗"));
        yes();
        host.waitScene(300, 20000);
        assertEquals(0, host.scene.counters[14]);
        assertEquals(8, host.scene.slotGoods[3]);
    }

    @Test
    public void anotherSpoonIsChosenFromTheSpoonMenu()
    {
        host = GameHost.startInTheGarden();
        host.press(0);
        host.tapButton(40);
        host.tapButton(620);
        host.waitFor(() -> host.scene.buttons.alive[58], "the spoons");
        // Button 50 is the spoon in use and stays inactive; pressing 52 sets counters[19] to 2 and
        // swaps which of the two is shown.
        assertFalse("the spoon in use is not chosen again", host.scene.buttons.active[50]);
        host.press(52);
        host.waitFor(() -> host.scene.counters[19] == 2, "the chosen spoon");
        assertFalse(host.scene.buttons.visible[52]);
        assertTrue(host.scene.buttons.visible[50]);
        host.press(1);
        // Layer 0 with button 6 alive means the menus are closed and the garden takes taps again.
        host.waitFor(() -> host.scene.buttons.getLayer() == 0 && host.scene.buttons.alive[6], "the garden");
        assertEquals(2, host.scene.counters[19]);
    }

    private void openHouse()
    {
        host.press(0);
        host.tapButton(580);
        host.waitScene(1400, 20000);
    }

    /** Taps the room list's entry i until the house asks about it. */
    private void chooseRoom(int i)
    {
        Rect r = ((ScrollPanel[]) host.get("panels"))[0].getItemRect(i, false);
        // A tap can come before the list takes input, so up to three taps are made, each followed
        // by 500 ms of frames, stopping once the scene is busy.
        for (int tries = 0; tries < 3 && !(Boolean) host.get("actionBusy"); tries++)
        {
            host.tap(r.centerX(), r.centerY());
            host.run(500);
        }
        host.waitFor(() -> (Boolean) host.get("actionBusy"), "the house's question");
    }

    private void yes()
    {
        host.waitFor(() -> (Boolean) host.get("actionBusy"), "the yes/no prompt");
        // Button 58 is yes; waiting for the busy flag to drop lets the next step see the result.
        host.press(58);
        host.waitFor(() -> !(Boolean) host.get("actionBusy"), "the answer taken");
    }

    private boolean flag(int id)
    {
        // Flags are packed 32 to an int: id 50 reads bit 18 of bitFlags[1].
        return (host.scene.bitFlags[id / 32] & 1 << id % 32) != 0;
    }
}
