package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.IntSupplier;

import jp.co.cymevan.engine.surface.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GardenTest extends GameTest
{
    /** A game past the tutorial with the cushion (goods 8) on slot 2 and plain food in bowl 0. */
    private GameScene garden()
    {
        host = GameHost.startInTheGarden();
        host.scene.slotGoods[2] = 8;
        host.scene.slotGoods[0] = 0;
        host.scene.timestamps[2] = 0;
        return host.scene;
    }

    /** Leaves the game, which saves it, dates the save savedAt and starts the game again. */
    private GameScene restart(long savedAt) throws IOException
    {
        host.controller.pause();
        host.run(1000);
        host.close();
        for (String name : new String[] {"savedata_system.sav", "savedata_backup.sav"})
        {
            Path file = new File(host.activity.getFilesDir(), name).toPath();
            byte[] data = Files.readAllBytes(file);
            ImageManager.writeLong(savedAt, data, 200);
            Files.write(file, data);
        }
        host = new GameHost();
        host.waitScene(300, 30000);
        host.run(500);
        return host.scene;
    }

    private byte[] saved() throws IOException
    {
        return Files.readAllBytes(new File(host.activity.getFilesDir(), "savedata_system.sav").toPath());
    }

    @Test
    public void theGardenShowsItsGoodsAndAWalkingPetAndScrollsSidewaysOnceTheHouseIsExpanded() throws IOException
    {
        GameScene s = garden();
        int centred = s.scrollOffset;
        host.drag(500, 500, 200, 500);
        host.run(300);
        assertEquals("no scroll before the house is expanded", centred, s.scrollOffset);
        ((IntQueue) host.get("visitorQueue")).add(0);
        s.bitFlags[1] |= 1 << (50 - 32);
        s = restart(System.currentTimeMillis());

        // The food bowl is a button (event 330) at its slot; the queued pet walks about.
        assertEquals(330, s.buttons.resultIds[10]);
        assertTrue(s.buttons.visible[10]);
        Tweener pet = ((Tweener[]) host.get("freePetMovers"))[0];
        int x = pet.getX(), y = pet.getY();
        for (int i = 0; i < 60 && x == pet.getX() && y == pet.getY(); i++)
            host.run(250);
        assertTrue("the pet walks", x != pet.getX() || y != pet.getY());

        // A drag to the left scrolls the garden, and the bowl's hit area with it.
        int scroll = s.scrollOffset;
        host.drag(500, 500, 200, 500);
        host.run(500);
        assertTrue(s.scrollOffset > scroll);
        assertEquals(-s.scrollOffset, s.buttons.offsetX[10]);
    }

    @Test
    public void aBowlIsRefilledOrGivenOtherFoodAndFoodNotOwnedLeadsToTheShop() throws IOException
    {
        GameScene s = garden();
        s.counters[9] = 30;
        s.itemCounts[7] = 1;
        s = restart(System.currentTimeMillis());

        host.tapButton(330);
        assertTrue(host.screen(), host.screen().endsWith("prompt: 普通饭 要补充吗？"));
        host.press(58);
        host.run(1500);
        assertEquals("the bowl is full again", 0, s.counters[9]);
        assertEquals(0, s.slotGoods[0]);

        // The arrows page through the foods; the one honey owned goes into the bowl.
        host.tapButton(330);
        host.press(2);
        assertTrue(host.screen(), host.screen().endsWith("prompt: 蜂蜜 要变更吗？"));
        host.press(58);
        host.run(1500);
        assertEquals(7, s.slotGoods[0]);
        assertEquals(0, s.itemCounts[7]);

        // Bones are not owned: a message says so, then the shop opens.
        host.tapButton(330);
        host.press(2);
        assertTrue(host.screen(), host.screen().endsWith("prompt: 肉骨头 要变更吗？"));
        host.press(58);
        host.run(500);
        assertTrue(host.screen(), host.screen().endsWith("message: 肉骨头 未持有"));
        host.tap(320, 480);
        for (int i = 0; i < 40 && s.sceneId != 700; i++)
            host.run(250);
        assertEquals(700, s.sceneId);
        assertEquals(7, s.slotGoods[0]);
    }

    @Test
    public void theSpoonScoopsAFreePetAndSeatsItOnAnOfferedSeatAndSaysSoWhenNoPetIsFree() throws IOException
    {
        GameScene s = garden();
        ((IntQueue) host.get("visitorQueue")).add(0);
        // Pet 2's treasure is owned: the cushion (place 2) is offered all the same.
        int treasure = s.presentIds[2] + 100;
        s.bitFlags[treasure / 32] |= 1 << (treasure & 31);
        s = restart(System.currentTimeMillis());

        // The spoon comes out of its button under the finger, is dragged to the pet and follows it
        // as it walks until it is scooped, then on to the cushion, where it is held until a frame
        // has seen it there (a frame can take the last move and the lift together): the pet takes a seat.
        // On the way the seats offered are read: bowl 0 of the first room takes no pet and is not one.
        Tweener pet = ((Tweener[]) host.get("freePetMovers"))[0];
        IntSupplier[] p = host.fingerOn(pet);
        Set<Integer> offered = new HashSet<>();
        GameScene g = s;
        IntSupplier cx = () -> {
            for (int id = 20; id < 35; id++)
                if (g.buttons.alive[id] && g.buttons.resultIds[id] == 680)
                    offered.add(g.buttons.getParam(0, id));
            return 212 + 120;
        }, cy = () -> 373 - 70;
        host.drag(() -> 570, () -> 70, p[0], p[1], p[0], p[1], cx, cy, cx, cy);
        host.run(2000);
        assertTrue(offered.toString(), offered.contains(2));
        assertFalse(offered.toString(), offered.contains(0));
        assertEquals(101, s.state);
        assertEquals(2, s.petStats[0][0]);
        assertTrue(s.petStats[0][2] > 0);

        // No free pet now: the message stays up after the tap until the next one.
        host.tapButton(640);
        host.run(500);
        assertTrue(host.screen(), host.screen().endsWith("message: 汤匙上面 没有宠物！"));
        host.tap(320, 480);
        assertFalse(host.screen().contains("message"));
    }

    @Test
    public void timeAwayIsSpentInFiveMinuteStepsThatEatTheFoodAndSendASeatedPetHomeWithAGift() throws IOException
    {
        GameScene s = garden();
        // Pet 0 came to the cushion by itself and has three steps of play left.
        short[] seated = {2, 0, 3, 0, 110, 0, 14, 8, 0, 0};
        System.arraycopy(seated, 0, s.petStats[0], 0, seated.length);
        s = restart(System.currentTimeMillis() - 62 * 60000L);

        assertEquals("twelve steps of food eaten", 12, s.counters[9]);
        assertTrue("less than a step stays banked", s.timestamps[2] >= 0 && s.timestamps[2] < 300000);
        // Pet 0 left after its three steps with a gift for its play on the cushion (goods 8).
        int gift = 0;
        while (gift < s.giftCount && s.gifts[gift][0] != 0)
            gift++;
        assertTrue(gift < s.giftCount);
        assertEquals(8, s.gifts[gift][1]);
        assertTrue(s.gifts[gift][2] + s.gifts[gift][3] > 0);
    }

    @Test
    public void aSaveDatedBeforeTheGameExistedSpendsNoTime() throws IOException
    {
        garden();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        c.clear();
        c.set(2016, Calendar.FEBRUARY, 4, 12, 0);
        GameScene s = restart(c.getTimeInMillis());
        assertEquals(0, s.counters[9]);
        assertEquals(0, s.timestamps[2]);
    }

    @Test
    public void giftsAreTakenOneAtATimeOrAllAtOnceAndTheCountersRiseAndAreSaved() throws IOException
    {
        GameScene s = garden();
        s.gifts[0] = new short[] {0, 8, 8, 0};
        s.gifts[1] = new short[] {1, 8, 0, 2};
        s.giftCount = 2;
        s = restart(System.currentTimeMillis());
        int silver = s.counters[5], gold = s.counters[6];

        // The garden's gift button (event 40); the newest gift is listed first.
        host.tapButton(40);
        host.waitScene(1100, 10000);
        host.run(500);
        Rect row = ((ScrollPanel[]) host.get("panels"))[0].getItemRect(0, false);
        host.tap(row.centerX(), row.centerY());
        host.run(500);
        assertEquals(gold + 2, s.counters[6]);
        assertEquals(silver, s.counters[5]);
        assertEquals(1, s.giftCount);
        host.tapButton(190);
        host.run(500);
        assertEquals(silver + 8, s.counters[5]);
        assertEquals(0, s.giftCount);
        byte[] saved = saved();
        assertEquals(silver + 8, ImageManager.readInt(saved, 5 * 4, 4));
        assertEquals(gold + 2, ImageManager.readInt(saved, 6 * 4, 4));
        assertEquals(0, ImageManager.readInt(saved, 8 * 4, 4));
    }
}
