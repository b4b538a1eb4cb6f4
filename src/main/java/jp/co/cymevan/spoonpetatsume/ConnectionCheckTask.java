/*
 * Checks in the background whether the overlay's info URL answers, and writes the outcome into
 * flags on the shared overlay object. AsyncTask runs onPreExecute first on the UI thread, which
 * sets the busy title and raises checking. The GET request then runs off the UI thread, and
 * onPostExecute clears checking afterwards. The overlay's fields are the only output.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ConnectionCheckTask extends AsyncTask
{

    ConnectionCheckTask(InfoDialog infodialog)
    {
        super();
        overlay = infodialog;
    }

    private Void doInBackgroundCheck()
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(overlay.infoUrl);
        try
        {
            org.apache.http.HttpResponse httpresponse = httpclient.execute(httpget);
            // A status of 400 or above marks the overlay not dismissed and not loaded, with an
            // action pending. Any lower status marks it dismissed.
            if(httpresponse.getStatusLine().getStatusCode() >= 400)
            {
                overlay.dismissed = false;
                overlay.isLoaded = false;
                overlay.hasPendingAction = true;
            } else
            {
                overlay.dismissed = true;
            }
        }
        catch(ClientProtocolException clientprotocolexception)
        {
            clientprotocolexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            // Each check has a client of its own; its connection is released with it.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * The untyped AsyncTask entry point forwards to the typed worker, and the result is always
     * null.
     */
    protected final Object doInBackground(Object params[])
    {
        return doInBackgroundCheck();
    }

    protected final void onPostExecute(Object result)
    {
        Void voidResult = (Void)result;
        // checking is true only while the request runs. It is cleared on completion whatever the
        // outcome.
        overlay.checking = false;
        super.onPostExecute(voidResult);
    }

    protected final void onPreExecute()
    {
        // The busy title is set before checking becomes true, while still on the UI thread.
        overlay.titleText = "\u901A\u4FE1\u4E2D\u30FB\u30FB\u30FB";
        overlay.checking = true;
        super.onPreExecute();
    }

    final InfoDialog overlay;
}
