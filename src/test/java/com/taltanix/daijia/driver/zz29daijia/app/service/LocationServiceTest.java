/*
 * Exercises LocationService through the home screen. openHome builds WorkActivity, checks it
 * started the location service and then the connection service, and builds the service from that
 * same intent. Fixes are fed by calling receive on the running LocationClient. Results are read
 * from the location table, broadcasts, the foreground notification and requests kept by the
 * dispatch server. Every test must call openHome, because stop sends its stop intent through
 * service.
 */
package com.taltanix.daijia.driver.zz29daijia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.igexin.sdk.PushManager;
import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.Fixtures;
import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.zz29daijia.service.UploadService;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;

import dispatch.DispatchServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<LocationService> service;

    @Before
    public void start() throws Exception {
        server = Fixtures.server();
    }

    @After
    public void stop() {
        service.get().onStartCommand(new Intent(LocationService.ACTION_STOP_LOCATION), 0, 0);
        server.stop();
    }

    /** Opens the home screen and starts the location service it asks for. */
    private WorkActivity openHome() {
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // getNextStartedService hands out recorded starts in order, so these two checks also prove
        // the order in which WorkActivity starts the services.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.ACTION_START_LOCATION, start.getAction());
        assertEquals(NetworkConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 0);
        return home;
    }

    /**
     * Every fix has the same coordinates and street; only its type and accuracy radius vary, and
     * those two decide whether it is accepted.
     */
    private static BDLocation fix(int type, float radius) {
        BDLocation fix = new BDLocation();
        fix.setLocType(type);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setRadius(radius);
        fix.setSpeed(30);
        fix.setDirection(90);
        fix.setStreet("人民路");
        fix.setStreetNumber("12号");
        return fix;
    }

    private static int storedFixes() {
        try (Cursor c = App.me().getDatabase().rawQuery("SELECT driverID FROM location WHERE driverID = ?", new String[]{"7"})) {
            return c.getCount();
        }
    }

    /** Runs the UploadService the app asked for, as Android would. */
    private void runUpload() {
        // Robolectric records the start request but does not run the IntentService, so it is built
        // here and its intent is handled directly.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.ACTION_UPLOAD_DRIVER_STATUS, upload.getAction());
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
    }

    @Test
    public void acceptedFixIsKeptBroadcastStoredAndUploaded() throws Exception {
        Fixtures.login(7, 1);
        openHome();
        // A second start command while running must leave a single location client and keep the
        // lg_launcher icon on the foreground notification.
        service.startCommand(0, 0);
        assertEquals(R.drawable.lg_launcher, shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals(1, LocationClient.running().size());

        // A network fix with radius 30 is accepted. The address becomes street plus number, one
        // ACTION_ON_GET_LOCATION broadcast carries it, and one row is stored.
        LocationClient.running().get(0).receive(fix(BDLocation.TypeNetWorkLocation, 30));
        assertEquals("人民路12号", DriverApp.getInstance().getMyAddress());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(LocationService.ACTION_ON_GET_LOCATION, broadcast.getAction());
        assertEquals("人民路12号", broadcast.getStringExtra("action_location_address"));
        assertEquals(1, storedFixes());
        runUpload();
        // altitude is expected as "0.0" because fix never sets one.
        Fixtures.until(() -> server.kept("updateEmployLocation").size() == 1);
        Map<String, String> sent = server.kept("updateEmployLocation").get(0);
        assertEquals("employ-7", sent.get("employToken"));
        assertEquals("116.404", sent.get("lng"));
        assertEquals("39.915", sent.get("lat"));
        assertEquals("0.0", sent.get("altitude"));

        service.startCommand(0, 0);
        // A plain stop removes the location client but keeps the service running; the exit extra
        // makes it stop itself.
        service.get().onStartCommand(new Intent(LocationService.ACTION_STOP_LOCATION), 0, 0);
        assertTrue(LocationClient.running().isEmpty());
        service.get().onStartCommand(new Intent(LocationService.ACTION_STOP_LOCATION).putExtra("exit", true), 0, 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void onlyGpsFixesMayBeLessAccurateThan2000Metres() {
        Fixtures.login(7, 1);
        openHome();
        LocationClient client = LocationClient.running().get(0);
        // For a network fix, 1999 is kept and 2000 dropped, so the limit is strictly below 2000. A
        // GPS fix of 5000 is still kept, and its null street falls back to the default road name.
        // A blank BDLocation stores nothing.
        client.receive(fix(BDLocation.TypeNetWorkLocation, 1999));
        client.receive(fix(BDLocation.TypeNetWorkLocation, 2000));
        assertEquals(1, storedFixes());
        BDLocation gps = fix(BDLocation.TypeGpsLocation, 5000);
        gps.setStreet(null);
        client.receive(gps);
        assertEquals(2, storedFixes());
        assertEquals("无名路", DriverApp.getInstance().getMyAddress());
        client.receive(new BDLocation());
        assertEquals(2, storedFixes());
    }

    @Test
    public void networkLostWarnsAndNetworkBackHidesTheBarRefreshesTheDriverAndUploads() throws Exception {
        // Status 3 is stored so the test can see a returning network set it to 1.
        Fixtures.login(7, 3);
        WorkActivity home = openHome();
        shadowOf(app).clearStartedServices();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Losing the network in the foreground is expected to show the no_net dialog, show the
        // net_state bar, and switch the foreground icon to dark_launcher.
        Fixtures.network(false);
        assertEquals(app.getString(R.string.no_net), Fixtures.dialogMessage());
        assertEquals(View.VISIBLE, home.findViewById(R.id.net_state).getVisibility());
        assertEquals(R.drawable.dark_launcher, shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
        Fixtures.click(DialogInterface.BUTTON_POSITIVE);
        Fixtures.network(true);
        assertEquals(View.GONE, home.findViewById(R.id.net_state).getVisibility());
        Fixtures.until(() -> DriverInfo.find().status == 1);
        // A second loss shows a new dialog after the first was dismissed, so two dialogs have been
        // shown.
        Fixtures.network(false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.net_state).getVisibility());

        // In the background a loss posts notification 0 instead. Reconnecting turns push on, hides
        // the bar, restores lg_launcher, removes that notification, reports online a second time
        // and requests an upload.
        Fixtures.background();
        Fixtures.network(false);
        assertEquals("当前无网络，您已处于离线状态", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
        Fixtures.network(true);
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
        assertEquals(View.GONE, home.findViewById(R.id.net_state).getVisibility());
        assertEquals(R.drawable.lg_launcher, shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
        assertNull(shadowOf(notifications).getNotification(0));
        Fixtures.until(() -> server.kept("onlined").size() == 2);
        runUpload();
    }

    @Test
    public void networkBackForADriverTheServerDoesNotKnowExitsTheApp() throws Exception {
        // Driver 8 is unknown to the server, so a returning network is expected to show the toast
        // checked below and then finish the home screen.
        Fixtures.login(8, 3);
        WorkActivity home = openHome();
        Fixtures.network(true);
        Fixtures.until(() -> "司机不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Fixtures.until(home::isFinishing);
    }
}
