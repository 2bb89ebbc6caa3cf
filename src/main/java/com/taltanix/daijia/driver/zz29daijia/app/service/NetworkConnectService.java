/*
 * Keeps a one-second Handler ticker that counts a static counter down from 180, so about every
 * three minutes it checks the push connection of a driver whose status is 0 or 1. On that tick a
 * worker thread reads connectivity. When wifi or mobile is connected but the push SDK reports push
 * as off, it posts an alert if the app is in the background, or broadcasts RECONNECTED_GETUI
 * otherwise. ACTION_STOP_CONNECT stops the service, and onDestroy drops pending ticks.
 */
package com.taltanix.daijia.driver.zz29daijia.app.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.zz29daijia.utils.Utils;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;
import com.igexin.sdk.PushManager;

@SuppressLint("HandlerLeak")
public class NetworkConnectService extends Service {

	public static final String ACTION_STOP_CONNECT = "com.taltanix.daijia.driver.zz29daijia.app.service.ACTION_STOP_CONNECT";
	private long[] vir = {0,100,200,300};
	protected DriverApp mApp;
	/**
	 * Static, so a recreated service resumes the remaining count instead of restarting at 180; 180
	 * ticks of 1000 ms make one cycle of about three minutes.
	 */
	private static int current = 180;
    private DriverInfo driver;
	private Handler delayedHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mApp = DriverApp.getInstance();
		geTui();
	}

	private void geTui(){
		// Created on onCreate's thread, so every tick runs on that thread's looper until onDestroy.
		delayedHandler = new Handler();
		delayedHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The runnable reposts itself only while the count is positive; since the count is
				// reset to 180 after each check, it keeps cycling.
				if (current>0) {
					current--;
					if (current == 0) {
						try {
							driver = mApp.getDriverInfo();
		                    if (null!=driver) {
		                    	// Drivers with any status other than 0 or 1 are never checked.
		                    	if ((driver.status == 0) || (driver.status == 1)) {
									// Connectivity and push state are read off the Handler's
									// thread.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											ConnectivityManager connectivityManager = (ConnectivityManager)NetworkConnectService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
											if (connectivityManager!=null) {
												NetworkInfo mobNetInfo = connectivityManager
														.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
												NetworkInfo wifiNetInfo = connectivityManager
														.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
												// The alert path is reached only when the network is
												// up, so push being off is not caused by being
												// offline.
												if ((wifiNetInfo != null && wifiNetInfo.isConnected())
														|| (mobNetInfo != null && mobNetInfo.isConnected())) {
													if (!PushManager.getInstance().isPushTurnedOn(mApp)) {
														if (Utils.isRunningInBackground(mApp)) {
																newShowNotify(mApp, "推送设置", getResources().getString(R.string.app_name) + "温馨提示     ", "您的推送不能连接，请强制退出APP重新登录", R.drawable.dark_launcher,
																		vir);
														}else {
															Intent getuiIntent = new Intent(BaseActivity.RECONNECTED_GETUI);
															mApp.sendBroadcast(getuiIntent);
														}
													}
												}
											}
										}
									}).start();
								}
							}
							
						} catch (Exception e) {}
						// The reset also runs after any swallowed exception, so a failing check
						// does not stop the cycle.
						current = 180;
					}
					delayedHandler.postDelayed(this, 1000);
				}
				
			}
		}, 1000);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or null action does nothing.
		if (intent == null || intent.getAction() == null) {
			return START_NOT_STICKY;
		}
		final String action = intent.getAction();
		if (ACTION_STOP_CONNECT.equals(action)) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removes every pending tick so the self-reposting runnable stops with the service.
		delayedHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private NotificationManager mNotificationManager;
	/**
	 * Uses notification id 0, the same id as the offline alert in LocationService, so within the
	 * app either alert replaces the other.
	 */
	private void newShowNotify(Context context, String tips, String title,
                               String content, int res_id, long[] vir) {
		mNotificationManager = (NotificationManager) DriverApp.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, WorkActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
		mNotificationManager.notify(0, notification);
	}
}
