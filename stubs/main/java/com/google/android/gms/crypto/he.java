package com.google.android.gms.crypto;

import com.google.android.gms.ads.a_2;

/**
 * Stand-in for the ads SDK's wrapper that hands the ad listener to the ad manager (the SDK can't be
 * had here). Only its constructor.
 */
public final class he {
    final a_2 a;

    public he(a_2 listener) {
        a = listener;
    }
}
