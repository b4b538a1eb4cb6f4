package jp.co.cymevan.spoonpetatsume;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.function.IntSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part, as Android does it: starts GActivity, creates its surface (640x960, so screen
 * and game coordinates are the same), runs the main looper beside the game thread, delivers taps
 * and keys, and tells what the screen shows (the GL stand-in draws nothing).
 */
final class GameHost
{
    static final java.util.Map<Integer, String> SCENES = java.util.Map.ofEntries(java.util.Map.entry(100, "logos"),
        java.util.Map.entry(200, "title"), java.util.Map.entry(300, "garden"), java.util.Map.entry(400, "pet notebook"),
        java.util.Map.entry(500, "album"), java.util.Map.entry(600, "treasure book"), java.util.Map.entry(700, "shop"),
        java.util.Map.entry(800, "goods notebook"), java.util.Map.entry(900, "placing goods"), java.util.Map.entry(1000, "camera"),
        java.util.Map.entry(1100, "gifts"), java.util.Map.entry(1200, "help"), java.util.Map.entry(1400, "house"),
        java.util.Map.entry(1500, "playground"), java.util.Map.entry(1600, "dress-up"), java.util.Map.entry(1700, "kid-mode lock"));

    final ActivityController<GActivity> controller;
    final GActivity activity;
    final GameScene scene;

    GameHost()
    {
        // The sounds are placeholders; the media player is told each one lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(GActivity.class).setup();
        activity = controller.get();
        scene = activity.gameView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(scene).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
        {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 960);
        }
    }

    /** A saved game that has done the tutorial, in the garden. */
    static GameHost startInTheGarden()
    {
        GameHost host = new GameHost();
        host.waitScene(300, 30000);
        host.finishTutorial();
        return host;
    }

    /**
     * A new game at the tutorial's food step (the cushion placed): the plain food is chosen in the
     * goods notebook and placed in bowl 0, and the garden follows.
     */
    void placeTheTutorialsFood()
    {
        waitScene(300, 30000);
        scene.bitFlags[0] = 1 << 1 | 1 << 4;
        scene.slotGoods[2] = 8;
        set("activeGroup", 0);
        run(500);
        tapButton(0);
        run(800);
        tapButton(50);
        waitScene(800, 10000);
        tap(320, 480);
        press(20);
        run(300);
        press(20);
        waitScene(900, 10000);
        run(300);
        press(9);
        waitScene(300, 15000);
    }

    /**
     * Where the finger holds the spoon so that its bowl is on pet: the pet's place on the screen
     * (less the garden's scroll), read again at each call, as the pet walks and the garden scrolls.
     */
    IntSupplier[] fingerOn(Tweener pet)
    {
        return new IntSupplier[] {() -> pet.getX() - scene.scrollOffset + 145,
            () -> pet.getY() - scene.canvas.offsetY - (scene.listCount - scene.canvas.height) - 70};
    }

    /** Leaves the game as Android does when the activity goes away, and waits for the game thread. */
    void close()
    {
        Thread thread = scene.thread;
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
        for (int i = 0; thread != null && thread.isAlive() && i < 200; i++)
            run(20);
    }

    /** Sets the bit flag that the tutorial's end sets, as a saved game that has done the tutorial has it, and closes its advice panel. */
    void finishTutorial()
    {
        scene.bitFlags[0] = 1 << 10;
        set("activeGroup", 0);
    }

    /** Lets the game thread run for ms milliseconds while the main looper runs what is posted to it. */
    void run(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end && !activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs until the scene shows sceneId and, from the garden on, has faded in and is in its first
     * state or shows its own buttons (the menu button, or the close button), or fails after the timeout.
     */
    void waitScene(int sceneId, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (scene.sceneId != sceneId || sceneId >= 300 && ((Integer) get("sceneFadeStep") != 0 || scene.state < 101 && find(0) < 0 && find(10) < 0))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited for scene " + sceneId + ", " + screen());
            run(50);
        }
    }

    /** Lets the game run n frames. */
    void frames(int n)
    {
        int end = scene.frameCount + n;
        for (int i = 0; i < 400 && scene.frameCount < end; i++)
            run(10);
    }

    /** A tap that the game sees down for a few frames and then up, however slow its frames are. */
    void tap(int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(3);
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        frames(3);
    }

    /** Drags through the points x0, y0, x1, y1, ... without lifting the finger, ten moves a leg, as a finger does. */
    void drag(int... p)
    {
        IntSupplier[] q = new IntSupplier[p.length];
        for (int i = 0; i < p.length; i++)
        {
            int v = p[i];
            q[i] = () -> v;
        }
        drag(q);
    }

    /**
     * The same through points that may move, such as a walking pet: each move aims at where the
     * next point is then, and a leg from a point to itself follows it. Returns where each leg ended.
     */
    int[] drag(IntSupplier... p)
    {
        int[] at = new int[p.length];
        at[0] = p[0].getAsInt();
        at[1] = p[1].getAsInt();
        long t = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        run(50);
        for (int k = 2; k < p.length; k += 2)
        {
            for (int i = 1; i <= 10; i++)
            {
                at[k] = at[k - 2] + (p[k].getAsInt() - at[k - 2]) * i / 10;
                at[k + 1] = at[k - 1] + (p[k + 1].getAsInt() - at[k - 1]) * i / 10;
                scene.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[k], at[k + 1], 0));
                run(30);
            }
        }
        scene.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[p.length - 2], at[p.length - 1], 0));
        run(150);
        return at;
    }

    /** The live button in the current layer that reports event, or -1. */
    int find(int event)
    {
        SpriteLayer b = scene.buttons;
        for (int i = 0; i < b.resultIds.length; i++)
            if (b.alive[i] && b.visible[i] && b.active[i] && b.resultIds[i] == event && b.layers[i] == b.getLayer())
                return i;
        return -1;
    }

    /** Taps the buttons of these events in turn, each once it is shown. */
    void tapButton(int... events)
    {
        for (int event : events)
        {
            waitFor(() -> find(event) >= 0, "a button for event " + event);
            press(find(event));
        }
    }

    /**
     * Taps the middle of button id's hit box once it takes taps (it has stopped moving, as a menu
     * slides in, and eleven frames have passed since it was added or used), and again while the
     * game has not taken the tap (a tap can close an advice panel instead); an inactive button takes none.
     */
    void press(int id)
    {
        SpriteLayer b = scene.buttons;
        for (int i = 0; i < 3; i++)
        {
            int[] x = {Integer.MIN_VALUE};
            waitFor(() -> {
                int was = x[0];
                x[0] = b.drawX[id] + b.offsetX[id];
                return b.alive[id] && b.timers[id] > 10 && x[0] == was;
            }, "button " + id);
            tap(b.drawX[id] + b.offsetX[id] + b.boxW[id] / 2, b.drawY[id] + b.offsetY[id] + b.boxH[id] / 2);
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; run(20))
                if (!b.alive[id] || !b.active[id] || b.timers[id] <= 10)
                    return;
        }
        throw new AssertionError("button " + id + " takes no tap, " + screen());
    }

    /** Runs until the scene is in state, or fails after 20 s. */
    void waitState(int state)
    {
        waitFor(() -> scene.state == state, "state " + state);
    }

    /** Runs until shown holds, or fails after 20 s. */
    void waitFor(java.util.function.BooleanSupplier shown, String what)
    {
        for (long end = System.currentTimeMillis() + 20000; !shown.getAsBoolean(); run(50))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited for " + what + ", " + screen());
    }

    void key(int keyCode)
    {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        run(100);
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(150);
    }

    /** What the screen shows: the scene and its state, and a yes/no prompt, message or advice panel. */
    String screen()
    {
        StringBuilder s = new StringBuilder("scene ").append(scene.sceneId);
        String name = SCENES.get(scene.sceneId);
        if (name != null)
            s.append(" (").append(name).append(')');
        s.append(" state ").append(scene.state);
        if ((Boolean) get("actionBusy"))
            s.append(" | prompt: ").append(get("balloonText"));
        if ((Boolean) get("busy"))
            s.append(" | message: ").append(get("message"));
        int advice = (Integer) get("activeGroup");
        if (advice != 0)
        {
            s.append(" | advice:");
            for (int i = 0; i < 64 && scene.helpRowKinds[advice][i] >= 0; i++)
                s.append(" ").append(scene.helpRowTexts[advice][i] != null ? scene.helpRowTexts[advice][i] : scene.helpRowImages[advice][i]);
        }
        return s.toString().replace("%r", " ");
    }

    void set(String name, Object value)
    {
        try
        {
            Field f = GameScene.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(scene, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** A field of the scene that it keeps to itself (the screen's texts). */
    Object get(String name)
    {
        try
        {
            Field f = GameScene.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(scene);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
