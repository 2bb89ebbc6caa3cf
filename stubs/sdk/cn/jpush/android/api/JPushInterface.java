package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's screen hooks (the SDK is not served here). A screen reports its
 * resume and pause; without the SDK nothing is counted.
 */
public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
