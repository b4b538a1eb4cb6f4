package com.google.android.gms.crypto;

/**
 * Stand-in for the ads SDK's ad size (the SDK can't be had here). Only its constructor.
 */
public final class b {
}
