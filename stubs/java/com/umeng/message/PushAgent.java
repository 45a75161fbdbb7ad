package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's agent (the push service cannot be had here). It keeps the
 * message handler the app sets so that a message can be handed to it; register answers at once.
 */
public class PushAgent {
    private static PushAgent instance;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** No push service is reachable, so registration fails. */
    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "push service not available");
    }
}
