package com.google.android.gms.crypto;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.c.s;

/**
 * Stand-in for the ads SDK's ad manager and its factory a (the SDK can't be had here). Only the
 * members LoadAdTask, ShowAdTask and GActivity call. An ad asked to load answers loaded at once
 * through the listener, and one that is shown answers closed at once.
 */
public final class hf {
    private final s.Loaded loaded;
    private he listener;

    private hf(s.Loaded loaded) {
        this.loaded = loaded;
    }

    public static hf a(Context context, b size, String adUnitId, s.Loaded loaded) {
        return new hf(loaded);
    }

    public void a(he listener) throws RemoteException {
        this.listener = listener;
    }

    public void a(d appEventListener) throws RemoteException {
    }

    public boolean a(hg request) throws RemoteException {
        if (listener != null)
            listener.a.c();
        return true;
    }

    public void f() throws RemoteException {
        loaded.a = null;
        if (listener != null)
            listener.a.a();
    }
}
