/*
 * Runs a foreground service that drives the Baidu location client and watches connectivity
 * changes. An ACTION_START_LOCATION start posts the ongoing notification through startForeground,
 * then lazily builds and starts the LocationClient, which calls onReceiveLocation on every fix.
 * Fixes that pass the validity and accuracy checks are stored on the DriverApp singleton,
 * broadcast in-package as ACTION_ON_GET_LOCATION, saved as LocationInfo rows and followed by
 * mApp.uploadPosition(). A receiver registered in onCreate and removed in onDestroy swaps the
 * notification icon when the network drops or returns, and on return it reports a driver with
 * non-zero status as online from a worker thread.
 */
package com.taltanix.daijia.driver.zz29daijia.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.zz29daijia.app.data.LocationInfo;
import com.taltanix.daijia.driver.zz29daijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.zz29daijia.app.utils.EMCoordinateConvert;
import com.taltanix.daijia.driver.zz29daijia.utils.ToastUtil;
import com.taltanix.daijia.driver.zz29daijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.zz29daijia.utils.Utils;
import com.taltanix.daijia.driver.zz29daijia.service.UploadService;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;
import com.taltanix.daijia.driver.zz29daijia.app.view.SplashActivity;
import com.igexin.sdk.PushManager;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Registers itself as the BDLocationListener in startLocation, so onReceiveLocation runs for each
 * fix until mLocClient is stopped.
 */
public class LocationService extends Service implements BDLocationListener {

	private static final Logger LOGGER = Logger
			.getLogger(LocationService.class);

	/**
	 * The two control actions below are the only ones onStartCommand reacts to; any other action
	 * is ignored.
	 */
	public static final String ACTION_START_LOCATION = "com.taltanix.daijia.driver.zz29daijia.app.location.ACTION_START_LOCATION";
	public static final String ACTION_STOP_LOCATION = "com.taltanix.daijia.driver.zz29daijia.app.location.ACTION_STOP_LOCATION";
	/**
	 * Sent by broadLocationReceived with the location and address extras, limited to this package.
	 */
	public static final String ACTION_ON_GET_LOCATION = "com.taltanix.daijia.driver.zz29daijia.app.location.ON_GET_LOCATION";
	public static final String ACTION_UPLOAD_LOCATION = "com.taltanix.daijia.driver.zz29daijia.app.location.ACTION_UPLOAD_LOCATION";
	
	/**
	 * Every showNotify call passes this same id to startForeground, so an icon change replaces the
	 * ongoing notification rather than adding a second one.
	 */
	public static final int Notification_ID = 10066321;
	/**
	 * Stays null until the first ACTION_START_LOCATION, which is why the stop paths and onDestroy
	 * check it before calling stop().
	 */
	private LocationClient mLocClient;
	 private LocationClientOption option;
    /**
     * Static, yet it is assigned in the constructor, so each new service instance sets it again.
     */
    private static DriverApp mApp;
	/**
	 * Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
	 */
	private long[] vir = {0,100,200,300};
    private DriverInfo driver;

	public LocationService() {
		mApp = DriverApp.getInstance();
	}
	/**
	 * Set only inside newShowNotify, so it is still null until the first offline alert has been
	 * posted.
	 */
	private NotificationManager mNotificationManager;

	/**
	 * Reacts only to CONNECTIVITY_ACTION, and does nothing at all while mApp has no DriverInfo.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					driver = mApp.getDriverInfo();
					if (null != driver) {
						if (connectivityManager != null) { 
							NetworkInfo mobNetInfo = connectivityManager
									.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							NetworkInfo wifiNetInfo = connectivityManager
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							// Offline here means neither wifi nor mobile reports connected; a
							// missing NetworkInfo counts as not connected.
							if ((wifiNetInfo == null || !wifiNetInfo.isConnected())
									&& (mobNetInfo == null || !mobNetInfo.isConnected())) {
								// 无可用网络
								if (Utils.isRunningInBackground(context)) {
									// In the background the driver gets a vibrating alert, while
									// in the foreground open activities are told through
									// RECONNECTED_NET with no extra instead.
									newShowNotify(
											context,
											"当前无网络，您已处于离线状态",
											getResources().getString(
													R.string.app_name)
													+ "温馨提示",
											"当前无网络，您已处于离线状态",
											R.drawable.dark_launcher, vir);
								} else {
									Intent intentReconnected = new Intent();
									intentReconnected.setPackage(getPackageName());
									intentReconnected
									.setAction(BaseActivity.RECONNECTED_NET);
									context.sendBroadcast(intentReconnected);
								}
								// The dark icon marks the ongoing notification as offline.
								showNotify(LocationService.this,
										R.drawable.dark_launcher);
							} else {
								// 有可用网络
								if (driver.status != 0) {
									// Only a driver whose status is non-zero is re-registered with
									// push and reported online.
									if(!PushManager.getInstance().isPushTurnedOn(context)){
										PushManager.getInstance().turnOnPush(context);
									}
									// The request runs on its own thread because execute blocks
									// until the response arrives.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											// The token is computed from appKey, timestamp and id
											// before the token entry itself is added, and the
											// insertion order is kept.
											LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
											params.put("appKey","YOUR_APP_KEY");
											params.put("timestamp", TokenUtils.now());
											params.put("id", String.valueOf(DriverApp.getInstance().getDriverId()));
											String token = TokenUtils.getToken(params);
											params.put("token", token);
											Request req = new Request(App.me().getApiV1("onlined"));
											req.setMethod(HttpMethod.Post);
											req.setParamMap(params);
											LiteHttpClient apacheHttpClient = LiteHttpClient.newApacheHttpClient(context);
											Response response = apacheHttpClient.execute(req);
											
											if (response.isSuccess()) {
												try {
													// Code 0 stores the returned driver, -14 shows a
													// message and exits the app, and other codes are
													// ignored; any parse failure is swallowed.
													CommonResult result = GsonProvider.getInstance().fromJson(response.getString(), CommonResult.class);
													if (result!=null) {
														if (result.code == 0) {
															DriverInfo driverInfo = GsonProvider.getInstance().fromJson(result.data, DriverInfo.class);
															driverInfo.saveOrUpdate();
														}else if(result.code == -14){
															ToastUtil.showMessage(mApp, "司机不存在，请重新登录");
															mApp.exit();
														}
													}
												} catch (Exception e) {}
											}
										}
									}).start();
								}
								// The flag extra of 1 marks this broadcast as a reconnect, unlike
								// the offline broadcasts, which carry no extra.
								Intent intentReconnected = new Intent();
								intentReconnected.setPackage(getPackageName());
								intentReconnected.setAction(BaseActivity.RECONNECTED_NET);
								context.sendBroadcast(intentReconnected.putExtra("flag", 1));
								// An explicit intent to UploadService asks it to upload the driver
								// status after reconnecting.
								Intent intentUpload = new Intent();
								intentUpload.setAction(UploadService.ACTION_UPLOAD_DRIVER_STATUS);
								intentUpload.setClass(LocationService.this, UploadService.class);
								intentUpload.setPackage(getPackageName());
								startService(intentUpload);
								showNotify(LocationService.this,
										R.drawable.lg_launcher);
								// Id 0 is the offline alert posted by newShowNotify, so it is
								// cleared once the network is back.
								if (notifications!=null && mNotificationManager!=null) {
									mNotificationManager.cancel(0);
								}
							}
					}else {
						// 无可用网络
						if (Utils.isRunningInBackground(context)) {
							// When the ConnectivityManager is unavailable, the code takes the same
							// offline path as when no network is connected.
							newShowNotify(
									context,
									"当前无网络，您已处于离线状态",
									getResources().getString(R.string.app_name)
											+ "温馨提示",
									"当前无网络，您已处于离线状态",
									R.drawable.dark_launcher, vir);
						} else {
							// 不在后台
							Intent intentReconnected = new Intent();
							intentReconnected.setPackage(getPackageName());
							intentReconnected
									.setAction(BaseActivity.RECONNECTED_NET);
							context.sendBroadcast(intentReconnected);
						}
						showNotify(LocationService.this,
								R.drawable.dark_launcher);
					}
				}
			}
		}
	};

	 /**
	  * Created in onCreate, and each offline alert from newShowNotify is appended to it.
	  */
	 List<Notification> notifications = null;
	@Override
	public void onCreate() {
		super.onCreate();
		// The connectivity receiver lives from onCreate to onDestroy, independent of whether
		// location is running.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		notifications = new ArrayList<Notification>();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("onCreate");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or null action starts nothing; with START_NOT_STICKY the system does not
		// recreate the service after it is killed.
		if (intent == null || intent.getAction() == null) {
			return START_NOT_STICKY;
		}
		final String action = intent.getAction();
		if (ACTION_STOP_LOCATION.equals(action)) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ACTION_STOP_LOCATION");
			}
			if (mLocClient != null) {
				mLocClient.stop();
			}
			// Only the exit extra stops the whole service; without it, just the location client
			// stops and the receiver keeps running.
			if (intent.getBooleanExtra("exit", false)) {
				try {
					stopSelf();
				} catch (Exception e) {
				}
			}
		} else if (ACTION_START_LOCATION.equals(action)) {
			// The foreground notification is posted before location starts, choosing the bright or
			// dark icon from the current connectivity.
			if (Utils.isConnected(mApp)) {
				showNotify(LocationService.this,
						R.drawable.lg_launcher);
			}else {
				showNotify(LocationService.this,
						R.drawable.dark_launcher);
			}
			startLocation();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("ACTION_START_LOCATION");
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Safe to call repeatedly: the option and client are built once, and start() is skipped while
	 * the client is already started.
	 */
	private void startLocation() {
		if (option == null) {
			option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// 设置坐标系
			option.setCoorType("bd09ll");
			// Requests a fix roughly every 5000 ms, so onReceiveLocation fires about every five
			// seconds.
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			option.SetIgnoreCacheException(true);
			option.setProdName("em_driver");
			option.setOpenGps(true);
		}
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.setLocOption(option);
			mLocClient.registerLocationListener(this);
		}
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	/**
	 * Promotes the service to the foreground with an ongoing notification that reopens
	 * SplashActivity as a launcher start.
	 */
	private void showNotify(Context context, int icon) {
		Intent intent = new Intent();
		intent.setClass(this, SplashActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(icon);
		builder.setContentTitle(getResources().getString(R.string.app_name));
		builder.setContentText(getResources().getString(R.string.app_name)
				+ "正在后台运行");
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		builder.setTicker(getResources().getString(R.string.app_name)
				+ "正在后台运行");
		Notification notification = builder.build();
		// The flags are assigned rather than OR-ed, so they replace whatever the builder set.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		startForeground(Notification_ID, notification);
	}

	@Override
	public void onReceiveLocation(BDLocation bd_loc) {
		if (bd_loc != null) {
			Location location = EMCoordinateConvert.formatToLocation(bd_loc);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("onReceiveLocation:" + location.getLatitude() + ","
						+ location.getLongitude() + "," + location.getAccuracy()
						+ "," + bd_loc.getTime());
			}
			// A rejected fix is only logged: it is not stored, broadcast, saved or uploaded.
			if (Utils.isValidLocation(location) && isAccuracyValid(location)) {
				mApp.setLastKnownLocation(location);
				mApp.setmLastBDLocation(bd_loc);
				// The street number is appended with no separator, only when a street is present,
				// e.g. "X Road" and "12" give "X Road12"; a number with no street keeps the
				// default name.
				String myAddress = "无名路";
				String street = bd_loc.getStreet();
				String streetNum = bd_loc.getStreetNumber();
				if (!TextUtils.isEmpty(street)) {
					myAddress = String.format("%s", street);
					if (!TextUtils.isEmpty(streetNum)) {
						myAddress = String.format("%s%s", myAddress, streetNum);
					}
				}
				mApp.setMyAddress(myAddress);
				broadLocationReceived(location, ACTION_ON_GET_LOCATION,
						myAddress);
				// The fix is saved to the local store before the app upload is triggered.
				saveLocation(location, 0);
				mApp.uploadPosition();
			}
		}
	}

	/**
	 * GPS fixes always pass; any other provider needs an accuracy under 2000 m, so a network fix
	 * at 1500 passes and one at 2500 is rejected.
	 */
	private boolean isAccuracyValid(Location location) {
		return location != null
				&& ("gps".equals(location
						.getProvider())
				||(location.getAccuracy() < 2000));
	}

	private void broadLocationReceived(Location oLoc, String locationAction,
			String mineAddress) {
		Intent intent = new Intent();
		intent.setAction(locationAction);
		intent.setPackage(getPackageName());
		// Receivers read these two extra keys to get the Location and the address.
		intent.putExtra("params_location", oLoc);
		intent.putExtra("action_location_address", mineAddress);
		sendBroadcast(intent);
	}

	/**
	 * 保存位置
	 */
	private void saveLocation(Location location, long uploadFlag) {
		if (location != null) {
			// The last upload location is updated even with no driver id, while a LocationInfo row
			// is saved only when the driver id is non-zero.
			mApp.setLastUploadLoacation(location);
			if (0 != mApp.getDriverId()) {
				LocationInfo info = new LocationInfo();
				info.accuracy = location.getAccuracy();
				info.bearing = location.getBearing();
				info.driverID = mApp.getDriverId();
				info.latitude = location.getLatitude();
				info.longitude = location.getLongitude();
				info.locationTime = location.getTime();
				info.provider = location.getProvider();
				info.speed = location.getSpeed();
				info.save();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver first, then stops the client if one was ever created.
		unregisterReceiver(mReceiver);
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (LOGGER.isDebugEnabled()) {
		 LOGGER.debug("onDestroy");
		}
		super.onDestroy();
	}

	/**
	 * Posts a dismissable, vibrating alert with id 0 that opens WorkActivity with CLEAR_TOP; the
	 * tips argument becomes the ticker text.
	 */
	private void newShowNotify(Context context, String tips, String title,
							   String content, int res_id, long[] vir) {
		mNotificationManager = (NotificationManager) DriverApp.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, WorkActivity.class);
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				DriverApp.getInstance(), 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				DriverApp.getInstance());
		builder.setSmallIcon(res_id);// 设置图标
		builder.setTicker(tips);// 设置状态栏提示
		builder.setWhen(System.currentTimeMillis());// 设置来通知时的时间
		builder.setContentTitle(title);// 设置通知栏标题
		builder.setContentText(content);// 设置通知栏显示内容
		builder.setVibrate(vir);
		builder.setContentIntent(contentIntent);// 设置该通知发生时执行的Intent
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting again under id 0 replaces any earlier alert with that id.
		mNotificationManager.notify(0, notification);
		notifications.add(notification);
	}

}
