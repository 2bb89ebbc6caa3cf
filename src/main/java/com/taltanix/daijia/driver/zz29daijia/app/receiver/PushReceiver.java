/*
 * Receives push broadcasts for a logged-in driver and turns each message into local changes and
 * alerts. A payload broadcast is decoded from JSON into a PushMessage, and handlePushMessage picks
 * a branch by its type string. Branches update stored OrderInfo, DriverInfo or SettingInfo
 * records. They alert the driver by vibration, speech, a sound service or a notification, then
 * open a screen or send a broadcast so open screens refresh. A client-id broadcast instead binds
 * the device to the driver on the server, retrying until a flag in SharedPreferences is set. The
 * DriverApp singleton supplies the driver id and the order-executing flag, and receives the
 * screenOpen value written here.
 */
package com.taltanix.daijia.driver.zz29daijia.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.AppManager;
import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.zz29daijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.zz29daijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.zz29daijia.app.model.ApiResult;
import com.taltanix.daijia.driver.zz29daijia.app.model.PushMessage;
import com.taltanix.daijia.driver.zz29daijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.zz29daijia.service.UploadService;
import com.taltanix.daijia.driver.zz29daijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.zz29daijia.app.utils.TTSUtils;
import com.taltanix.daijia.driver.zz29daijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.zz29daijia.utils.Utils;
import com.taltanix.daijia.driver.zz29daijia.app.view.GrabOrderActivity;
import com.taltanix.daijia.driver.zz29daijia.service.PlayMusicService;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;
import com.taltanix.daijia.driver.zz29daijia.app.view.NewOrderActivity;
import com.taltanix.daijia.driver.zz29daijia.app.view.NewWorkTips;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.litesuits.android.log.Log;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.Json;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Besides dispatching push messages, the receiver sends two server requests (device binding and
 * order fetch) and a device report.
 */
public class PushReceiver extends BroadcastReceiver {
	/**
	 * Broadcast after orders, settings or the driver's work-car role change, so listening screens
	 * reload their home data.
	 */
	public static final String ACTION_REFRESH_HOME = "com.taltanix.daijia.driver.zz29daijia.app.view.ACTION_REFRESH_HOME";
	/**
	 * Source of the driver id, the order-executing flag and the stored DriverInfo used by the
	 * handlers below.
	 */
	private DriverApp mApp;

	public PushReceiver() {
		// Fetched once per receiver instance, so every handler reads the same application object.
		mApp = DriverApp.getInstance();
	}

	/**
	 * Dispatches on the integer "action" extra; getInt returns 0 when the extra is absent, which
	 * falls to the default branch and is ignored.
	 */
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform default charset before JSON parsing into
				// a PushMessage.
				String data = new String(payload);
				PushMessage pm = Json.get().toObject(data, PushMessage.class);

				// A driver id of 0 means no one is logged in; the message is then dropped, not
				// kept for later.
				long driverId = mApp.getDriverId();
				// 当登录之后才处理推送消息
				if (driverId != 0) {
					handlePushMessage(context, pm);
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			long driverId = mApp.getDriverId();
			// Binding needs both a logged-in driver and a client id; if either is missing this
			// broadcast does nothing.
			if (driverId != 0 && cid != null) {
				bindDevice(context, driverId, cid);
			}
			break;

		default:
			break;
		}
	}

	private void showNotify(Context context, String ticker, String title, String content, int icon, int soundId) {
		NotificationManager mNotificationManager = (NotificationManager) DriverApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, WorkActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 and an identical intent on every call, so Android hands back one matching
		// PendingIntent instead of a new one each time.
		PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance());

		builder.setSmallIcon(icon);
		builder.setTicker(ticker);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);
		builder.setSound(Uri.parse("android.resource://" + DriverApp.getInstance().getPackageName() + "/" + soundId));
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Fixed id 1: each new notification from this receiver replaces the one already shown,
		// including those from newShowNotify.
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Same notification as showNotify but with no custom sound; it also posts under id 1, so the
	 * two methods overwrite each other.
	 */
	private void newShowNotify(Context context, String ticker, String title, String content, int icon) {
		NotificationManager mNotificationManager = (NotificationManager) DriverApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, WorkActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance());

		builder.setSmallIcon(icon);
		builder.setTicker(ticker);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Matches pm.type against fixed strings in order; a type with no branch is ignored without any
	 * alert.
	 */
	private synchronized void handlePushMessage(Context context, PushMessage pm) {
		if ("NEW_RUSH_ORDER_TWO".equals(pm.type)) {
			// Any exception in this branch, such as a missing field making data.get return null,
			// is caught and printed, which also skips the refresh broadcast at the end of the try.
			try {
				JsonObject data = pm.data.getAsJsonObject();
				Long grabOrderID = data.get("id").getAsLong();
				String grabOrderNumber = data.get("orderNumber").getAsString();
				String grabServerTime = data.get("serverTime").getAsString();
				String grabAddress = data.get("address").getAsString();
				String distance = data.get("distance").getAsString();
				// While an order is executing the driver gets no vibration, sound or screen, but
				// the home refresh below is still sent.
				if (!mApp.isOrderExcuting()) {
					// 1.震动
					Utils.vibrate(context, false);
					// 2.判断当前程序是否处于后台运行状态.true为新界面展开
					if (Utils.isRunningInBackground(context)) {
						// Records that the grab screen was opened while the app was in the
						// background; the foreground path sets true.
						DriverApp.screenOpen = false;
						// 3.唤醒手机
						Utils.wakeUpAndUnlock(context); // 3.播放默认新订单提示音
						// Starts the sound service with beep_2; "from" and "music" tell the
						// service what to play.
						Intent intent2 = new Intent();
						intent2.setPackage(context.getPackageName());
						intent2.setAction(PlayMusicService.ACTION_START_PLAY);
						intent2.putExtra("from", "order");
						intent2.putExtra("music", R.raw.beep_2);
						context.startService(intent2);
						// 4.显示通知
						newShowNotify(context, "抢单", "温馨提示", "又有工单可以抢了，赶快去抢！",
								R.drawable.lg_launcher);
						// 5.跳转到抢单界面
						Intent localIntent2 = new Intent();
						// The order fields are handed to GrabOrderActivity as extras, so the
						// screen can show them without a server call.
						localIntent2.putExtra("grabOrderID", grabOrderID);
						localIntent2.putExtra("grabOrderNumber", grabOrderNumber);
						localIntent2.putExtra("grabServerTime", grabServerTime);
						localIntent2.putExtra("grabAddress", grabAddress);
						localIntent2.putExtra("distance", distance);
						localIntent2.setClass(DriverApp.getInstance(),
								GrabOrderActivity.class);
						// Needed because the activity is started from the application context, not
						// from an Activity.
						localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DriverApp.getInstance().startActivity(localIntent2);
					} else {
						// 3.新界面不展开并关闭音乐
						String currentActivity=Utils.getCurrentActivityName(context);
						// Foreground path: if the grab screen is already on top it is closed and
						// its sound stopped, so the new order replaces the old one instead of
						// stacking.
						Log.d("CurretActivity", "-----"+currentActivity);
						// Matched by full class name string, so moving or renaming
						// GrabOrderActivity stops this branch from firing.
						if(currentActivity.equals("com.taltanix.daijia.driver.zz29daijia.app.view.GrabOrderActivity")){
							// Relies on the static instance set by GrabOrderActivity while it is
							// on screen.
							GrabOrderActivity.instance.finish();
							Intent intent2 = new Intent();
							intent2.setPackage(context.getPackageName());
							intent2.setAction(PlayMusicService.ACTION_STOP_PLAY);
							context.startService(intent2);
							
						}
						DriverApp.screenOpen = true;
						// 4.播放默认新订单提示音
						Intent intent2 = new Intent();
						// The sound is started again after the stop above, so the newest order is
						// always announced.
						intent2.setPackage(context.getPackageName());
						intent2.setAction(PlayMusicService.ACTION_START_PLAY);
						intent2.putExtra("from", "order");
						intent2.putExtra("music", R.raw.beep_2);
						context.startService(intent2);
						// 5.跳转到抢单界面
						Intent localIntent2 = new Intent();
						localIntent2.putExtra("grabOrderID", grabOrderID);
						localIntent2.putExtra("grabOrderNumber", grabOrderNumber);
						localIntent2.putExtra("grabServerTime", grabServerTime);
						localIntent2.putExtra("grabAddress", grabAddress);
						localIntent2.putExtra("distance", distance);
						localIntent2.setClass(DriverApp.getInstance(),
								GrabOrderActivity.class);
						localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DriverApp.getInstance().startActivity(localIntent2);
					}
				}
				
				// Sent whether or not an alert was shown, so the home list picks up the order even
				// during an executing order.
				Intent broadcast = new Intent();
    			broadcast.setAction(ACTION_REFRESH_HOME);
    			context.sendBroadcast(broadcast);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("NEW_ORDER_TWO".equals(pm.type)) {
			// This branch has no try block, so a payload without these fields throws out of
			// onReceive.
			JsonObject data = pm.data.getAsJsonObject();
			Long newOrderId = data.get("id").getAsLong();
			String newOrderNumber = data.get("orderNumber").getAsString();
			String newServerTime = data.get("serverTime").getAsString();
			String newAddress = data.get("address").getAsString();
			
			
			// Orders already stored locally are skipped entirely, so a repeated push for the same
			// id gives no second alert.
			if (!OrderInfo.exists(newOrderId)) {
				// The fetch is asynchronous; the screen below opens before the order record is
				// saved.
				loadNewOrder(context, newOrderId);
				if (!mApp.isOrderExcuting()) {
					// 1.判断当前程序是否处于后台运行状态.true为新界面展开
					if (Utils.isRunningInBackground(context)) {
						DriverApp.screenOpen = false;
						// 2.唤醒手机屏幕
						Utils.wakeUpAndUnlock(context);

						// 4.播放默认新订单提示音
						Intent intent2 = new Intent();
						intent2.setPackage(context.getPackageName());
						intent2.setAction(PlayMusicService.ACTION_START_PLAY);
						intent2.putExtra("from", "order");
						// beep_1 here and beep_2 for grab orders let the driver tell the two kinds
						// of order apart by sound.
						intent2.putExtra("music", R.raw.beep_1);
						context.startService(intent2);
						// 3.显示通知栏
						newShowNotify(context, "您有新订单", "温馨提示", "您有新订单了，快点去接受吧！",
								R.drawable.lg_launcher);
						// 5.跳转到新订单界面
						Intent localIntent2 = new Intent();
						localIntent2.putExtra("newPopupOrderId", newOrderId);
						localIntent2.putExtra("newPopupOrderNumber",
								newOrderNumber);
						localIntent2.putExtra("newPopupServerTime",
								newServerTime);
						localIntent2.putExtra("newPopupAddress", newAddress);
						localIntent2.setClass(DriverApp.getInstance(),
								NewOrderActivity.class);
						localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DriverApp.getInstance().startActivity(localIntent2);
					} else {
						DriverApp.screenOpen = true;
						// 4.播放默认新订单提示音
						Intent intent2 = new Intent();
						intent2.setPackage(context.getPackageName());
						intent2.setAction(PlayMusicService.ACTION_START_PLAY);
						intent2.putExtra("from", "order");
						intent2.putExtra("music", R.raw.beep_1);
						context.startService(intent2);
						// 5.跳转到新订单界面
						Intent localIntent2 = new Intent();
						localIntent2.putExtra("newPopupOrderId", newOrderId);
						localIntent2.putExtra("newPopupOrderNumber",
								newOrderNumber);
						localIntent2.putExtra("newPopupServerTime",
								newServerTime);
						localIntent2.putExtra("newPopupAddress", newAddress);
						localIntent2.setClass(DriverApp.getInstance(),
								NewOrderActivity.class);
						localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						DriverApp.getInstance().startActivity(localIntent2);
					}
				}
			}
		} else if ("REVOKE_ORDER".equals(pm.type)) {
			// For this type the data field is a bare order id, not an object.
			Long orderId = pm.data.getAsLong();
			OrderInfo order = OrderInfo.findByID(orderId);
			// Unknown ids get no alert, and in this branch also no cancel broadcast, because the
			// broadcast sits inside this check.
			if (order != null) {
				Utils.vibrate(context, false);
				// 2.删除订单(取消订单)
				order.delete();
				TTSUtils.play("您有工单被回收");
				// The record is deleted and spoken about even during an executing order; only the
				// visual alert is suppressed.
				if (!mApp.isOrderExcuting()) {
					// 3.判断当前程序是否处于后台运行状态.true为通知栏显示
					if (Utils.isRunningInBackground(context)) {
						showNotify(context, "收回通知！", "温馨提示", "您有工单被收回！",
								R.drawable.lg_launcher, R.raw.new_msg);
						// Closes any open new-order screen so the driver cannot act on the revoked
						// order.
						AppManager.getAppManager().finishActivity(
								NewOrderActivity.class);
					} else {
						// 4.弹出界面显示收回原因
						Intent localIntent2 = new Intent();
						// NewWorkTips receives isNew false with a title and text; it is shown only
						// when the app is in the foreground.
						localIntent2.putExtra("isNew", false);
						localIntent2.putExtra("title", "收回通知！");
						// 收回原因暂没有
						localIntent2.putExtra("content",
								"您有工单被收回\n特此通知！");
						localIntent2.setClass(DriverApp.getInstance(),
								NewWorkTips.class);
						localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(localIntent2);
						AppManager.getAppManager().finishActivity(
								NewOrderActivity.class);
					}
				}
				// 5.通知当前界面发生的改变
				Intent localIntent2 = new Intent(
						"com.taltanix.daijia.driver.zz29daijia.app.view.ACTION_ORDER_CANCEL");
				// type 1 marks a revoke; unlike the other cancel broadcasts this one carries no
				// orderID.
				localIntent2.putExtra("type", 1);
				context.sendBroadcast(localIntent2);
			}
			
		} else if ("POWER_REVOKE_ORDER".equals(pm.type)) {
			// Same flow as REVOKE_ORDER, but the new-order screen is not closed and the broadcast
			// below is sent even for an unknown id.
			Long orderId = pm.data.getAsLong();
			OrderInfo order = OrderInfo.findByID(orderId);
			if (order != null) {
				Utils.vibrate(context, false);
				// 2.删除订单(取消订单)
				order.delete();
				TTSUtils.play("您有工单被强制回收");
				if (!mApp.isOrderExcuting()) {
					// 3.判断当前程序是否处于后台运行状态.true为通知栏显示
					if (Utils.isRunningInBackground(context)) {
						showNotify(context, "收回通知！", "温馨提示", "您有工单被强制收回！",
								R.drawable.lg_launcher, R.raw.new_msg);
					} else {
						// 4.弹出界面显示收回原因
						Intent localIntent2 = new Intent();
						localIntent2.putExtra("isNew", false);
						localIntent2.putExtra("title", "收回通知！");
						// 收回原因暂没有
						localIntent2.putExtra("content",
								"您有工单被强制收回\n特此通知！");
						localIntent2.setClass(DriverApp.getInstance(),
								NewWorkTips.class);
						localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(localIntent2);
					}
				}
			}
			// 5.通知当前界面发生的改变
			Intent localIntent2 = new Intent("com.taltanix.daijia.driver.zz29daijia.app.view.ACTION_ORDER_CANCEL");
			// type 1 again marks a revoke, here with the order id attached so listeners can find
			// the affected order.
			localIntent2.putExtra("type", 1);
			localIntent2.putExtra("orderID", orderId);
			context.sendBroadcast(localIntent2);

		} else if ("NEW_NOTICE".equals(pm.type)) {
			// Vibrates before the executing-order check, so the driver feels a notice even
			// mid-order.
			Utils.vibrate(context, false);
			// 1.判断当前程序是否处于后台运行状态.true为通知栏显示
			if (!mApp.isOrderExcuting()) {
				if (Utils.isRunningInBackground(context)) {
					showNotify(context, "新通知！", "温馨提示", "您有新通知！",
							R.drawable.lg_launcher, R.raw.new_msg);
				} else {
					// 2.广播新通知
					Long noticeID = pm.data.getAsLong();
					// The notice id is read only on this foreground path; the background path
					// shows a notification without it.
					Intent localIntent = new Intent(
							"com.taltanix.daijia.driver.zz29daijia.app.view.activity.NEW_NOTICE_READ");
					localIntent.putExtra("noticeId", noticeID);
					context.sendBroadcast(localIntent);

					// A second, id-less broadcast lets every BaseActivity screen react to a new
					// notice.
					Intent localIntent2 = new Intent(
							BaseActivity.NEW_NOTICE);
					context.sendBroadcast(localIntent2);
				}
			}
		} else if ("CANCEL_ORDER".equals(pm.type)) {

			// Same structure as POWER_REVOKE_ORDER, with its own spoken text and a cancel
			// broadcast marked type 0.
			Long orderId = pm.data.getAsLong();
			OrderInfo order = OrderInfo.findByID(orderId);
			if (order != null) {
				Utils.vibrate(context, false);
				// 2.删除订单(取消订单)
				order.delete();
				TTSUtils.play("您有工单被销除");
				if (!mApp.isOrderExcuting()) {
					// 3.判断当前程序是否处于后台运行状态.true为通知栏显示
					if (Utils.isRunningInBackground(context)) {
						showNotify(context, "销单通知！", "温馨提示", "您有工单被销除！",
								R.drawable.lg_launcher, R.raw.new_msg);
					} else {
						// 4.弹出界面显示收回原因
						Intent localIntent = new Intent();
						localIntent.putExtra("isNew", false);
						localIntent.putExtra("title", "销单通知！");
						// 收回原因暂没有
						localIntent.putExtra("content",
								"您有工单被销除\n特此通知！");
						localIntent.setClass(DriverApp.getInstance(),
								NewWorkTips.class);
						localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(localIntent);
					}
				}
			}

			// 5.通知当前界面发生的改变
			Intent localIntent2 = new Intent("com.taltanix.daijia.driver.zz29daijia.app.view.ACTION_ORDER_CANCEL");
			// type 0 marks a cancellation, 1 a revoke and 2 an admin completion for
			// ACTION_ORDER_CANCEL listeners.
			localIntent2.putExtra("type", 0);
			localIntent2.putExtra("orderID", orderId);
			context.sendBroadcast(localIntent2);
		} else if ("POWER_CANCEL_ORDER".equals(pm.type)) {

			// Identical to CANCEL_ORDER apart from the spoken and displayed texts.
			Long orderId = pm.data.getAsLong();
			OrderInfo order = OrderInfo.findByID(orderId);
			if (order != null) {
				Utils.vibrate(context, false);
				// 2.删除订单(取消订单)
				order.delete();
				TTSUtils.play("您有工单被强制销除");
				if (!mApp.isOrderExcuting()) {
					// 3.判断当前程序是否处于后台运行状态.true为通知栏显示
					if (Utils.isRunningInBackground(context)) {
						showNotify(context, "强制销单通知！", "温馨提示", "您有工单被强制销除!",
								R.drawable.lg_launcher, R.raw.new_msg);
					} else {
						// 4.弹出界面显示收回原因
						Intent localIntent = new Intent();
						localIntent.putExtra("isNew", false);
						localIntent.putExtra("title", "强制销单通知！");
						// 收回原因暂没有
						localIntent.putExtra("content",
								"您有工单被强制销除\n特此通知！");
						localIntent.setClass(DriverApp.getInstance(),
								NewWorkTips.class);
						localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(localIntent);
					}
				}
			}

			// 5.通知当前界面发生的改变
			Intent localIntent2 = new Intent("com.taltanix.daijia.driver.zz29daijia.app.view.ACTION_ORDER_CANCEL");
			localIntent2.putExtra("type", 0);
			localIntent2.putExtra("orderID", orderId);
			context.sendBroadcast(localIntent2);
		} else if ("WORKCAR_CANCEL".equals(pm.type)) {
			// Has no executing-order check; vibration, the role change and speech always happen.
			Utils.vibrate(context, false);
			DriverInfo driverInfo = mApp.getDriverInfo();
			// The flag is persisted with update() before the refresh broadcast, so refreshed
			// screens read the new role.
			driverInfo.workCar = false;
			driverInfo.update();
			 Log.d("driverInfo", getClass().getName()+"---"+driverInfo.driverJobType);
			// 当前状态变为一般司机
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_REFRESH_HOME);
			context.sendBroadcast(broadcast);
			TTSUtils.play("失去工作车权限");
		} else if ("BECOME_WORKCAR".equals(pm.type)) {
			Utils.vibrate(context, false);
			DriverInfo driverInfo = mApp.getDriverInfo();
			driverInfo.workCar = true;
			driverInfo.update();
			 Log.d("driverInfo", getClass().getName()+"---"+driverInfo.driverJobType);
			// 当前状态变为工作车
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_REFRESH_HOME);
			context.sendBroadcast(broadcast);
			TTSUtils.play("获得工作车权限");
		} else if ("GO_PICKUP".equals(pm.type)) {
			Utils.vibrate(context, false);
			TTSUtils.play("工作车已接受了您的请求");
		} else if ("DRIVER_OFFLINE".equals(pm.type)) {
			// Only a broadcast; BaseActivity screens listening for FORCE_OFFLINE act on it, with
			// no alert given here.
			Intent broadcast = new Intent(BaseActivity.FORCE_OFFLINE);
			 context.sendBroadcast(broadcast);
		} else if ("DRIVER_ARRIVE".equals(pm.type)) {
			// Speaks the text the server sent in the message description.
			TTSUtils.play(pm.description);
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_REFRESH_HOME);
			context.sendBroadcast(broadcast);
		} else if ("APPSETTING_CHANGE".equals(pm.type)) {
			// 先保存设置
			SettingInfo setting = pm.getData(SettingInfo.class);
			// Saved before broadcasting so screens that refresh read the new settings.
			setting.save();
			// 然后 发送广播刷新订单界面
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_REFRESH_HOME);
			context.sendBroadcast(broadcast);
		} else if ("ADMIN_COMPLETE".equals(pm.type)) {
			// Alerts before the lookup and without checking for an executing order, so it fires
			// even for an order not stored locally.
			if (Utils.isRunningInBackground(context)) {
				showNotify(context, "完工通知！", "温馨提示", "您有工单被手动完工!",
						R.drawable.lg_launcher, R.raw.new_msg);
			} else {
				TTSUtils.play(pm.description);
			}
			Long orderId = pm.data.getAsLong();
			OrderInfo info = OrderInfo.findByID(orderId);
			if (info != null) {
				info.delete();
			}
			Intent intent = new Intent("com.taltanix.daijia.driver.zz29daijia.app.view.ACTION_ORDER_CANCEL");
			// type 2 marks an admin completion; the broadcast is sent whether or not the order was
			// found.
			intent.putExtra("type", 2);
			intent.putExtra("orderID", orderId);
			context.sendBroadcast(intent);
		}else if("DEVICE_INFO".equals(pm.type)){
			// The report runs on its own thread, so the broadcast below goes out before the upload
			// finishes.
			PhoneMessage(context);
			Intent broadcast = new Intent();
			// The action string is WorkActivity's class name, which its own receiver listens for.
			broadcast.setAction(WorkActivity.class.getName());
			context.sendBroadcast(broadcast);
			
		}else if("UPDATE_LOCATION".equals(pm.type)){
			Intent localIntent = new Intent();
			localIntent.setPackage(context.getPackageName());
			localIntent.setAction(UploadService.ACTION_UPLOAD_DRIVER_STATUS);
			// setClass makes the intent explicit; the action tells UploadService which upload to
			// run.
			localIntent.setClass(context, UploadService.class);
			context.startService(localIntent);
		}
	}

	/**
	 * Binds the push client id to the driver on the server once; success is remembered in
	 * SharedPreferences under "bindDevice".
	 */
	private void bindDevice(final Context context, final Long driverId, final String cid) {
		final boolean bind = App.me().getSharedPreferences().getBoolean("bindDevice", false);
		// Once the flag is true, later client-id broadcasts return here without any request.
		if (!bind) {
			new Thread(new Runnable() {
				public void run() {
					LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(context);
					String url = App.me().getApiV1("bindDevice");
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("appKey", "YOUR_APP_KEY");
					params.put("timestamp", TokenUtils.now());
					params.put("driverID", String.valueOf(driverId));
					params.put("deviceType", "3");
					params.put("channelID", "123");
					params.put("userID", cid);
					// The token is computed from the params put so far and appended last, so it is
					// never part of its own input.
					String token = TokenUtils.getToken(params);
					params.put("token", token);

					Request request = new Request(url);
					request.setMethod(HttpMethod.Post);
					request.setParamMap(params);

					// The request runs asynchronously; this thread only builds and submits it.
					HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(httpClient);
					asyncExcutor.execute(request, new HttpModelHandler<ApiResult>() {
						@Override
						protected void onSuccess(ApiResult data, Response response) {
							// Code 0 means the server accepted the binding; only then is the flag
							// written.
							if (data.code == 0) {
								SharedPreferences.Editor edit = App.me().getSharedPreferences().edit();
								edit.putBoolean("bindDevice", true);
								edit.apply();
							} else {
								// A rejected or failed request waits one second and calls
								// bindDevice again, which rereads the flag and starts a new
								// thread; this repeats until a success.
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								bindDevice(context, driverId, cid);
							}
						}

						@Override
						protected void onFailure(HttpException e, Response response) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e.printStackTrace();
							}
							bindDevice(context, driverId, cid);
						}
					});
				}
			}).start();
		}
	}

	private void loadNewOrder(final Context context, final Long orderId) {
		// Fetches one order by id so a pushed new order is stored locally.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("timestamp", TokenUtils.now());
		params.put("orderId", String.valueOf(orderId));
		// The token is derived from the three params above and added after them.
		String token = TokenUtils.getToken(params);
		params.put("token", token);

		LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(context);
		String url = App.me().getApiV1("getOrderInfo");
		Request request = new Request(url);
		request.setMethod(HttpMethod.Post);
		request.setParamMap(params);

		HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(httpClient);
		asyncExcutor.execute(request, new HttpModelHandler<ApiResult>() {
			@Override
			protected void onSuccess(ApiResult result, Response response) {
				// Only code 0 stores the order; after any other code or a failure nothing is
				// saved, so OrderInfo.exists stays false and a later push for the same id tries
				// again.
				if (result.code == 0) {
					JsonElement jo = result.data;
					// Stored from the raw JSON data, then the home screen is told to refresh.
					OrderInfo.saveJson(jo);
					// 通知界面刷新
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_REFRESH_HOME);
					context.sendBroadcast(broadcast);
				}
			}

			// Failures are ignored: no retry and no message.
			@Override
			protected void onFailure(HttpException e, Response response) {
			}
		});
	}

	/**
	 * 设备信息
	 */
	private void PhoneMessage(final Context context) {
		// Collects device details and posts them on a separate thread, away from the receiver's
		// thread.
		new Thread() {
			public void run() {
				// 获取手机型号
				String mobileVersion = Build.MODEL;
				// 获取系统版本
				String systemVersion = Build.VERSION.RELEASE;
				// 是否打开WIFI
				boolean wifiFlag = isOpeningWifi(context);
				// 是否打开GPS
				boolean gpsFlag = PhoneFunc.isGPSEnable(context);
				// 是否处于后台运行
				boolean runningBackground = Utils.isRunningInBackground(context);
				// Root
				boolean root = Utils.getRootAhth();
				// 网络
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// 0 is reported when Wi-Fi is both enabled and connected; otherwise the value is
				// the TelephonyManager network type constant.
				int networkType = 0;
				// 网络
				if ((wifiFlag) && (isWiFiActive(context))) {
					networkType = 0;
				} else {
					networkType = telephonyManager.getNetworkType();
				}
				// 运营商
				String operatorName = "未知";
				// getSimOperator returns the SIM's MCC and MNC digits; the fixed codes below
				// choose a display name, and anything else keeps "未知".
				String simOperator = telephonyManager.getSimOperator();
				if (simOperator != null) {
					if (simOperator.equals("46000") || simOperator.equals("46002")) {
						operatorName = "中国移动";
					} else if (simOperator.equals("46001")) {
						operatorName = "中国联通";
					} else if (simOperator.equals("46003")) {
						operatorName = "中国电信";
					}
				}
				
				
				LiteHttpClient httpClient = LiteHttpClient.newApacheHttpClient(context);
				String url = App.me().getApiV1("getDeviceInfo");
				Request request = new Request(url);
				request.setMethod(HttpMethod.Post);
				// Unlike the other requests here, this one is a form body built from a
				// NameValuePair list, with no appKey, timestamp or token.
				List<NameValuePair> parameters = new LinkedList<NameValuePair>();
				parameters.add(new NameValuePair("driverId", String.valueOf(mApp.getDriverId())));
				parameters.add(new NameValuePair("mobileVersion", mobileVersion));
				parameters.add(new NameValuePair("systemVersion", systemVersion));
				parameters.add(new NameValuePair("wifi", String.valueOf(wifiFlag)));
				parameters.add(new NameValuePair("gps", String.valueOf(gpsFlag)));
				parameters.add(new NameValuePair("runningBackground", String.valueOf(runningBackground)));
				parameters.add(new NameValuePair("root", String.valueOf(root)));
				parameters.add(new NameValuePair("operatorName", operatorName));
				parameters.add(new NameValuePair("networkType", String.valueOf(networkType)));
				// driverId is read from mApp when the request is built, not when the push arrived.
				request.setHttpBody(new UrlEncodedFormBody(parameters));
				HttpAsyncExecutor asyncExcutor = HttpAsyncExecutor.newInstance(httpClient);
				asyncExcutor.execute(request, new HttpModelHandler<ApiResult>() {
					@Override
					protected void onFailure(HttpException e, Response response) {
						// Failures go to HttpExcept for handling; a success response is ignored.
						new HttpExcept(context).handleException(e);
					}

					@Override
					protected void onSuccess(ApiResult data, Response res) {
					
					}
				});

			}
		}.start();
	}

	/**
	 * 《判断WiFi》
	 */
	public boolean isWiFiActive(Context context) {
		// Returns true only if some network reports the type name "WIFI" and is connected; a null
		// manager or array yields false.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo anInfo : info) {
					if (anInfo.getTypeName().equals("WIFI") && anInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 《是否打开wifi》
	 */
	public boolean isOpeningWifi(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reports whether the Wi-Fi radio is enabled, not whether it is connected; PhoneMessage
		// combines this with isWiFiActive.
		return mWifiManager.isWifiEnabled();
	}
}
