/*
 * Runs the text entry activity under Robolectric with the initial text, title, hint and length
 * limit passed as intent extras, and checks that typed text is cut to the limit and returned in
 * the result intent when OK is clicked.
 */
package jp.co.cymevan.spoonpetatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.cymevan.spoonpetatsume.pj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InputEditTextTest
{
    @Test
    public void okReturnsTheTextWithinTheLimit()
    {
        // The limit's key is spelled GETSTEINGLIMIT; six characters are allowed here.
        Intent intent = new Intent().putExtra("GETSTRING", "Pochi")
            .putExtra("GETTITLESTRING", "Name").putExtra("GETHINTSTRING", "up to 6")
            .putExtra("GETSTEINGLIMIT", 6);
        ActivityController<InputEditText> controller =
            Robolectric.buildActivity(InputEditText.class, intent).setup();
        InputEditText activity = controller.get();
        assertEquals("Name", ((TextView)activity.findViewById(R.id.textview1)).getText().toString());
        EditText field = activity.findViewById(R.id.edittext1);
        assertEquals("up to 6", field.getHint().toString());
        // The eight-character name is cut to its first six as soon as it is set.
        field.setText("Mugimugi");
        assertEquals("Mugimu", field.getText().toString());
        ((Button)activity.findViewById(R.id.button01_id)).performClick();
        // OK finishes the activity with RESULT_OK and the cut text under the same GETSTRING key it
        // came in with.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("Mugimu", Shadows.shadowOf(activity).getResultIntent().getStringExtra("GETSTRING"));
    }

    @Test
    public void withoutALimitOneCharacterIsKept()
    {
        // With no extras at all the field keeps a single character, so "abc" becomes "a".
        InputEditText activity = Robolectric.buildActivity(InputEditText.class, new Intent()).setup().get();
        EditText field = activity.findViewById(R.id.edittext1);
        field.setText("abc");
        assertEquals("a", field.getText().toString());
    }
}
