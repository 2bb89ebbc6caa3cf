/*
 * Checks behaviour shared by the app's screens through concrete subclasses. It covers receivers
 * for network, token, work-car and location broadcasts, the loading HUD, the GPS check with its
 * dialog, and the status bar. send() broadcasts and then idles the main looper, so every receiver
 * has run before the test looks.
 */
package com.taltanix.daijia.driver.zz29daijia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.Fixtures;
import com.taltanix.daijia.driver.zz29daijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noNetworkDialogShowsOnceUntilOkWhileTheIndicatorFollowsEachBroadcast() {
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // A flag of 1 marks the network as back, so it shows no dialog. The two broadcasts without
        // the flag show only one dialog between them.
        send(new Intent(BaseActivity.RECONNECTED_NET).putExtra("flag", 1));
        send(new Intent(BaseActivity.RECONNECTED_NET));
        send(new Intent(BaseActivity.RECONNECTED_NET));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.no_net), Fixtures.dialogMessage());
        assertEquals(View.VISIBLE, home.findViewById(R.id.net_state).getVisibility());
        // The indicator follows each broadcast even while the dialog is up, and it hides when the
        // flag returns.
        send(new Intent(BaseActivity.RECONNECTED_NET).putExtra("flag", 1));
        assertEquals(View.GONE, home.findViewById(R.id.net_state).getVisibility());
        // The next loss shows the dialog again only after OK is pressed, which makes two dialogs
        // in all.
        Fixtures.click(DialogInterface.BUTTON_POSITIVE);
        send(new Intent(BaseActivity.RECONNECTED_NET));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void expiredTokenLogsOutAndOpensTheLoginScreen() {
        Fixtures.login(7, 1);
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        send(new Intent("com.taltanix.daijia.driver.zz29daijia.location.TOKEN_OUT_DATE"));
        assertEquals(app.getString(R.string.login_out_date), ShadowToast.getTextOfLatestToast());
        // The default here is true, so this passes only if isLogin was written as false.
        assertFalse(App.me().getSharedPreferences().getBoolean("isLogin", true));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workCarChangesCloseTheirScreensAndAStoppedScreenHearsNothing() {
        ActivityController<WaitingActivity> waiting = Robolectric.buildActivity(WaitingActivity.class).setup();
        WorkCarLineBookingWorkActivity booking = Robolectric.buildActivity(WorkCarLineBookingWorkActivity.class).setup().get();
        // Losing the work car finishes only the waiting screen, and getting one finishes the
        // booking screen.
        send(new Intent(BaseActivity.LOSE_WORKCAR));
        assertTrue(waiting.get().isFinishing());
        assertFalse(booking.isFinishing());
        send(new Intent(BaseActivity.GET_WORKCAR));
        assertTrue(booking.isFinishing());
        send(new Intent(BaseActivity.LOC_FAILED));
        assertEquals(app.getString(R.string.lc_failed), ShadowToast.getTextOfLatestToast());

        // The reset clears the earlier toasts. The two earlier screens were never stopped and
        // toast again, while the stopped login screen adds none, giving two.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().get();
        send(new Intent(BaseActivity.LOC_FAILED).setPackage(login.getPackageName()));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void loadingHudShowsUntilHiddenOrStopped() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().showLoading(false);
        assertTrue(login.get().progressHUD.isShowing());
        login.get().hideLoading();
        assertFalse(login.get().progressHUD.isShowing());
        login.get().showLoading(true);
        // Stopping the screen hides a HUD that is still showing.
        login.pause().stop();
        assertFalse(login.get().progressHUD.isShowing());
    }

    @Test
    public void gpsCheckWarnsAndItsDialogOpensTheLocationSettings() {
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // With the default providers the check passes. Turning off wifi and the GPS provider makes
        // it fail, with a wifi toast and a dialog.
        assertTrue(home.checkGps());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(home.checkGps());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.closed_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.please_open_gps), Fixtures.dialogMessage());
        Fixtures.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Once unresolvable intents fail, the settings screen cannot start, and the screen toasts
        // the GPS message instead.
        shadowOf(app).checkActivities(true);
        Fixtures.click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.please_open_gps), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(app).checkActivities(false);
        // With the manufacturer set to ZTE and intents resolving again, the button shows one toast
        // and starts no screen.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "ZTE");
        Fixtures.click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void statusBarIsTranslucentAndBackCloses() {
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // Sets the translucent-status window flag and makes the content's first child fit the
        // system windows. backAction(null) then finishes the screen.
        home.setStateBar();
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows());
        home.backAction(null);
        assertTrue(home.isFinishing());
    }
}
