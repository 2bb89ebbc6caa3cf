package com.litesuits.android.log;

/**
 * Stand-in for the LiteSuits logger (not served here): hands on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
