/*
 * Shows the interstitial when it reports ready and marks GActivity as paused before doing so.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.RemoteException;

import com.google.android.gms.c.s;

final class ShowAdTask implements Runnable {
	
	final GActivity activity;
	ShowAdTask(GActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		
		if (activity.interstitial.a.a()) {
			
			// AdStateListener.a() clears this again. When the ad is not ready, paused keeps its
			// value.
			activity.paused = true;
			
			s loader = activity.interstitial.a;
			
			try {
				loader.a("show");
				loader.d.f();
			} catch (RemoteException localRemoteException) {
			}
		}
	}
}
