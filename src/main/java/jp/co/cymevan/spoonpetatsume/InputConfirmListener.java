/*
 * Sends the edit field's text back under GETSTRING with result code -1 (RESULT_OK), then finishes
 * the input activity.
 */
package jp.co.cymevan.spoonpetatsume;

import android.content.Intent;
import android.view.View;

final class InputConfirmListener
    implements android.view.View.OnClickListener
{

    InputConfirmListener(InputEditText inputedittext)
    {
        super();
        activity = inputedittext;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("GETSTRING", activity.textField.getText().toString());
        activity.setResult(-1, intent);
        activity.finish();
    }

    final InputEditText activity;
}
