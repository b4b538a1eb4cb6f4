package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request builder (the SDK can't be had here). Only its constructor.
 */
public final class c_2 {
}
