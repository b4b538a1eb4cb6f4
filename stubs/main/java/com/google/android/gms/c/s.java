package com.google.android.gms.c;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.crypto.hf;

/**
 * Stand-in for the ads SDK's interstitial delegate, the state behind com.google.android.gms.ads.e
 * (the SDK can't be had here). Only the members GActivity, LoadAdTask and ShowAdTask use: a holds
 * the request data of the ad that is loaded and not yet shown, b the context, c the ad listener,
 * d the ad manager, e the ad unit id and f the app event listener.
 */
public final class s {

    public static final class Loaded {
        public Object a;
    }

    public final Loaded a = new Loaded();
    public final Context b;
    public a_2 c;
    public hf d;
    public String e;
    public Object f;

    public s(Context context) {
        b = context;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean a() {
        return a.a != null;
    }

    /** Throws when no ad unit id is set before the given call. */
    public void a(String method) {
        if (e == null)
            throw new IllegalStateException("No ad unit id is set before " + method + ".");
    }
}
