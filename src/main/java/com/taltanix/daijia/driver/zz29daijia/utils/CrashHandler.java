/*
 * Installs itself as the process-wide default handler when constructed, and keeps the handler that
 * was there before so it can chain to it.
 */
package com.taltanix.daijia.driver.zz29daijia.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installation is skipped when a CrashHandler is already the default, so building a second
        // one does not stack handlers.
        if (!(previous instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), e);
        // Handing on lets the earlier handler, such as the platform's, end the process; when there
        // is none, only the log line is written.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
