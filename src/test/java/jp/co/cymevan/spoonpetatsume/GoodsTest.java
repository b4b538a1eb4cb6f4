package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The goods notebook (scene 800) and placing goods in the garden (scene 900). */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends GameTest
{
    private static final int CARROT = 2, CUSHION = 8, CARDBOARD_BOX = 10;

    @Test
    public void goodsChosenInTheNotebookArePlacedInTheGardenAndTakenBack()
    {
        host = GameHost.startInTheGarden();
        host.scene.itemCounts[CUSHION] = 100;
        openNotebook();
        choose(CUSHION);
        int area = places().stream().filter(i -> centre(i)[0] > 0 && centre(i)[0] < 640).findFirst().get();
        int slot = host.scene.buttons.getParam(0, area);
        host.tap(centre(area)[0], centre(area)[1]);
        host.waitScene(800, 20000);
        assertEquals(CUSHION, host.scene.slotGoods[slot]);

        // Placed goods are offered to be taken back.
        choose(CUSHION);
        host.waitFor(() -> (Boolean) host.get("actionBusy"), "the question");
        assertTrue(host.screen(), host.screen().contains("【坐垫】"));
        host.press(58);
        host.waitFor(() -> host.scene.slotGoods[slot] == -1, "the cushion taken back");
        assertEquals(800, host.scene.sceneId);
        // After the answer the notebook's buttons take taps again: its menu opens.
        host.tapButton(0);
        host.waitState(1000);
    }

    @Test
    public void goodsBoughtAfterTheTutorialAreListedOnTheFirstNotebookVisit()
    {
        host = new GameHost();
        // The tutorial's food step goes from the notebook to the garden.
        host.placeTheTutorialsFood();
        host.finishTutorial();
        host.scene.itemCounts[CARDBOARD_BOX] = 100;
        openNotebook();
        assertTrue(Arrays.toString((int[]) host.get("filteredIds")), Arrays.stream((int[]) host.get("filteredIds")).anyMatch(i -> i == CARDBOARD_BOX));
    }

    @Test
    public void foodGoesOnlyIntoTheBowlsAndGoodsOnlyOntoTheOtherSpots()
    {
        host = GameHost.startInTheGarden();
        host.scene.itemCounts[CARROT] = 10;
        host.scene.itemCounts[CUSHION] = 100;
        openNotebook();
        choose(CARROT);
        for (int area : places())
            assertTrue("a bowl", host.scene.buttons.getParam(0, area) == 0 || host.scene.buttons.getParam(0, area) == 7);
        host.press(0);
        host.waitScene(800, 20000);
        choose(CUSHION);
        for (int area : places())
            assertFalse("not a bowl", host.scene.buttons.getParam(0, area) == 0 || host.scene.buttons.getParam(0, area) == 7);
    }

    private void openNotebook()
    {
        host.press(0);
        host.tapButton(50);
        host.waitScene(800, 20000);
    }

    /** Turns the notebook to item's page and taps its cell twice (select, then choose). */
    private void choose(int item)
    {
        int[] ids = (int[]) host.get("filteredIds");
        int k = 0;
        while (ids[k] != item)
            k++;
        for (int page = (Integer) host.get("goodsNotebookPage") + 1; page <= k / 4; page++)
        {
            host.press(3);
            int turned = page;
            host.waitFor(() -> (Integer) host.get("goodsNotebookPage") == turned, "page " + turned);
        }
        // The first tap selects the cell, a tap on the selected cell chooses it.
        if ((Integer) host.get("selectedCell") != k % 4)
            host.press(20 + k % 4);
        host.press(20 + k % 4);
    }

    /** The hit areas that the placing scene offers (event 180); their parameter is the garden slot. */
    private List<Integer> places()
    {
        host.waitScene(900, 20000);
        host.run(300);
        SpriteLayer b = host.scene.buttons;
        List<Integer> areas = new ArrayList<>();
        for (int i = 0; i < b.resultIds.length; i++)
            if (b.alive[i] && b.resultIds[i] == 180 && b.layers[i] == b.getLayer())
                areas.add(i);
        assertFalse("places offered", areas.isEmpty());
        return areas;
    }

    /** The middle of hit area id's polygon, moved by its offset (the garden's scroll). */
    private int[] centre(int id)
    {
        int[][] polygon = host.scene.buttons.polygons[id];
        int x = 0, y = 0;
        for (int[] p : polygon)
        {
            x += p[0];
            y += p[1];
        }
        return new int[] {x / polygon.length + host.scene.buttons.offsetX[id], y / polygon.length + host.scene.buttons.offsetY[id]};
    }
}
