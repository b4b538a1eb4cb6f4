package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener (the SDK can't be had here): a() closed, b() failed to
 * load, c() loaded. Only the members AdStateListener overrides.
 */
public abstract class a_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
