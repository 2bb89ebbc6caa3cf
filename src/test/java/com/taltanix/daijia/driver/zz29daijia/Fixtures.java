package com.taltanix.daijia.driver.zz29daijia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;

import dispatch.DispatchServer;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared steps of the tests. */
public final class Fixtures {

    /** Stores a driver (the seed has 7) with the given status and logs it in. */
    public static DriverInfo login(long id, int status) {
        DriverInfo driver = new DriverInfo();
        driver.id = id;
        driver.name = "张师傅";
        driver.employToken = "employ-7";
        driver.status = status;
        driver.saveOrUpdate();
        App.me().getSharedPreferences().edit().putBoolean("isLogin", true).apply();
        return driver;
    }

    /** Starts the dispatch server stand-in and points the app's "server" setting at it. */
    public static DispatchServer server() throws IOException {
        DispatchServer server = DispatchServer.start();
        App.me().getSharedPreferences().edit().putString("server", server.url()).apply();
        return server;
    }

    /** Puts the app in the background: its process is no longer the one the user sees. */
    public static void background() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = App.me().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) App.me().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Wi-Fi up or down on a device without a mobile radio, and the broadcast Android sends then. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) App.me().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        App.me().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a button of the dialog shown last and lets the app handle it. */
    public static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
