/*
 * Shows a one-field text entry screen set up entirely from intent extras: initial text, title,
 * hint and a length limit. The confirm button and onDestroy both set the field's text as the
 * GETSTRING result with RESULT_OK. Back, the D-pad, Enter, Delete and Menu keys are withheld from
 * the activity's default key handling.
 */
package jp.co.cymevan.spoonpetatsume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.cymevan.spoonpetatsume.pj.R;

public class InputEditText extends Activity
{

    public InputEditText()
    {
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        initialText = intent.getStringExtra("GETSTRING");
        setContentView(R.layout.inputedit);
        titleText = intent.getStringExtra("GETTITLESTRING");
        hintText = intent.getStringExtra("GETHINTSTRING");
        // Without this extra, input is limited to 1 character.
        maxLength = intent.getIntExtra("GETSTEINGLIMIT", 1);
        titleView = (TextView)findViewById(R.id.textview1);
        titleView.setText(titleText);
        textField = (EditText)findViewById(R.id.edittext1);
        confirmButton = (Button)findViewById(R.id.button01_id);
        textField.setText(initialText);
        // Input type 1 is TYPE_CLASS_TEXT, plain text with no variation.
        textField.setInputType(1);
        textField.setHint(hintText);
        // The single LengthFilter replaces any existing filters. With a limit of 8, pasting 10
        // characters keeps only the first 8.
        InputFilter filters[] = new InputFilter[1];
        filters[0] = new android.text.InputFilter.LengthFilter(maxLength);
        textField.setFilters(filters);
        confirmButton.setOnClickListener(new InputConfirmListener(this));
    }

    public void onDestroy()
    {
        // The result is set again here with the field's current text and RESULT_OK (-1).
        Intent intent = new Intent();
        intent.putExtra("GETSTRING", textField.getText().toString());
        setResult(-1, intent);
        super.onDestroy();
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        boolean flag;
        // Back (4), the D-pad keys (19–23), Enter (66), Delete (67) and Menu (82) return false
        // without calling super, so the activity's default handling, such as Back finishing the
        // screen, never runs. Every other key goes to super.
        switch(keyCode)
        {
        default:
            flag = super.onKeyDown(keyCode, keyevent);
            break;

        case 4:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 66:
        case 67:
        case 82:
            flag = false;
            break;
        }
        return flag;
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyevent)
    {
        boolean flag;
        // Key releases withhold the same set of keys as onKeyDown.
        switch(keyCode)
        {
        default:
            flag = super.onKeyUp(keyCode, keyevent);
            break;

        case 4:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 66:
        case 67:
        case 82:
            flag = false;
            break;
        }
        return flag;
    }

    protected void onPause()
    {
        super.onPause();
    }

    public void onRestart()
    {
        super.onRestart();
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    private int maxLength;
    EditText textField;
    private String initialText;
    private String titleText;
    private String hintText;
    private Button confirmButton;
    private TextView titleView;
}
