package com.taltanix.daijia.driver.zz29daijia;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.baidu.location.BDLocation;
import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.zz29daijia.app.service.LocationService;
import com.taltanix.daijia.driver.zz29daijia.app.service.NetworkConnectService;
import com.taltanix.daijia.driver.zz29daijia.service.UploadService;

/**
 * The Application: the logged-in driver, the last position, the shared sound player and the
 * voice.
 */
public class DriverApp extends App {

    /** The player PlayMusicService plays through and releases. */
    public static MediaPlayer player;
    /** False while a new order was announced with the app in the background. */
    public static boolean screenOpen = true;

    private TextToSpeech tts;
    private BDLocation mLastBDLocation;
    private Location lastKnownLocation;
    private Location lastUploadLocation;
    private String myAddress;

    public static DriverApp getInstance() {
        return (DriverApp) me();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, null);
    }

    /**
     * The stored driver while logged in (the isLogin preference), else null.
     */
    public DriverInfo getDriverInfo() {
        return getSharedPreferences().getBoolean("isLogin", false) ? DriverInfo.find() : null;
    }

    /**
     * The logged-in driver's id, 0 when no driver is logged in.
     */
    public long getDriverId() {
        DriverInfo driver = getDriverInfo();
        return driver == null ? 0 : driver.id;
    }

    /**
     * Status 0 (off duty) and 1 (free) leave the driver free for new orders; any other status is
     * busy on an order.
     */
    public boolean isOrderExcuting() {
        DriverInfo driver = getDriverInfo();
        return driver != null && driver.status != 0 && driver.status != 1;
    }

    public void syntheticVoice(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    public void uploadPosition() {
        startService(new Intent(this, UploadService.class).setAction(UploadService.ACTION_UPLOAD_DRIVER_STATUS));
    }

    /**
     * Asks the app's home-screen widgets to show the driver's new state.
     */
    public void sendAppWidgetBroadcast() {
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(getPackageName()));
    }

    /**
     * Closes every screen and stops locating and the push-connection check.
     */
    public void exit() {
        AppManager.getAppManager().finishAllActivity();
        startService(new Intent(this, LocationService.class)
                .setAction(LocationService.ACTION_STOP_LOCATION).putExtra("exit", true));
        startService(new Intent(this, NetworkConnectService.class)
                .setAction(NetworkConnectService.ACTION_STOP_CONNECT));
    }

    public BDLocation getmLastBDLocation() {
        return mLastBDLocation;
    }

    public void setmLastBDLocation(BDLocation location) {
        mLastBDLocation = location;
    }

    public void setLastKnownLocation(Location location) {
        lastKnownLocation = location;
    }

    public void setLastUploadLoacation(Location location) {
        lastUploadLocation = location;
    }

    public String getMyAddress() {
        return myAddress;
    }

    public void setMyAddress(String address) {
        myAddress = address;
    }
}
