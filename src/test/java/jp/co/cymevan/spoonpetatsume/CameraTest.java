package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The camera (scene 1000): the screen save, the wide save and the framed shot saved into an album. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends GameTest
{
    private void openCamera()
    {
        host.tapButton(0, 60);
        host.waitScene(1000, 20000);
    }

    /** Width and height of a PNG file. */
    static int[] size(File file)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return new int[] {o.outWidth, o.outHeight};
    }

    /** Waits for the message that ends a save, checks it and taps it away. */
    private void saved(String message)
    {
        for (int i = 0; i < 60 && !(Boolean) host.get("busy"); i++)
            host.run(100);
        assertEquals(message, host.get("message"));
        host.tap(320, 480);
        host.run(500);
    }

    @Test
    public void theScreenAndTheWholeGardenAreSavedToTheGallery()
    {
        host = GameHost.startInTheGarden();
        openCamera();
        // A house expanded: the camera lays out the wide save's button with the next shot.
        host.scene.bitFlags[1] |= 1 << (50 - 32);
        host.tapButton(220, 230);
        saved("已经保存的%r照片、可以在画廊%r中查看");
        List<String> paths = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(1, paths.size());
        File screen = new File(paths.get(0));
        assertEquals(host.activity.getExternalCacheDir(), screen.getParentFile());
        assertArrayEquals(new int[] {640, 960}, size(screen));

        // The wide save takes three shots from the garden's left end on and joins them.
        int scroll = host.scene.scrollOffset;
        // (The gallery's names go by the second.)
        host.run(1000);
        host.tapButton(370, 360);
        saved("已经保存的%r照片、可以在画廊%r中查看");
        paths = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
        paths.remove(screen.getPath());
        assertEquals(1, paths.size());
        assertArrayEquals(new int[] {1420, 960}, size(new File(paths.get(0))));
        assertArrayEquals(new int[] {0, 635, 916}, (int[]) host.get("panoramaOffsets"));
        assertEquals(scroll, host.scene.scrollOffset);
    }

    /** Seats pet on the first seat of garden slot's goods, as the game places a visitor (a saved game holds it). */
    static void seat(GameHost host, int pet, int slot)
    {
        try
        {
            java.lang.reflect.Method assign = GameScene.class.getDeclaredMethod("assignPet", int.class, int.class, int.class, int.class, int.class, boolean.class);
            assign.setAccessible(true);
            assertTrue((Boolean) assign.invoke(host.scene, pet, slot, 0, 1000, 0, false));
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Takes the framed shot of the pet seated in the garden: its shot mark, the frame over it, yes to saving. */
    private void shoot()
    {
        SpriteLayer b = host.scene.buttons;
        int markX = b.drawX[20] + b.offsetX[20] + b.boxW[20] / 2;
        assertTrue("the shot mark is on the screen at " + markX, markX > 0 && markX < 640);
        host.press(20);
        host.run(500);
        // The 300-wide frame is centred on the mark.
        assertEquals(markX, b.drawX[15] + b.offsetX[15] + 150);
        host.tapButton(240);
        host.run(1000);
        assertTrue(host.screen(), host.screen().endsWith("prompt: 小白的相册 要保存吗？"));
        host.press(58);
        host.run(500);
    }

    @Test
    public void aFramedShotOfASeatedPetGoesIntoItsAlbumAndIntoAFullAlbumInPlaceOfAChosenPhoto()
    {
        host = GameHost.startInTheGarden();
        // Pet 0 sits on the cushion in slot 2; its album holds 17 of its 18 photos.
        host.scene.slotGoods[2] = 8;
        seat(host, 0, 2);
        for (int i = 0; i < 17; i++)
            AlbumTest.photo(host, 0, i);
        openCamera();

        shoot();
        assertEquals("保存在相册里了", host.get("message"));
        File last = new File(host.activity.getFilesDir(), "album000_17.png");
        assertArrayEquals(new int[] {300, 200}, size(last));
        assertEquals(3, ((int[][]) host.get("albumFlags"))[0][0] >>> 16 & 3);
        // Its tweet button shares it; with no Twitter app the system lets the player choose.
        host.tapButton(310);
        host.run(500);
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("#汤匙宠物", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getComponent());

        // The album is full now: the shot takes the place of the photo chosen, after yes.
        shoot();
        saved("相册已满%r请选择要%r替换的相册");
        host.run(500);
        File replaced = new File(host.activity.getFilesDir(), "album000_03.png");
        assertArrayEquals(new int[] {243, 164}, size(replaced));
        host.press(23);
        host.run(500);
        host.press(58);
        saved("保存在相册里了");
        assertArrayEquals(new int[] {300, 200}, size(replaced));
        assertEquals(101, host.scene.state);
    }
}
