package com.google.android.gms.crypto;

import android.content.Context;

/**
 * Stand-in for the ads SDK's load call data (the SDK can't be had here). Only its constructor.
 */
public final class hg {
    public hg(Context context, q request) {
    }
}
