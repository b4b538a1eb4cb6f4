package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import jp.co.cymevan.spoonpetatsume.pj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The pet notebook (scene 400) and the name entry it starts (text entry). */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest extends GameTest
{
    /** The garden of a saved game past the tutorial where pet 2 has been seen, then the notebook from the menu. */
    private void openNotebook()
    {
        host = GameHost.startInTheGarden();
        ((int[]) host.get("seenStates"))[2] = 1;
        AlbumTest.photo(host, 2, 0);
        host.tapButton(0, 510, 20);
        host.waitScene(400, 20000);
    }

    /** Taps the list's row of pet (rows of 96 + 8 from y 120, in pet order). */
    private void tapRow(int pet)
    {
        host.tap(290, 168 + pet * 104);
        host.run(1000);
    }

    /** The name entry the page started, answered with text (null: the entry is left without a result intent). */
    private Intent answerNameEntry(String text)
    {
        host.tapButton(530);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(InputEditText.class.getName(), started.intent.getComponent().getClassName());
        Intent result = null;
        if (text != null)
        {
            InputEditText entry = Robolectric.buildActivity(InputEditText.class, started.intent).setup().get();
            ((EditText) entry.findViewById(R.id.edittext1)).setText(text);
            ((Button) entry.findViewById(R.id.button01_id)).performClick();
            result = shadowOf(entry).getResultIntent();
        }
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        host.run(500);
        return started.intent;
    }

    @Test
    public void aSeenPetsPageTakesTheNameTypedInTheTextEntry()
    {
        openNotebook();
        // A pet not seen yet opens no page.
        tapRow(1);
        assertEquals(1, host.scene.state);
        tapRow(2);
        assertEquals(101, host.scene.state);
        assertEquals(2, host.get("albumId"));

        Intent asked = answerNameEntry("咪咪咪咪咪咪咪咪咪");
        assertEquals("花花", asked.getStringExtra("GETSTRING"));
        assertEquals("请输入姓名", asked.getStringExtra("GETTITLESTRING"));
        assertEquals(8, asked.getIntExtra("GETSTEINGLIMIT", 0));
        assertEquals("咪咪咪咪咪咪咪咪", host.scene.albumNames[2]);

        // The entry left without an answer keeps the name, and the page goes on taking taps.
        answerNameEntry(null);
        assertEquals("咪咪咪咪咪咪咪咪", host.scene.albumNames[2]);
        // The album button opens the pet's album with its photo, whose close leads back to the page.
        host.tapButton(520);
        host.run(1500);
        assertEquals(201, host.scene.state);
        assertEquals(101, host.get("albumStep"));
        assertEquals(1, ((int[][]) host.get("albumFlags"))[2][0]);
        host.tapButton(10);
        host.run(1500);
        assertEquals(101, host.scene.state);
        assertEquals(100, host.get("frameLoops"));
        host.tapButton(10);
        host.run(1500);
        assertEquals(400, host.scene.sceneId);
        assertEquals(1, host.scene.state);
    }

    @Test
    public void aPetSeatedInTheGardenOpensItsPageWhenTapped()
    {
        host = GameHost.startInTheGarden();
        host.scene.slotGoods[2] = 8;
        CameraTest.seat(host, 2, 2);
        // The garden lays out its marks anew when the menu closes.
        host.tapButton(0, 10);
        host.run(1000);
        // The pet's mark follows the garden's scroll, which leaves it on the screen over the pet.
        SpriteLayer b = host.scene.buttons;
        assertEquals(240, b.resultIds[20]);
        assertEquals(-host.scene.scrollOffset, b.offsetX[20]);
        int x = b.drawX[20] + b.offsetX[20];
        assertTrue("mark at " + x, x >= 0 && x + b.boxW[20] <= 640);
        host.press(20);
        for (int i = 0; i < 40 && host.scene.sceneId != 400; i++)
            host.run(100);
        host.run(1000);
        assertEquals(400, host.scene.sceneId);
        assertEquals(101, host.scene.state);
        assertEquals(2, host.get("albumId"));
    }
}
