package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.c.s;

/**
 * Stand-in for the ads SDK's interstitial ad (the SDK can't be had here). Only the members
 * GActivity, LoadAdTask and ShowAdTask use: the constructor and its delegate a.
 */
public final class e {
    public final s a;

    public e(Context context) {
        a = new s(context);
    }
}
