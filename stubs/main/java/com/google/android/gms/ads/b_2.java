package com.google.android.gms.ads;

import com.google.android.gms.crypto.q;

/**
 * Stand-in for the ads SDK's ad request (the SDK can't be had here). Only the members GActivity and
 * LoadAdTask use: the constructor and the request data b.
 */
public final class b_2 {
    public final q b;

    public b_2(c_2 builder, byte unused) {
        b = new q();
    }
}
