/*
 * Exercises the shop scene, the gold-spoon store opened from it and the legal-notice web overlay,
 * each test starting from a saved game in the garden. Purchases go through choose(), which finds
 * the entry selling an item, turns pages and taps its slot twice, then answer(), which waits for
 * the yes/no prompt and for the state to leave 112. Silver spoons in counters[5] and gold in
 * counters[6] are checked against the chosen entry's shopPrices and shopItemAmounts.
 * BillingStore's paid purchase and the local HTTP server are reset after each test.
 */
package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingStore;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop (scene 700), the gold-spoon store behind it, and the legal-notice page in the web overlay. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends GameTest
{
    /**
     * Local web server for the legal-notice page; null unless the overlay test starts it.
     */
    private HttpServer server;
    /**
     * Status the server replies with, read on each request so the test can change it between
     * presses.
     */
    private int pageStatus;

    @After
    public void stopStoreAndServer()
    {
        // Clears any paid purchase a test set, so it does not reach the next test's store.
        BillingStore.setPaid(null, null, null);
        if (server != null)
            server.stop(0);
    }

    @Test
    public void foodBoughtForSilverOrGoldSpoonsGoesToTheStock()
    {
        openShop();
        // Ten gold spoons let the bone be bought after the carrot.
        host.scene.counters[6] = 10;
        int entry = choose(2);
        host.waitFor(() -> host.screen().contains("【胡萝卜】"), "the prompt");
        answer(true);
        // Silver starts at 60 and drops by the entry's price, while the stock gains the entry's
        // amount rather than one.
        assertEquals(60 - host.scene.shopPrices[entry], host.scene.counters[5]);
        assertEquals(host.scene.shopItemAmounts[entry], host.scene.itemCounts[2]);
        // A bone costs gold spoons.
        entry = choose(6);
        answer(true);
        assertEquals(10 - host.scene.shopPrices[entry], host.scene.counters[6]);
        assertEquals(host.scene.shopItemAmounts[entry], host.scene.itemCounts[6]);
    }

    @Test
    public void goodsAreSoldOnce()
    {
        openShop();
        // Buying goods (item 8) sets their count to 100.
        int entry = choose(8);
        answer(true);
        host.waitFor(() -> host.screen().contains("已购买"), "the bought message");
        assertEquals(100, host.scene.itemCounts[8]);
        int silver = 60 - host.scene.shopPrices[entry];
        assertEquals(silver, host.scene.counters[5]);
        host.tap(320, 900);
        host.waitFor(() -> host.scene.state == 101, "the shop again");
        // The same goods chosen again raise no prompt and cost nothing.
        choose(8);
        host.run(500);
        assertFalse(host.screen(), (Boolean) host.get("actionBusy"));
        assertEquals(silver, host.scene.counters[5]);
    }

    @Test
    public void aPurchaseBeyondTheSpoonsOwnedShowsTheShortageAndChangesNothing()
    {
        openShop();
        // A bone costs gold spoons, and a new game has none.
        choose(6);
        answer(true);
        host.waitFor(() -> host.screen().contains("【金汤匙】不足"), "the shortage");
        host.tap(320, 900);
        // A cardboard box costs more silver spoons than the 60 of a new game.
        choose(10);
        answer(true);
        host.waitFor(() -> host.screen().contains("【汤匙】不足"), "the shortage");
        // Neither refused purchase may change either spoon count or the stock.
        assertEquals(60, host.scene.counters[5]);
        assertEquals(0, host.scene.counters[6]);
        assertEquals(0, host.scene.itemCounts[6]);
        assertEquals(0, host.scene.itemCounts[10]);
    }

    @Test
    public void theShopIsLeftAndEnteredAgainByItsMenuAndStillPagesToItsLastPageAfterTheGoodsNotebook()
    {
        openShop();
        host.press(0);
        host.tapButton(50);
        host.waitScene(800, 20000);
        host.press(0);
        host.tapButton(30);
        host.waitFor(() -> host.scene.sceneId == 700 && host.scene.state == 101 && host.find(140) >= 0, "the shop with its buttons");
        // Pages hold four entries, so the last page index is the rounded-up page count minus one:
        // 9 entries give (9 + 3) / 4 - 1 = 2.
        int last = (((int[]) host.get("pageItems")).length + 3) / 4 - 1;
        for (int page = 1; page <= last; page++)
        {
            host.press(3);
            int turned = page;
            host.waitFor(() -> (Integer) host.get("page") == turned, "page " + turned);
        }
    }

    @Test
    public void kidModeLocksTheGameInTheShopAfterTenMinutes()
    {
        openShop();
        // Backdating timestamps[1] by 600000 ms, ten minutes, must bring up lock scene 1700 within
        // five seconds.
        host.scene.timestamps[1] = System.currentTimeMillis() - 600000;
        host.waitScene(1700, 5000);
    }

    @Test
    public void theGoldSpoonStoreListsItsItemsAndAnUnpaidPurchaseShowsTheFailure()
    {
        openStore();
        // Buttons 20 to 23 are the store's items, each leading to event 170.
        for (int i = 20; i < 24; i++)
            assertTrue("item button " + i, host.scene.buttons.alive[i] && host.scene.buttons.resultIds[i] == 170);
        // With no paid purchase set on BillingStore, buying item 21 ends in the failure message
        // and leaves gold at 0.
        host.press(21);
        host.waitFor(() -> host.screen().contains("无法购买"), "the purchase's failure");
        assertEquals(0, host.scene.counters[6]);
        host.tap(320, 900);
        // barWidth reaching 101 marks the item list as back; button 5 then leaves for the garden.
        host.waitFor(() -> (Integer) host.get("barWidth") == 101, "the item list again");
        host.press(5);
        host.waitScene(300, 20000);
    }

    @Test
    public void anOwnedPurchaseWhoseSignatureDoesNotVerifyGivesNoGold()
    {
        // The owned purchase carries a signature that does not verify, so the store grants no gold
        // although BillingStore still lists the purchase.
        BillingStore.setPaid("{\"productId\":\"spoonpetatsume_4\",\"purchaseToken\":\"t\"}", "AAAA", null);
        openStore();
        assertEquals(0, host.scene.counters[6]);
        assertEquals(1, new BillingStore().getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void theLegalNoticeOpensInTheWebOverlayWhenItsPageAnswersAndItsCloseButtonReturnsToTheGame() throws IOException
    {
        // Port 0 takes any free port; each reply is only a status line and headers, -1 meaning no
        // body.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(pageStatus, -1);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/tokushou.html";
        openStore();
        InfoDialog overlay = host.activity.webOverlay;
        // The overlay's URL is set to the local server's page.
        overlay.infoUrl = url;

        // A 404 keeps the scene as the content view and shows the connection failure.
        pageStatus = 404;
        host.press(10);
        host.waitFor(() -> host.screen().contains("通信失败"), "the connection failure");
        assertSame(host.scene, content());
        host.tap(320, 900);
        host.waitFor(() -> (Integer) host.get("barWidth") == 101, "the item list again");

        // A 200 swaps the overlay in as the content view and loads the URL into its WebView;
        // clicking close puts the scene back at once.
        pageStatus = 200;
        host.press(10);
        host.waitFor(() -> content() == overlay.overlay, "the web overlay");
        host.run(500);
        assertSame(overlay.overlay, content());
        assertEquals(url, shadowOf(overlay.webView).getLastLoadedUrl());
        overlay.closeButton.performClick();
        assertSame(host.scene, content());
        host.waitFor(() -> (Integer) host.get("barWidth") == 101, "the item list again");
    }

    /** Starts a game that has done the tutorial and opens the shop from the menu. */
    private void openShop()
    {
        host = GameHost.startInTheGarden();
        host.press(0);
        host.tapButton(30);
        // Waiting on both scene 700 and state 101 lets the shop take taps before the test presses
        // its buttons.
        host.waitFor(() -> host.scene.sceneId == 700 && host.scene.state == 101, "the shop");
    }

    private void openStore()
    {
        openShop();
        host.press(10);
        host.waitFor(() -> (Integer) host.get("barWidth") == 101, "the store's item list");
    }

    /** Turns to the page of the entry that sells item and taps its slot twice (select, then buy); returns the entry. */
    private int choose(int item)
    {
        int[] entries = (int[]) host.get("pageItems");
        // The index k in pageItems gives page k / 4 and button 20 + k % 4: k = 5 turns to page 1
        // and taps button 21.
        int k = 0;
        while (host.scene.shopItemIds[entries[k]] != item)
            k++;
        for (int page = (Integer) host.get("page") + 1; page <= k / 4; page++)
        {
            host.press(3);
            int turned = page;
            host.waitFor(() -> (Integer) host.get("page") == turned, "page " + turned);
        }
        // The first tap selects the slot and the second buys, raising the yes/no prompt.
        host.press(20 + k % 4);
        host.press(20 + k % 4);
        // The entry index is returned rather than the item id because prices and amounts are kept
        // per entry.
        return entries[k];
    }

    private void answer(boolean yes)
    {
        host.waitFor(() -> (Boolean) host.get("actionBusy"), "the yes/no prompt");
        // Button 58 answers yes and 59 no; the state leaves 112 once the answer is taken.
        host.press(yes ? 58 : 59);
        host.waitFor(() -> host.scene.state != 112, "the answer taken");
    }

    private View content()
    {
        // The first child of the content frame is whichever of the scene and the web overlay is
        // shown.
        return ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
