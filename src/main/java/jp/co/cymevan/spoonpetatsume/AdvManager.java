/*
 * Holds the shared state for fetching ads: the campaign and app URLs, 16-slot arrays of images,
 * names and links, and the Handler and Runnable that schedule refreshes. AdvRefreshTask reads
 * mode, appName and the URLs from here and stores the HttpFetchTask it starts in loadTask.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.Handler;

import jp.co.cymevan.engine.surface.Bitmap2;

public final class AdvManager {
	/**
	 * A fresh task replaces this on each AdvRefreshTask run.
	 */
	public HttpFetchTask loadTask;
	public GameScene callback;
	String appName;
	private String baseUrl;
	String appUrl;
	String campaignUrl;
	int index;
	int count;
	public Bitmap2[] adItems;
	public String[] adNames;
	public String[] adUrls;
	private int currentIndex;
	public Handler handler;
	public Runnable refreshTask;
	int mode;
	public boolean loading;

	public AdvManager(GameScene callback, Handler pHandler, Runnable pTask)
  {
		this.appName = "spoonpetatsume";
		this.baseUrl = "http://apps.example/app/appadv/";
		this.appUrl = "http://apps.example/app/appadv/get_appadv_url.php?getlimit=3&os=0&app=";
		this.campaignUrl = "http://apps.example/app/nekoatsume/get_camadv_url.php";
		
		this.adItems = new Bitmap2[16];
		this.adNames = new String[16];
		this.adUrls = new String[16];

		this.callback = callback;
		this.handler = pHandler;
		this.refreshTask = pTask;
		this.index = 0;
		this.count = 0;
		// Starts at -1, which is not a valid slot in the 16-entry arrays.
		this.currentIndex = -1;
		this.loading = false;
	}
}
