package jp.co.cymevan.spoonpetatsume;

import com.google.android.gms.ads.a_2;

/**
 * Sets interstitialLoadState to 2 when loading completes and to 3 on error. a() clears the paused flag that
 * ShowAdTask sets.
 */
final class AdStateListener extends a_2 {
	
	final GActivity activity;
	AdStateListener(GActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void a() {
		//広告終了
		activity.paused = false;
	}
	
	@Override
	public final void b() {
		//エラー
		activity.interstitialLoadState = 3;
	}
	
	@Override
	public final void c() {
		//読み込み完了
		activity.interstitialLoadState = 2;
	}
}
