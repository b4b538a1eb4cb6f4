package com.google.android.gms.crypto;

/**
 * Stand-in for the ads SDK's ad request data (the SDK can't be had here). Only h, the data that a
 * delegate keeps of the ad it loaded.
 */
public final class q {
    public final Object h = new Object();
}
