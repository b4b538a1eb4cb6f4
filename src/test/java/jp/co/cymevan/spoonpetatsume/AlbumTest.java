package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album (scene 500): albums of photos, viewed, a cover set, swapped, deleted, moved to another album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends GameTest
{
    /** A photo that a saved game holds in album's place picture (its size tells it apart); returns its file. */
    static File photo(GameHost host, int album, int picture)
    {
        File file = new File(host.activity.getFilesDir(), String.format("album%03d_%02d.png", album, picture));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            Bitmap.createBitmap(246 - picture, 164, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
        return file;
    }

    private static byte[] bytes(File file)
    {
        try
        {
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    /** From the garden, the album list from the menu, then album's view. */
    private void openAlbum(int album)
    {
        host.tapButton(0, 510, 520);
        host.waitScene(500, 20000);
        // The list: the free album, then the pets' albums, in rows of 96 + 8 from y 120.
        host.tap(287, 272 + album * 104);
        host.run(1500);
        assertEquals(201, host.scene.state);
        assertEquals(album, host.get("albumId"));
    }

    private int cover()
    {
        return ((int[]) host.get("albumCovers"))[0];
    }

    @Test
    public void anAlbumsPhotosAreSetAsCoverSwappedByDraggingAndDeleted()
    {
        host = GameHost.startInTheGarden();
        File first = photo(host, 0, 0);
        File second = photo(host, 0, 1);
        byte[] firstBytes = bytes(first);
        byte[] secondBytes = bytes(second);
        openAlbum(0);
        assertEquals(3, ((int[][]) host.get("albumFlags"))[0][0]);

        // A first tap selects the photo, a second marks it as the album's cover.
        host.press(20);
        host.run(300);
        host.press(20);
        host.run(300);
        assertEquals(1, cover());
        // Dragged onto the second photo, the two change places, and the cover mark goes with its photo.
        host.drag(169, 261, 471, 261);
        host.run(500);
        assertArrayEquals(secondBytes, bytes(first));
        assertArrayEquals(firstBytes, bytes(second));
        assertEquals(2, cover());
        // Deleting the cover photo, after yes, removes its file and the cover.
        host.press(21);
        host.run(300);
        host.tapButton(550);
        host.run(500);
        host.press(58);
        host.run(500);
        assertFalse(second.exists());
        assertEquals(1, ((int[][]) host.get("albumFlags"))[0][0]);
        assertEquals(0, cover());
    }

    @Test
    public void closingAnAlbumsViewReturnsToTheListAndClosingTheListToTheGarden()
    {
        host = GameHost.startInTheGarden();
        photo(host, 0, 0);
        openAlbum(0);
        host.tapButton(10);
        host.run(1000);
        assertEquals(500, host.scene.sceneId);
        assertEquals(101, host.scene.state);
        host.key(KeyEvent.KEYCODE_BACK);
        host.waitScene(300, 20000);
    }

    /** Selects the view's first photo, taps the move button and the picker's row (the free album, then the other pets' albums). */
    private void movePhoto(int row)
    {
        host.press(20);
        host.run(300);
        host.tapButton(560);
        host.run(500);
        host.tap(287, 168 + row * 104);
        host.run(500);
    }

    @Test
    public void aPhotoMovesToAnotherAlbumButStaysWhenThatOneIsFull()
    {
        host = GameHost.startInTheGarden();
        File moved = photo(host, 0, 0);
        for (int i = 0; i < 18; i++)
            photo(host, 1, i);
        openAlbum(0);
        movePhoto(1);
        assertTrue(moved.exists());
        assertFalse(new File(host.activity.getFilesDir(), "null.png").exists());
        movePhoto(2);
        assertFalse(moved.exists());
        assertTrue(new File(host.activity.getFilesDir(), "album002_00.png").exists());
        assertEquals(0, ((int[][]) host.get("albumFlags"))[0][0]);
        assertEquals(1, ((int[][]) host.get("albumFlags"))[2][0]);
    }

    @Test
    public void aPhotoIsSharedAsAComposedPictureWithTheTagToTheTwitterApp()
    {
        host = GameHost.startInTheGarden();
        photo(host, 0, 0);
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), twitter);
        openAlbum(0);
        host.press(20);
        host.run(300);
        host.tapButton(310);
        host.run(500);
        Intent sent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        assertEquals("#汤匙宠物", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.twitter.android.PostActivity", sent.getComponent().getClassName());
        // The photo is composed into a 300x300 card.
        Uri card = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new int[] {300, 300}, CameraTest.size(new File(card.getPath())));
    }
}
