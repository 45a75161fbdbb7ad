package com.silence.queen;

import android.content.Context;

/** Stand-in for an outside SDK of unknown purpose: register and unregister only keep its state. */
public class BroadcastHelper {
    private static BroadcastHelper instance;
    private boolean registered;

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper();
        }
        return instance;
    }

    public void registerBoratcast() {
        registered = true;
    }

    public void unRegisterBoratcast() {
        registered = false;
    }
}
