/*
 * Drives the push receiver end to end. Each test sends the broadcast the push SDK would send, then
 * inspects what the app did: started screens and services, notifications, spoken text, vibration,
 * database rows and requests kept by the local dispatch server. A fresh server is started before
 * every test and stopped after it. Most tests first log in driver 7, because the last test shows
 * pushes are ignored while logged out. Whether the app is in the foreground decides between
 * opening a screen and posting a notification, so several tests repeat a step after
 * Fixtures.background.
 */
package com.taltanix.daijia.driver.zz29daijia.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.Fixtures;
import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.zz29daijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.zz29daijia.app.service.LocationService;
import com.taltanix.daijia.driver.zz29daijia.app.view.GrabOrderActivity;
import com.taltanix.daijia.driver.zz29daijia.app.view.NewOrderActivity;
import com.taltanix.daijia.driver.zz29daijia.app.view.NewWorkTips;
import com.taltanix.daijia.driver.zz29daijia.service.PlayMusicService;
import com.taltanix.daijia.driver.zz29daijia.service.UploadService;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;

import dispatch.DispatchServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * RUSH carries a distance, which the grab screen shows as its own line. ORDER has none and
     * uses id 501, the key the order tests look up in OrderInfo.
     */
    private static final String RUSH = "{\"id\":9,\"orderNumber\":\"D9\",\"serverTime\":\"22:30\",\"address\":\"人民路12号\",\"distance\":\"1.5\"}";
    private static final String ORDER = "{\"id\":501,\"orderNumber\":\"D20261216001\",\"serverTime\":\"2026-12-16 22:10\",\"address\":\"人民路12号\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private DispatchServer server;

    @Before
    public void start() throws Exception {
        server = Fixtures.server();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The push SDK's broadcast of a message. */
    private void push(String type, String data) {
        // data is inserted unquoted, so callers pass JSON text: an object, a number such as "501",
        // or the literal null. The fixed description field is what DRIVER_ARRIVE is expected to
        // speak. Idling the main looper lets the receiver's posted work finish before the
        // assertions run.
        String json = "{\"type\":\"" + type + "\",\"data\":" + data + ",\"description\":\"司机已到达\"}";
        app.sendBroadcast(new Intent("com.igexin.sdk.action.daijia").putExtra("action", 10001)
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds the given screen from the recorded intent and joins its tips title and content with
     * "|", the form the assertions compare against.
     */
    private String shown(Intent screen, Class<? extends BaseActivity> type) {
        BaseActivity activity = Robolectric.buildActivity(type, screen).setup().get();
        return ((TextView) activity.findViewById(R.id.tips_title)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.tips_content)).getText();
    }

    /**
     * Order and notice pushes are expected under notification id 1, while the network notices
     * checked in the service tests use id 0.
     */
    private String notified() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString();
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /**
     * push itself goes through app.sendBroadcast, so the test's own push is also in this list. The
     * assertions rely on the receiver broadcasting after it, which makes the receiver's broadcast
     * the last one.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void rushOrderVibratesRingsAndOpensTheGrabScreenReplacingAnOpenOne() {
        Fixtures.login(7, 1);
        push("NEW_RUSH_ORDER_TWO", RUSH);
        // A rush order is expected to vibrate and to start PlayMusicService with beep_2 and from
        // "order". It should then open GrabOrderActivity showing the order number, then the time,
        // address and distance in kilometres, and broadcast ACTION_REFRESH_HOME.
        assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(PlayMusicService.ACTION_START_PLAY, sound.getAction());
        assertEquals(R.raw.beep_2, sound.getIntExtra("music", 0));
        assertEquals("order", sound.getStringExtra("from"));
        GrabOrderActivity open = Robolectric.buildActivity(GrabOrderActivity.class, nextScreen()).setup().get();
        assertEquals("抢单 D9|22:30\n人民路12号\n距您1.5公里", ((TextView) open.findViewById(R.id.tips_title)).getText()
                + "|" + ((TextView) open.findViewById(R.id.tips_content)).getText());
        assertEquals(PushReceiver.ACTION_REFRESH_HOME, lastBroadcast().getAction());

        // An identical push while a grab screen is open must finish that screen and stop the sound
        // before starting it again. It must then open a new grab screen; the stop-then-start order
        // is checked exactly.
        push("NEW_RUSH_ORDER_TWO", RUSH);
        assertTrue(open.isFinishing());
        assertEquals(PlayMusicService.ACTION_STOP_PLAY, shadowOf(app).getNextStartedService().getAction());
        assertEquals(PlayMusicService.ACTION_START_PLAY, shadowOf(app).getNextStartedService().getAction());
        assertEquals(GrabOrderActivity.class.getName(), nextScreen().getComponent().getClassName());

        // In the background the same push also posts a notification and holds a wake lock, and
        // still starts the grab screen.
        Fixtures.background();
        push("NEW_RUSH_ORDER_TWO", RUSH);
        assertEquals("又有工单可以抢了，赶快去抢！", notified());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(GrabOrderActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void newOrderIsFetchedStoredAnnouncedAndShownOnce() throws Exception {
        Fixtures.login(7, 1);
        push("NEW_ORDER_TWO", ORDER);
        // Storing happens asynchronously, so the test polls with Fixtures.until before reading the
        // order back and expecting the beep_1 sound.
        Fixtures.until(() -> OrderInfo.exists(501L));
        assertEquals("D20261216001", OrderInfo.findByID(501L).orderNumber);
        assertEquals(R.raw.beep_1, shadowOf(app).getNextStartedService().getIntExtra("music", 0));
        assertEquals("新订单 D20261216001|2026-12-16 22:10\n人民路12号", shown(nextScreen(), NewOrderActivity.class));
        // A repeat push for an order already stored must open nothing; nextScreen returns null
        // when no activity start was recorded.
        push("NEW_ORDER_TWO", ORDER);
        assertNull(nextScreen());
    }

    @Test
    public void revokedCancelledAndCompletedOrdersAreDeletedSpokenAndReported() {
        Fixtures.login(7, 1);
        // saveJson seeds order 501 directly, so the push has a row to delete. The type extra of
        // the last broadcast tells which event removed it: 1 for revoke, 0 for cancel, 2 for admin
        // completion.
        OrderInfo.saveJson(JsonParser.parseString(ORDER));
        push("REVOKE_ORDER", "501");
        assertFalse(OrderInfo.exists(501L));
        assertEquals("您有工单被回收", spoken().get(spoken().size() - 1));
        assertEquals("收回通知！|您有工单被收回\n特此通知！", shown(nextScreen(), NewWorkTips.class));
        assertEquals(1, lastBroadcast().getIntExtra("type", -1));

        Fixtures.background();
        OrderInfo.saveJson(JsonParser.parseString(ORDER));
        push("CANCEL_ORDER", "501");
        assertFalse(OrderInfo.exists(501L));
        assertEquals("您有工单被销除！", notified());
        assertEquals(0, lastBroadcast().getIntExtra("type", -1));

        // ADMIN_COMPLETE is sent without reseeding after the cancel deleted 501. Its notification
        // and broadcast are therefore expected even when the order is already gone.
        push("ADMIN_COMPLETE", "501");
        assertEquals("您有工单被手动完工!", notified());
        assertEquals(2, lastBroadcast().getIntExtra("type", -1));
    }

    @Test
    public void noticeReachesTheHomeScreenOrTheNotifications() {
        Fixtures.login(7, 1);
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // With the home screen alive, NEW_NOTICE is expected to make its notice marker visible; in
        // the background a notification is posted instead.
        push("NEW_NOTICE", "3");
        assertEquals(View.VISIBLE, home.findViewById(R.id.notice_state).getVisibility());
        Fixtures.background();
        push("NEW_NOTICE", "4");
        assertEquals("您有新通知！", notified());
    }

    @Test
    public void workCarRightsChangeAndEventsAreSpoken() {
        Fixtures.login(7, 1);
        // The work-car flag is read back from the stored DriverInfo after each push. All four
        // events are expected to be spoken in order, and the last text equals the description
        // field that push always adds.
        push("BECOME_WORKCAR", "null");
        assertTrue(DriverInfo.find().workCar);
        push("WORKCAR_CANCEL", "null");
        assertFalse(DriverInfo.find().workCar);
        push("GO_PICKUP", "null");
        push("DRIVER_ARRIVE", "null");
        assertEquals("[获得工作车权限, 失去工作车权限, 工作车已接受了您的请求, 司机已到达]", spoken().toString());
    }

    @Test
    public void driverOfflineClosesTheAppAndStopsLocating() {
        Fixtures.login(7, 1);
        WorkActivity home = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // The started services are cleared after the home screen asked for its own. The next
        // started service is then the one caused by the offline push: a location stop with exit
        // set to true.
        shadowOf(app).clearStartedServices();
        push("DRIVER_OFFLINE", "null");
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, lastBroadcast().getAction());
        assertTrue(home.isFinishing());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.ACTION_STOP_LOCATION, stop.getAction());
        assertTrue(stop.getBooleanExtra("exit", false));
    }

    @Test
    public void settingsAreStoredDeviceIsReportedAndPositionUploaded() throws Exception {
        Fixtures.login(7, 1);
        push("APPSETTING_CHANGE", "{\"grabRadius\":3,\"voice\":\"on\"}");
        // Each key of the settings object is expected as a name/value row in the setting table,
        // with the number 3 stored as the text "3".
        try (Cursor c = App.me().getDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{"grabRadius"})) {
            assertTrue(c.moveToFirst());
            assertEquals("3", c.getString(0));
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type names are rewritten through ReflectionHelpers on the private mTypeName field
        // before DEVICE_INFO is pushed.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // as a device names them
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        push("DEVICE_INFO", "null");
        // The device report reaches getDeviceInfo asynchronously, so the test polls until it
        // arrives and then expects the logged-in driver's id 7.
        Fixtures.until(() -> server.kept("getDeviceInfo").size() == 1);
        assertEquals("7", server.kept("getDeviceInfo").get(0).get("driverId"));
        push("UPDATE_LOCATION", "null");
        assertEquals(UploadService.ACTION_UPLOAD_DRIVER_STATUS, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void clientIdIsBoundRetriedUntilBoundAndNothingIsHandledLoggedOut() throws Exception {
        // Logged out, a rush push must open nothing.
        push("NEW_RUSH_ORDER_TWO", RUSH);
        assertNull(nextScreen());
        Fixtures.login(7, 1);
        // Port 1 on localhost makes the first bind attempt fail. The sleep and idle give that
        // attempt time to run, and nothing reaches the server's bindDevice record. Once the server
        // setting is restored, a retry is expected to bind cid-1 as userID and set the bindDevice
        // preference.
        App.me().getSharedPreferences().edit().putString("server", "http://127.0.0.1:1/").apply();
        app.sendBroadcast(new Intent("com.igexin.sdk.action.daijia").putExtra("action", 10002).putExtra("clientid", "cid-1"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.kept("bindDevice").isEmpty());
        App.me().getSharedPreferences().edit().putString("server", server.url()).apply();
        Fixtures.until(() -> App.me().getSharedPreferences().getBoolean("bindDevice", false));
        assertEquals("cid-1", server.kept("bindDevice").get(0).get("userID"));
    }
}
