/*
 * Posts each toast to a new Handler on the main looper, so background threads can call it.
 */
package com.taltanix.daijia.driver.zz29daijia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: they are posted to the main thread.
 */
public class ToastUtil {

    /**
     * Uses the short duration.
     */
    public static void showMessage(Context context, String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final String message, final int duration) {
        // The toast appears after the caller returns, and the context stays referenced until the
        // post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
