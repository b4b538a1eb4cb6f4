package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameTest
{
    private HttpServer server;
    /** The requests that reached the stand-in for the apps server: method and path. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void stopServer()
    {
        if (server != null)
            server.stop(0);
    }

    /** In the garden after the tutorial, with the cross-promotion requests sent to this machine. */
    private void start() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        host = GameHost.startInTheGarden();
        AdvManager ads = (AdvManager) host.get("adState");
        String path = ads.campaignUrl.substring(ads.campaignUrl.indexOf('/', "http://".length()));
        ads.campaignUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Opens the menu until it shows the ad flyer (one opening in eight), and taps it: the prompt asks. */
    private void tapTheFlyer()
    {
        for (int i = 0; i < 100; i++)
        {
            host.tapButton(0);
            host.frames(2);
            if (host.find(460) >= 0)
                break;
            host.tapButton(10);
        }
        // Its lower left corner: the house button (inactive in the garden) lies over its right part.
        SpriteLayer b = host.scene.buttons;
        for (int i = 0; i < 100 && b.timers[46] <= 10; i++)
            host.run(20);
        host.tap(b.drawX[46] + 30, b.drawY[46] + b.boxH[46] - 30);
        for (int i = 0; i < 100 && !(Boolean) host.get("actionBusy"); i++)
            host.run(20);
        assertTrue(host.screen(), (Boolean) host.get("actionBusy"));
    }

    private void waitIdle()
    {
        for (int i = 0; i < 200 && (Integer) host.get("adPromptStep") != 0; i++)
            host.run(50);
        assertEquals(0, host.get("adPromptStep"));
    }

    @Test
    public void yesToTheFlyerShowsTheInterstitialAndSendsTheCrossPromotionRequest() throws Exception
    {
        start();
        tapTheFlyer();
        // The house ads are asked for again.
        for (int i = 0; i < 100 && requests.isEmpty(); i++)
            host.run(50);
        assertTrue(requests.get(0), requests.get(0).startsWith("POST ") && requests.get(0).endsWith("/get_camadv_url.php"));
        host.press(58);
        waitIdle();
        // The interstitial stand-in loaded and was shown (and closed at once); the flyer rests five openings.
        assertEquals(2, host.activity.interstitialLoadState);
        assertFalse(host.activity.interstitial.a.a());
        assertFalse(host.activity.paused);
        assertEquals(5, host.get("flyerSkipCount"));
        assertFalse(host.scene.buttons.alive[59]);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        host.waitScene(300, 20000);
        assertEquals(101, host.scene.state);
    }

    @Test
    public void withoutANetworkTheHouseBannerOpensTheStudioPage() throws Exception
    {
        start();
        ConnectivityManager network = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        tapTheFlyer();
        host.press(58);
        for (int i = 0; i < 200 && (Integer) host.get("adPromptStep") != 101; i++)
            host.run(20);
        assertEquals(101, host.get("adPromptStep"));
        assertEquals(3, host.activity.interstitialLoadState);
        assertTrue(host.activity.paused);
        host.press(59);
        waitIdle();
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www.game-studio.example", page.getData().getHost());
        // The banner is gone, and the menu has closed on the garden with its buttons.
        assertFalse(host.scene.buttons.alive[59]);
        assertFalse(host.activity.paused);
        host.waitScene(300, 20000);
        assertEquals(101, host.scene.state);
    }

    @Test
    public void noToTheFlyerShowsNoAd() throws Exception
    {
        start();
        tapTheFlyer();
        host.press(59);
        waitIdle();
        assertEquals(0, host.activity.interstitialLoadState);
        assertEquals(2, host.get("flyerSkipCount"));
        assertFalse(host.scene.buttons.alive[59]);
        host.waitScene(300, 20000);
        assertEquals(101, host.scene.state);
    }
}
