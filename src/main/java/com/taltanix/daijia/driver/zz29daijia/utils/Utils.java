package com.taltanix.daijia.driver.zz29daijia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Vibrator;

import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.AppManager;
import com.taltanix.daijia.driver.zz29daijia.app.view.SplashActivity;

import java.io.File;
import java.util.List;

public class Utils {

    private static final long[] VIBRATE_PATTERN = {0, 300, 200, 300};

    /**
     * Closes every screen and opens the app again from its launcher screen.
     */
    public static void restartApplication(Context context) {
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Vibrates the pattern once, or over and over when repeat is true. */
    public static void vibrate(Context context, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_PATTERN, repeat ? 0 : -1);
        }
    }

    /** Voice is allowed while the phone's ringer is on (not silent, not vibrate only). */
    public static boolean canVoice() {
        AudioManager audio = (AudioManager) App.me().getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /** True unless this app's process is the one the user sees. */
    public static boolean isRunningInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A fix is valid when it has coordinates on the earth: Baidu reports a failed fix as
     * Double.MIN_VALUE, and 0,0 as no fix.
     */
    public static boolean isValidLocation(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180
                && lat != Double.MIN_VALUE && lng != Double.MIN_VALUE && !(lat == 0 && lng == 0);
    }

    /** Turns the screen on for ten seconds. */
    public static void wakeUpAndUnlock(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = power.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "daijia:wakeup");
        lock.acquire(10000);
    }

    /** The class name of the app's top screen, "" when none is open. */
    public static String getCurrentActivityName(Context context) {
        Activity activity = AppManager.getAppManager().currentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }

    /** True when the phone has a su binary. */
    public static boolean getRootAhth() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /**
     * The largest centred square of the bitmap; the source is recycled when recycle is true.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, boolean recycle) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        if (recycle && cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * The largest centred 8:5 rectangle of the bitmap, the shape of a licence or an ID card.
     */
    public static Bitmap ImageCropWithRect(Bitmap bitmap) {
        int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * 8 / 5);
        int height = width * 5 / 8;
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
    }
}
