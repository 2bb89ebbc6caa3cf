package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push service's switch (the SDK is not served here). It keeps whether
 * push is on in the app's preferences, off until turned on; no messages come from it: they reach
 * the app's receiver as the SDK's broadcast.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean isPushTurnedOn(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE).getBoolean("on", false);
    }

    public void turnOnPush(Context context) {
        context.getSharedPreferences("getui", Context.MODE_PRIVATE).edit().putBoolean("on", true).apply();
    }
}
