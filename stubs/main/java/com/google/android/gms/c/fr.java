package com.google.android.gms.c;

/**
 * Stand-in for the ads SDK's step interface that fw, fx, fy and gc implement (the SDK can't be had
 * here). Only the one member they implement.
 */
interface fr {
    void a(byte[] src, byte[] roundKey);
}
