/*
 * Runs one HTTP request off the UI thread and exposes the outcome through public fields. The first
 * argument is the URL and the second a tag. Either advertisement tag sends a POST with an empty
 * form body and keeps the reply text through StringResponseHandler. "icon_connect" sends a GET
 * with timeouts, and its bytes land in body through ByteArrayResponseHandler. onPostExecute stores
 * the returned string in response and clears loading, which callers watch.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpFetchTask extends AsyncTask {
	
	private GameScene listener;

	/**
	 * Set true by callers before execute; cleared by ByteArrayResponseHandler and again in
	 * onPostExecute.
	 */
	public boolean loading;
	public byte[] body;
	public String response;
	public int bytesRead;

	public HttpFetchTask(GameScene listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] param) {
		return request((String[]) param);
	}

	@Override
	protected final void onPostExecute(Object result) {
		response = (String) result;
		this.loading = false;
	}

	private String request(String[] param) {

		URI uri;
		// Returned unchanged for a malformed URI, an unrecognised tag or an encoding error, and
		// request exceptions also reset the result to empty.
		String response = "";

		try {
			uri = new URI(param[0]);
		} catch (URISyntaxException e) {
			return response;
		}

		if (param[1].equals("advapp_connect") || param[1].equals("advcampaign_connect")) {
			// アプリ情報のPost
			HttpPost httppost = new HttpPost(uri);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return response;
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				response = (String) httpClient.execute(httppost, new StringResponseHandler(this));
			} catch (IOException e) {
				response = "";
			} catch (Exception e) {
				response = "";
			} finally {
				// The client is created for each request, so shutting down its connection manager
				// here releases its connections on every outcome.
				httpClient.getConnectionManager().shutdown();
			}

		} else if (param[1].equals("icon_connect")) {
			// バイトデータ
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Connecting gives up after 3 seconds and waiting for data after 15 seconds.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 15000);

			final HttpGet httpget = new HttpGet(uri);
			try {
				response = (String) httpClient.execute(httpget, new ByteArrayResponseHandler(this));
			} catch (IOException e) {
				response = "";
			} catch (Exception e) {
				response = "";
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return response;
	}
}
