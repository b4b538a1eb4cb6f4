package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import jp.co.cymevan.widget.Scroller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTest
{
    @Test
    public void theMenuOfEachSceneLeadsToTheNextAndTheHouseButtonBackToTheGarden()
    {
        host = GameHost.startInTheGarden();
        // Shop, goods notebook, help and playground, each opened from the menu of the scene before.
        host.tapButton(0, 30);
        host.waitScene(700, 20000);
        host.tapButton(0, 50);
        host.waitScene(800, 20000);
        host.tapButton(0, 80);
        host.waitScene(1200, 20000);
        host.tapButton(0, 110);
        host.waitScene(1500, 20000);
        host.tapButton(90);
        host.waitScene(300, 20000);
    }

    @Test
    public void theMenuOpensTheCameraTheSettingsTheAboutBoxAndTheHouse()
    {
        host = GameHost.startInTheGarden();
        // The camera has a close button instead of the menu.
        host.tapButton(0, 60);
        host.waitScene(1000, 20000);
        host.tapButton(10);
        host.waitScene(300, 20000);
        // Settings and the about box open over the garden and close with their close button.
        host.tapButton(0, 70);
        host.run(300);
        assertEquals(101, host.get("settingsStep"));
        host.tapButton(10);
        host.run(300);
        assertEquals(0, host.get("settingsStep"));
        host.tapButton(0, 500);
        host.run(300);
        assertEquals(101, host.get("closeDialogState"));
        host.tapButton(10);
        host.run(300);
        assertEquals(0, host.get("closeDialogState"));
        host.tapButton(0, 580);
        host.waitScene(1400, 20000);
        host.tapButton(90);
        host.waitScene(300, 20000);
    }

    @Test
    public void theSubMenusLeadToTheirScenesAndEveryOneHasTheMenu()
    {
        host = GameHost.startInTheGarden();
        host.tapButton(0, 510, 20);
        host.waitScene(400, 20000);
        host.tapButton(0, 510, 520);
        host.waitScene(500, 20000);
        // The album list keeps its menu button.
        host.tapButton(0, 510, 380);
        host.waitScene(600, 20000);
        host.tapButton(0, 510, 600);
        host.waitScene(1600, 20000);
        host.tapButton(0, 40, 610);
        host.waitScene(1100, 20000);
        host.tapButton(90);
        host.waitScene(300, 20000);
        // The spoon choice opens over the garden.
        host.tapButton(0, 40, 620);
        host.run(300);
        assertEquals(101, host.get("gravityValue"));
        assertTrue(host.find(701) >= 0);
    }

    @Test
    public void closeLeavesTheSubMenuForTheMenuAndThenTheMenu()
    {
        host = GameHost.startInTheGarden();
        host.tapButton(0, 510);
        host.run(200);
        assertEquals(6, host.scene.buttons.getLayer());
        host.tapButton(10);
        host.run(200);
        assertEquals(5, host.scene.buttons.getLayer());
        assertNull(host.get("activeRoute"));
        assertTrue(host.find(510) >= 0);
        // The back key is the close button too.
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(200);
        assertEquals(0, host.get("menuStep"));
        assertEquals(101, host.scene.state);
        assertTrue(host.find(0) >= 0);
    }

    @Test
    public void helpSectionsOpenAndCloseAndTheListScrolls()
    {
        host = GameHost.startInTheGarden();
        host.tapButton(0, 80);
        host.waitScene(1200, 20000);
        int[][] rows = (int[][]) host.get("helpListRows");
        boolean[] open = (boolean[]) host.get("keyPressed");
        // Twelve section headings, 110 high, one under the other.
        assertEquals(10, rows[1][0]);
        assertEquals(1, rows[1][1]);
        assertEquals(rows[0][2] + 110, rows[1][2]);
        // A tap on the first heading opens its section: its rows come between it and the next heading.
        host.tap(100, 200);
        assertTrue(open[0]);
        assertTrue(rows[1][0] != 10);
        int next = 1;
        while (rows[next][0] != 10)
            next++;
        assertEquals(1, rows[next][1]);
        assertTrue(rows[next][2] > rows[0][2] + 110);
        host.tap(100, 200);
        assertFalse(open[0]);
        assertEquals(1, rows[1][1]);
        assertEquals(rows[0][2] + 110, rows[1][2]);
        // The list scrolls up under a drag, and a tap opens the heading that is now under it.
        Scroller list = (Scroller) host.get("helpScroller");
        host.drag(300, 800, 300, 300);
        float scrolled;
        do
        {
            scrolled = list.scrollY;
            host.frames(5);
        } while (scrolled != list.scrollY);
        assertTrue(scrolled > 0);
        int heading = 0;
        while (rows[heading][2] + 140 - scrolled < 200)
            heading++;
        host.tap(100, (int) (rows[heading][2] + 140 - scrolled) + 50);
        assertTrue(open[rows[heading][1]]);
        assertFalse(open[0]);
    }
}
