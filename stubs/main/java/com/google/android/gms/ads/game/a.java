package com.google.android.gms.ads.game;

/**
 * Stand-in for the option that GActivity hands to the SDK object i (the SDK can't be had here).
 * Only the constant b1.
 */
public enum a {
    b1
}
