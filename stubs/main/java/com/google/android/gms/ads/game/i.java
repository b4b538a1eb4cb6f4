package com.google.android.gms.ads.game;

import android.app.Activity;

/**
 * Stand-in for an SDK object that only follows the activity's lifecycle (the SDK can't be had
 * here). Only the members GActivity calls; they do nothing.
 */
public final class i {
    public i(Activity activity, boolean flag, a option) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
