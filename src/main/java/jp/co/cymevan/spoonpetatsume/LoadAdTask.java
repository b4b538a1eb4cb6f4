/*
 * Starts an interstitial load for GActivity unless one is already ready. When loaderImpl.d is
 * still null it is created from loaderImpl's fields, and loaderImpl.c and loaderImpl.f are each
 * wrapped and passed to it when non-null. The activity's ad request is then submitted through it.
 */
package jp.co.cymevan.spoonpetatsume;

import android.os.RemoteException;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.e;
import com.google.android.gms.crypto.b;
import com.google.android.gms.crypto.d;
import com.google.android.gms.crypto.he;
import com.google.android.gms.crypto.hf;
import com.google.android.gms.crypto.hg;
import com.google.android.gms.crypto.q;
import com.google.android.gms.c.s;

final class LoadAdTask implements Runnable {
	
	final GActivity activity;
	
	LoadAdTask(GActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		
		// When the interstitial already reports ready, interstitialLoadState is set to 2 just as
		// AdStateListener.c() would, and no new load starts.
		if (activity.interstitial.a.a()) {
			activity.interstitialLoadState = 2;
			return;
		}
		e loader = activity.interstitial;
		b_2 request = activity.adRequest;
		
		s loaderImpl = loader.a;
		q adRequest = request.b;
		
		// A RemoteException at any step is swallowed, so a failed load leaves
		// interstitialLoadState unchanged by this task.
		try {
			// Creation happens only while loaderImpl.d is null, so later runs reuse the object
			// built here.
			if (loaderImpl.d == null) {
				if (loaderImpl.e == null) {
					loaderImpl.a("loadAd");
				}
				b splashAdSize = new b();
				loaderImpl.d = hf.a(loaderImpl.b, splashAdSize,
						loaderImpl.e, loaderImpl.a);
				if (loaderImpl.c != null) {
					loaderImpl.d.a(
							new he(loaderImpl.c));
				}
				if (loaderImpl.f != null) {
					loaderImpl.d.a(
							new d(loaderImpl.f));
				}
			}
			// loaderImpl.a.a takes adRequest.h only when this submission returns true.
			if (loaderImpl.d.a(new hg(loaderImpl.b,
						adRequest))) {
				loaderImpl.a.a = adRequest.h;
			}
		} catch (RemoteException ex) {
		}
	}
}
