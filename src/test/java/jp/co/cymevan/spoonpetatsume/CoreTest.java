/*
 * Drives the running game through its host. A pause writes the save, and a fresh host must load it
 * back; an interrupted save must be read from the backup. Keys, touches, sound volumes, settings,
 * the about box and kid mode must act as the player sees them. Tests act through taps, presses and
 * runs of frames, and read or set private game fields by name with host.get and host.set. restart
 * replaces the host, so each test re-reads host.scene and the audio after it.
 */
package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import jp.co.cymevan.engine.surface.AudioPlayer;
import jp.co.cymevan.engine.surface.GlGraphics;
import jp.co.cymevan.engine.surface.ImageManager;
import jp.co.cymevan.spoonpetatsume.pj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Save and load, quit, keys and touch, sound, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends GameTest
{
    /**
     * Any GameScene or audio reference held from before is stale afterwards. Waits for scene 300,
     * the garden, with a limit of 30000.
     */
    private void restart()
    {
        host.close();
        host = new GameHost();
        host.waitScene(300, 30000);
    }

    /** Returns as soon as the game has finished a frame, so that what comes now is seen by the next one. */
    private void nextFrame()
    {
        // Polls about once per millisecond for at most 2000 polls; if no frame ends by then, or
        // the sleep is interrupted, it returns anyway.
        int frame = host.scene.frameCount;
        for (int i = 0; i < 2000 && host.scene.frameCount == frame; i++)
            try { Thread.sleep(1); } catch (InterruptedException e) { return; }
    }

    private File file(String name)
    {
        // Save blocks live in the app's files directory as the name plus .sav, e.g.
        // savedata_system.sav.
        return new File(host.activity.getFilesDir(), name + ".sav");
    }

    @Test
    public void everyBlockOfTheSaveLoadsBackTheSame()
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        // One changed value per save block. Negatives such as -3, -2 and -7 check that signs
        // survive, and 123456789012 in visitTimes is above the int maximum 2147483647, so all 64
        // bits must be kept.
        s.bitFlags[49] = 0x55;
        s.itemCounts[249] = -3;
        s.slotGoods[29] = 8;
        s.petStats[149][9] = -2;
        s.gifts[99][3] = -7;
        ((int[]) host.get("scoopCounts"))[149] = 321;
        s.goodsUseCounts[149][249] = 200;
        s.albumNames[149] = "相册";
        ((int[]) host.get("albumExtraCapacity"))[149] = 9;
        ((int[]) host.get("albumCovers"))[149] = 300;
        s.visitTimes[149] = 123456789012L;
        ((int[][]) host.get("roomGoods"))[14][29] = 77;
        ((byte[][]) host.get("playgroundGiftCounts"))[1][912] = 5;
        host.set("customNames", new String[] {"名字", "我"});
        ((IntQueue) host.get("visitorQueue")).add(4);
        // Leaving the game saves it.
        host.controller.pause();
        // Gives the game thread time to write the save before the host is closed.
        host.run(500);
        restart();
        s = host.scene;
        assertEquals(0x55, s.bitFlags[49]);
        assertEquals(-3, s.itemCounts[249]);
        assertEquals(8, s.slotGoods[29]);
        assertEquals(-2, s.petStats[149][9]);
        assertEquals(-7, s.gifts[99][3]);
        assertEquals(321, ((int[]) host.get("scoopCounts"))[149]);
        assertEquals(200, s.goodsUseCounts[149][249]);
        assertEquals("相册", s.albumNames[149]);
        assertEquals(9, ((int[]) host.get("albumExtraCapacity"))[149]);
        assertEquals(300, ((int[]) host.get("albumCovers"))[149]);
        assertEquals(123456789012L, s.visitTimes[149]);
        assertEquals(77, ((int[][]) host.get("roomGoods"))[14][29]);
        assertEquals(5, ((byte[][]) host.get("playgroundGiftCounts"))[1][912]);
        assertArrayEquals(new String[] {"名字", "我"}, (String[]) host.get("customNames"));
        IntQueue queue = (IntQueue) host.get("visitorQueue");
        // The added id is checked at the tail, index size - 1, since the queue may already hold
        // other ids.
        assertEquals(4, queue.get(queue.size - 1));
    }

    @Test
    public void anInterruptedSaveIsReadFromTheBackup() throws Exception
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        s.counters[5] = 111;
        host.controller.pause();
        host.run(500);
        byte[] older = Files.readAllBytes(file("savedata_system").toPath());
        host.controller.resume();
        host.run(500);
        s.counters[5] = 222;
        host.controller.pause();
        host.run(500);
        // A save that finished leaves 0 as the state file's first byte.
        assertEquals(0, Files.readAllBytes(file("savedata_file_state").toPath())[0]);
        host.close();
        // The save stopped after the backup: the state says so and the system file still holds the older save.
        Files.write(file("savedata_system").toPath(), older);
        Files.write(file("savedata_file_state").toPath(), new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        restart();
        // 222 can only come from the backup, since the system file now holds the save with 111.
        assertEquals(222, host.scene.counters[5]);
        // Without a backup the system file is read.
        host.close();
        Files.write(file("savedata_system").toPath(), older);
        Files.write(file("savedata_file_state").toPath(), new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // delete returns false if the file is absent, so the assertion also confirms that the
        // second save wrote a backup.
        assertTrue(file("savedata_backup").delete());
        restart();
        // With the state still marked 1 and no backup, the older system file's 111 is loaded.
        assertEquals(111, host.scene.counters[5]);
    }

    @Test
    public void backKeyAsksToQuitNoGoesOnAndYesEndsTheActivity()
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("要结束游戏吗？", host.get("balloonText"));
        assertTrue((Boolean) host.get("actionBusy"));
        // Button 59 is the prompt's no and 58 its yes, as this test's name states.
        host.press(59);
        host.run(300);
        assertFalse((Boolean) host.get("actionBusy"));
        assertEquals(101, s.state);
        assertFalse(host.activity.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        host.press(58);
        host.run(2000);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void tapsDragsAndKeysReachTheGame()
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        // A tap on the menu button opens the menu, and one on its close button closes it.
        host.tapButton(0);
        host.run(300);
        assertEquals(1000, s.state);
        host.tapButton(10);
        assertEquals(101, s.state);
        // The delete key is a back key too; held down, it counts once: the quit prompt opens and stays.
        host.activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // The key stays held through this run and is released only after state 901 and actionBusy
        // are checked.
        host.run(1000);
        assertEquals(901, s.state);
        assertTrue((Boolean) host.get("actionBusy"));
        host.activity.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        host.press(59);
        host.run(300);
        assertEquals(101, s.state);
        // Once the garden is wide (flag 50), a drag scrolls it and a flick glides on after the finger lifts.
        s.bitFlags[0] |= 3 << 20;
        // Bit 18 of word 1 is flag 50, since 32 + 18 = 50.
        s.bitFlags[1] |= 1 << 18;
        int before = (int) s.getNiwasakiScroller().position;
        // The finger moves 20 px in every frame and lifts while it moves.
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        host.frames(2);
        // Eleven moves of 20 px, from x 120 to 320, each after a frame has ended, so every frame
        // sees exactly one step. The Scroller then reads a speed of 100 - 120 = -20 per frame, and
        // position falls by about 220 in total.
        for (int x = 120; x <= 320; x += 20)
        {
            nextFrame();
            s.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        nextFrame();
        s.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 320, 500, 0));
        nextFrame();
        int after = (int) s.getNiwasakiScroller().position;
        assertTrue(before + " -> " + after, after <= before - 200);
        host.run(500);
        // At the lift the last speed was -20, and each later update multiplies it by the friction,
        // so the position keeps falling while the speed stays at least 0.5.
        assertTrue((int) s.getNiwasakiScroller().position < after);
    }

    @Test
    public void musicAndEffectsPlayAtTheVolumesOfTheSettings()
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        AudioPlayer audio = s.getAudio();
        host.run(500);
        ShadowMediaPlayer bgm = shadowOf(audio.players[0]);
        assertEquals(R.raw.bgm_main, bgm.getSourceResId());
        assertTrue(audio.players[0].isPlaying());
        assertTrue(audio.players[0].isLooping());
        // A new game plays music at 0.7 per channel; effects use the same level below.
        assertEquals(0.7f, bgm.getLeftVolume(), 0.01f);
        // Closing the menu plays the cancel sound.
        ShadowSoundPool pool = shadowOf(audio.soundPool);
        host.tapButton(0);
        host.run(300);
        host.tapButton(10);
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.se_cancel);
        assertEquals(0.7f, played.get(played.size() - 1).leftVolume, 0.01f);
        // A paused game is silent; back, the music goes on.
        host.controller.pause();
        host.run(500);
        // Pausing releases the music player, leaving its slot null, and resume builds a new one.
        assertEquals(null, audio.players[0]);
        host.controller.resume();
        host.run(1000);
        assertTrue(audio.players[0].isPlaying());
        assertEquals(R.raw.bgm_main, shadowOf(audio.players[0]).getSourceResId());
        // The volumes saved in the settings hold at the next start.
        s.counters[3] = 30;
        s.counters[2] = 40;
        host.controller.pause();
        host.run(500);
        restart();
        audio = host.scene.getAudio();
        host.run(500);
        assertEquals(0.3f, shadowOf(audio.players[0]).getLeftVolume(), 0.01f);
        assertEquals(40, audio.seVolume);
    }

    @Test
    public void aLongTextIsCutIntoPagesAtTheLastSentenceEnd()
    {
        // wrapText is static and only needs a new GlGraphics, so this check runs without a host.
        assertEquals("A.%rB.%rC.%w%cD.", ImageManager.wrapText("A. B. C. D.", new GlGraphics()));
    }

    @Test
    public void theAboutBoxShowsTheVersion()
    {
        host = GameHost.startInTheGarden();
        host.tapButton(0, 500);
        host.run(300);
        // closeDialogState is non-zero while the box is open and drops back to 0 once it is
        // closed.
        assertTrue((Integer) host.get("closeDialogState") > 0);
        host.run(300);
        assertTrue(drawn().contains("Ver. 1.0"));
        host.tapButton(10);
        assertEquals(0, host.get("closeDialogState"));
    }

    @Test
    public void settingsSetTheVolumesCameraAndQualityAndSaveThemAtOnce() throws Exception
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        AudioPlayer audio = s.getAudio();
        host.tapButton(0, 70);
        host.run(300);
        // The BGM bar runs 400 px from x 190, the SE bar 100 px lower.
        host.tap(390, 217);
        assertEquals(50, s.counters[3]);
        assertEquals(0.5f, shadowOf(audio.players[0]).getLeftVolume(), 0.01f);
        // x 290 lies 100 px into the SE bar, giving 25, heard as 0.25 on the next menu sound.
        host.tap(290, 317);
        assertEquals(25, s.counters[2]);
        List<ShadowSoundPool.Playback> played = shadowOf(audio.soundPool).getResourcePlaybacks(R.raw.se_menu_ido);
        assertEquals(0.25f, played.get(played.size() - 1).leftVolume, 0.01f);
        host.press(54);
        assertEquals(2, s.counters[20]);
        host.press(50);
        assertEquals(1, s.counters[16]);
        byte[] saved = Files.readAllBytes(file("savedata_system").toPath());
        // Each counter is a 4-byte int at offset index * 4 of the system file, e.g. counters[20]
        // at byte 80. The values are there with no pause, so settings are saved when changed.
        assertEquals(25, ImageManager.readInt(saved, 2 * 4, 4));
        assertEquals(50, ImageManager.readInt(saved, 3 * 4, 4));
        assertEquals(1, ImageManager.readInt(saved, 16 * 4, 4));
        assertEquals(2, ImageManager.readInt(saved, 20 * 4, 4));
        // Closing with the quality changed rebuilds the pictures through the loading title.
        host.tapButton(10);
        host.waitScene(200, 5000);
        host.waitScene(300, 30000);
        assertTrue(Arrays.asList(s.cachedImageNames).contains("image/bg/00/default/small/00.png"));
    }

    @Test
    public void kidModeLocksTheGameAfterTenMinutesUntilItIsTurnedOffInTheSettings() throws Exception
    {
        host = GameHost.startInTheGarden();
        GameScene s = host.scene;
        host.tapButton(0, 70);
        host.run(300);
        // The kid-mode bar slid to its end asks first; no leaves it off.
        host.drag(115, 687, 600, 687);
        assertEquals("安心模式ON%r10分继续游戏%r", host.get("balloonText"));
        host.press(59);
        host.run(300);
        // timestamps[1] holds when kid mode started, and is 0 while it is off.
        assertEquals(0, s.timestamps[1]);
        host.drag(115, 687, 600, 687);
        host.press(58);
        host.run(300);
        assertTrue(s.timestamps[1] > 0);
        // Saved at once, and read back as a long from byte 208 of the system file.
        assertEquals(s.timestamps[1], ImageManager.readLong(Files.readAllBytes(file("savedata_system").toPath()), 208));
        assertTrue(((String) host.get("message")).startsWith("要解除安心模式"));
        host.tap(320, 480);
        host.tapButton(10);
        host.run(1000);
        assertEquals(300, s.sceneId);
        // Ten minutes on, the lock shows; its menu leads only to the settings.
        s.timestamps[1] -= 600000;
        host.waitScene(1700, 5000);
        host.tapButton(0);
        host.run(300);
        assertFalse(s.buttons.active[31]);
        host.tapButton(70);
        host.run(300);
        // Sliding the bar back to its start turns kid mode off with no prompt, clearing the
        // timestamp at once.
        host.drag(545, 687, 100, 687);
        assertEquals(0, s.timestamps[1]);
        host.tapButton(10);
        host.waitScene(300, 5000);
    }

    /** The texts drawn so far (the GL stand-in draws nothing, but every text is rendered once into the graphics' cache). */
    @SuppressWarnings("unchecked")
    private List<String> drawn()
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 10; i++)
        {
            try
            {
                // Copying the key set iterates the live map, which the game thread may change
                // mid-copy. Each key keeps the text after its third colon, e.g. x:y:z:Ver. 1.0
                // gives Ver. 1.0, and colons inside the text are kept.
                for (String key : new ArrayList<>(((Map<String, ?>) get(host.scene.getGraphics(), "textCache")).keySet()))
                    texts.add(key.substring(key.indexOf(':', key.indexOf(':', key.indexOf(':') + 1) + 1) + 1));
                return texts;
            }
            catch (ConcurrentModificationException e)
            {
                texts.clear();
            }
        }
        // After ten failed copies an empty list is returned.
        return texts;
    }

    private static Object get(Object o, String name)
    {
        try
        {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (ReflectiveOperationException e)
        {
            // Any reflection failure fails the test instead of being thrown as a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
