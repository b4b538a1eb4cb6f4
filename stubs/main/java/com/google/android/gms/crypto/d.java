package com.google.android.gms.crypto;

/**
 * Stand-in for the ads SDK's app event listener wrapper (the SDK can't be had here). Only its
 * constructor.
 */
public final class d {
    public d(Object listener) {
    }
}
