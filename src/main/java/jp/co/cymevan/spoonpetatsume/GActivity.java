/*
 * Hosts the game scene as the main activity and connects it to platform services. These are share
 * intents that prefer a Twitter app, web and store pages, a network check, text returned from
 * another activity, an in-layout name and message form, and an info overlay built around a web
 * view. onCreate builds the game view, then assembles the overlay and, unless ads are disabled, an
 * interstitial with its listener. Lifecycle calls forward to the game ad object and toggle the
 * game view's paused flag. onDestroy stops the scene and strips its drawables before dropping it.
 */
package jp.co.cymevan.spoonpetatsume;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.crypto.he;

import java.io.File;
import java.util.List;

import jp.co.cymevan.engine.surface.BitmapRecycler;
import jp.co.cymevan.engine.surface.GameActivity;

public class GActivity extends GameActivity
    implements android.view.View.OnClickListener
{

    public GActivity()
    {
        finished = false;
        adsDisabled = false;
        shareListener = new AdResultListener(this);
        backListener = new ActivityCallback(this);
        inputFields = new EditText[3];
        savedName = "";
        savedMessage = "";
        uiHandler = new Handler();
        workHandler = new Handler();
        pendingTask = null;
        gameHandler = new Handler();
        mainHandler = new Handler();
        paused = false;
    }

    // Prefers the official Twitter app, then any activity whose name mentions twitter.
    private boolean resolveTwitterIntent(Intent intent)
    {
        // Only activities that accept the default category are considered.
        List<ResolveInfo> list = gameView.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // In the first pass, an activity whose package starts with the official app's package name
        // wins, even when a lookalike comes earlier in the list.
        for(ResolveInfo resolveinfo : list)
        {
            if(resolveinfo.activityInfo.packageName.startsWith("com.twitter.android"))
            {
                intent.setClassName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name);
                return true;
            }
        }

        // The second pass runs only when no official match exists. contains is case-sensitive, so
        // only the lowercase word matches.
        for(ResolveInfo resolveinfo : list)
        {
            if(resolveinfo.activityInfo.name.contains("twitter"))
            {
                intent.setClassName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name);
                return true;
            }
        }
        // With no match the intent stays untargeted, and the caller's startActivity leaves the
        // choice to the system.
        return false;
    }

    /**
     * Walks a view tree and detaches its drawables. Image buttons and image views lose their
     * image, seek bars lose their track and thumb, and every view loses its background.
     */
    private void clearDrawables(View view)
    {
        if(view instanceof ImageButton)
            ((ImageButton)view).setImageDrawable(null);
        else
        if(view instanceof ImageView)
            ((ImageView)view).setImageDrawable(null);
        else
        if(view instanceof SeekBar)
        {
            SeekBar seekbar = (SeekBar)view;
            seekbar.setProgressDrawable(null);
            seekbar.setThumb(null);
        }
        view.setBackgroundDrawable(null);
        // Recursion reaches all descendants depth first, visiting children in index order.
        if(view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup)view;
            int childCount = viewgroup.getChildCount();
            for(int i = 0; i < childCount; i++)
                clearDrawables(viewgroup.getChildAt(i));

        }
    }

    final String getPublicKey()
    {
        String publicKey;
        try
        {
            // Flag 128 is GET_META_DATA, and without it metaData would be null. The key is read
            // from the app's manifest meta-data.
            publicKey = getPackageManager().getApplicationInfo(getPackageName(), 128).metaData.getString("android.publickey");
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            // A missing package gives null, and so does a missing key through getString.
            publicKey = null;
        }
        return publicKey;
    }

    public final void openUrl(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Any failure to start the activity, such as no app handling the URI, is swallowed and the
        // method just returns.
        try
        {
            startActivity(intent);
            return;
        }
        catch(Exception exception) { }
    }

    public final boolean shareContent(String text, File file)
    {
        Intent intent = new Intent("android.intent.action.SEND");
        // Text sets the type to text/plain. A file then overrides the type to image/png, so a
        // share with both goes out as an image with the text still attached as an extra.
        if(!BitmapRecycler.isEmpty(text))
        {
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
        }
        if(file != null)
        {
            intent.setType("image/png");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        }
        // The returned flag is ignored, so without a Twitter match the system resolves the intent.
        resolveTwitterIntent(intent);
        startActivity(intent);
        // Always returns true. A failure in startActivity throws rather than returning false.
        return true;
    }

    public final void openMarketPage()
    {
        Uri uri = Uri.parse((new StringBuilder("market://details?id=")).append(getPackageName()).toString());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        try
        {
            startActivity(intent);
            return;
        }
        catch(Exception exception) { }
    }

    public final boolean isNetworkAvailable()
    {
        NetworkInfo networkinfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
        // No active network gives null and counts as offline, and so does a network that is
        // present but not yet connected.
        return networkinfo != null && networkinfo.isConnected();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 1 reads the GETSTRING extra into inputText. Every other code goes to
        // resultHandler.
        switch(requestCode)
        {
        default:
            // A result reaches the superclass only when a resultHandler exists and returns false.
            // With no handler the result is dropped.
            if(resultHandler != null && !resultHandler.handleResult(requestCode, resultCode, intent))
                super.onActivityResult(requestCode, resultCode, intent);
            break;

        case 1:
            // inputText is reset to empty first, so a reply with no intent leaves "" rather than
            // earlier text.
            inputText = "";
            if(intent != null)
                inputText = intent.getStringExtra("GETSTRING");
            // waitingResult is cleared whether or not any text came back.
            waitingResult = false;
            break;
        }
    }

    public void onClick(View view)
    {
        // Confirm keeps the two form fields and cancel empties them. Both strip the form's
        // drawables, switch back to the game view, flag a redraw, clear waitingResult and hide the
        // soft keyboard.
        if(view == confirmButton)
        {
            // The cast requires the EditText content to be a SpannableStringBuilder.
            savedName = ((SpannableStringBuilder)inputFields[0].getText()).toString();
            savedMessage = ((SpannableStringBuilder)inputFields[1].getText()).toString();
            clearDrawables(scrollView);
            setContentView(gameView);
            gameView.needsRedraw = true;
            waitingResult = false;
            ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 2);
        } else
        if(view == cancelButton)
        {
            savedName = "";
            savedMessage = "";
            clearDrawables(scrollView);
            setContentView(gameView);
            gameView.needsRedraw = true;
            waitingResult = false;
            ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    public void onCreate(Bundle bundle)
    {
        // The game ad object is created before anything else, so every later lifecycle method can
        // forward to it.
        gameAd = new com.google.android.gms.ads.game.i(this, true, com.google.android.gms.ads.game.a.b1);
        super.onCreate(bundle);
        // Feature 1 is FEATURE_NO_TITLE, and it has to be requested before setContentView.
        requestWindowFeature(1);
        gameView = new GameScene(this);
        setContentView(gameView);
        // The overlay is given the game view so it can switch back to it when closed.
        webOverlay = new InfoDialog(this, gameView);
        InfoDialog infodialog = webOverlay;
        // The overlay is a frame holding the web view, with the close button stacked on top. The
        // close listener checks the button's TAG_END tag.
        infodialog.overlay = new FrameLayout(infodialog.activity.getApplicationContext());
        infodialog.webView = new WebView(infodialog.activity);
        infodialog.overlay.addView(infodialog.webView);
        infodialog.closeButton = new Button(infodialog.activity);
        infodialog.closeButton.setText(" \u5173\u95ed ");
        infodialog.closeButton.setTag("TAG_END");
        // Gravity 5 is RIGHT, and the -2 layout params are WRAP_CONTENT, so the button is sized to
        // its label.
        infodialog.closeButton.setGravity(5);
        infodialog.closeButton.setOnClickListener(new CloseButtonListener(infodialog));
        infodialog.closeButton.setBackgroundColor(Color.argb(128, 200, 200, 200));
        infodialog.closeButton.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-2, -2));
        infodialog.overlay.addView(infodialog.closeButton);
        // adsDisabled is false from the constructor, so this block runs unless the flag is set
        // before onCreate.
        if(!adsDisabled)
        {
            c_2 adOptions = new c_2();
            adRequest = new b_2(adOptions, (byte)0);
            interstitial = new com.google.android.gms.ads.e(this);
            com.google.android.gms.c.s adManager = interstitial.a;
            // The interstitial throws if this is set a second time, so the block may run only once
            // per interstitial.
            if(adManager.e != null)
                throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
            adManager.e = "ca-app-pub-0000000000000000/0000000000";
            com.google.android.gms.ads.e ad = interstitial;
            AdStateListener adstatelistener = new AdStateListener(this);
            com.google.android.gms.c.s listenerManager = ad.a;
            // The listener is stored before the remote call, so it stays attached even when that
            // call throws a RemoteException, which is ignored.
            try
            {
                listenerManager.c = adstatelistener;
                if(listenerManager.d != null)
                    listenerManager.d.a(new he(adstatelistener));
            }
            catch(RemoteException remoteexception) { }
            // interstitialLoadState starts at 0 once the interstitial exists.
            interstitialLoadState = 0;
        }
    }

    public void onDestroy()
    {
        gameAd.onDestroy();
        if(gameView != null)
        {
            // The scene is stopped before its drawables are stripped. The field is then nulled,
            // and onPause and onResume check for null before using it.
            gameView.requestStop();
            clearDrawables(gameView);
        }
        gameView = null;
        System.gc();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        return super.onKeyDown(keyCode, keyevent);
    }

    public void onPause()
    {
        gameAd.onPause();
        // Pausing only sets a flag on the scene, and the null check covers calls that come after
        // onDestroy.
        if(gameView != null)
            gameView.paused = true;
        super.onPause();
    }

    public void onRestart()
    {
        super.onRestart();
    }

    public void onResume()
    {
        gameAd.onResume();
        super.onResume();
        // The flag is cleared after super.onResume, the reverse of the order in onPause.
        if(gameView != null)
            gameView.paused = false;
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    public boolean finished;
    public b_2 adRequest;
    jp.co.cymevan.spoonpetatsume.billing.PurchaseFinishedListener shareListener;
    jp.co.cymevan.spoonpetatsume.billing.BillingCallback backListener;
    /**
     * The result handler and both form buttons clear this flag.
     */
    public boolean waitingResult;
    /**
     * Three slots, of which onClick reads only the first two.
     */
    private EditText inputFields[];
    private String savedName;
    private String savedMessage;
    public Handler uiHandler;
    Handler workHandler;
    Runnable pendingTask;
    public jp.co.cymevan.spoonpetatsume.billing.BillingHelper resultHandler;
    public int adState;
    /**
     * Holds the text returned under request code 1, or empty when none came back.
     */
    String inputText;
    GameScene gameView;
    InfoDialog webOverlay;
    private ScrollView scrollView;
    private Button confirmButton;
    private Button cancelButton;
    public Handler gameHandler;
    public Handler mainHandler;
    boolean paused;
    public Runnable reloadTask;
    public Runnable initTask;
    public Runnable hideViewTask;
    private com.google.android.gms.ads.game.i gameAd;
    public com.google.android.gms.ads.e interstitial;
    int interstitialLoadState;
    public boolean adsDisabled;
}
