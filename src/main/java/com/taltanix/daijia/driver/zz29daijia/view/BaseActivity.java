/*
 * Base screen that other activities extend. It records each new activity with AppManager and turns
 * eight app-internal broadcast actions into screen reactions: dialogs, logging out, forcing the
 * app to exit, closing screens through AppManager, or passing updates to WorkActivity. The
 * receivers are created and registered in onStart and unregistered in onStop, so a screen only
 * reacts while it is visible. It also gives subclasses a loading HUD, a translucent status bar
 * helper and a GPS check.
 */
package com.taltanix.daijia.driver.zz29daijia.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.daijia.driver.zz29daijia.App;
import com.taltanix.daijia.driver.zz29daijia.AppManager;
import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.zz29daijia.utils.StringUtils;
import com.taltanix.daijia.driver.zz29daijia.utils.ToastUtil;
import com.taltanix.daijia.driver.zz29daijia.utils.Utils;
import com.taltanix.daijia.driver.zz29daijia.widget.ProgressHUD;

/**
 * Abstract, so it is never shown itself; subclasses supply the layout and rely on these lifecycle
 * overrides calling through.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds only the HUD from the latest showLoading call, and that is the one hideLoading closes.
     */
    protected ProgressHUD  progressHUD;
    /**
     * Each receiver field gets a new instance in onStart and is released in onStop, so it is only
     * registered between those two calls.
     */
    protected NetBroadcastReceiver   netBroadcastReceiver;
    protected GetuiBroadcastReceiver getuiBroadcastReceiver;
    protected TokenOutDateReceiver   tokenOutDateReceiver;
    protected NewNoticeReceiver      noticeReceiver;
    protected ForceOfflineReceiver   offlineReceiver;
    protected LoseWorkcarReceiver    loseWorkcarReceiver;
    protected GetWorkReceiver        getWorkReceiver;
    protected LocFailReceiver        locFailReceiver;

    /**
     * A receiver only fires when a broadcast's action equals one of these strings exactly.
     */
    public static final String RECONNECTED_NET    = "com.taltanix.daijia.driver.zz29daijia.view.RECONNECTED_NET";
    public static final String LOC_FAILED         = "com.taltanix.daijia.driver.zz29daijia.view.LOC_FAILED";
    public static final String RECONNECTED_GETUI  = "com.taltanix.daijia.driver.zz29daijia.view.RECONNECTED_GETUI";
    public static final String FORCE_OFFLINE      = "com.taltanix.daijia.driver.zz29daijia.view.FORCE_OFFLINE";
    public static final String LOSE_WORKCAR       = "com.taltanix.daijia.driver.zz29daijia.view.LOSE_WORKCAR";
    public static final String GET_WORKCAR        = "com.taltanix.daijia.driver.zz29daijia.view.GET_WORKCAR";
    public static final String NEW_NOTICE         = "com.taltanix.daijia.driver.zz29daijia.view.NEW_NOTICE";
    public static final String HAVE_ORDER_PAY     = "com.taltanix.daijia.driver.zz29daijia.view.HAVE_ORDER_PAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets the receivers below finish every tracked screen or
        // specific ones from any activity.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tying registration to onStart/onStop means a stopped activity misses these broadcasts.
        getuiBroadcastReceiver = new GetuiBroadcastReceiver();
        registerAppReceiver(getuiBroadcastReceiver, new IntentFilter(RECONNECTED_GETUI));

        netBroadcastReceiver = new NetBroadcastReceiver();
        registerAppReceiver(netBroadcastReceiver, new IntentFilter(RECONNECTED_NET));

        tokenOutDateReceiver = new TokenOutDateReceiver();
        // The token-expiry action is written inline here; it uses a different package prefix from
        // the constants above.
        registerAppReceiver(tokenOutDateReceiver, new IntentFilter("com.taltanix.daijia.driver.zz29daijia.location.TOKEN_OUT_DATE"));

        noticeReceiver = new NewNoticeReceiver();
        registerAppReceiver(noticeReceiver, new IntentFilter(NEW_NOTICE));

        offlineReceiver = new ForceOfflineReceiver();
        registerAppReceiver(offlineReceiver, new IntentFilter(FORCE_OFFLINE));

        loseWorkcarReceiver = new LoseWorkcarReceiver();
        registerAppReceiver(loseWorkcarReceiver, new IntentFilter(LOSE_WORKCAR));

        getWorkReceiver = new GetWorkReceiver();
        registerAppReceiver(getWorkReceiver, new IntentFilter(GET_WORKCAR));

        locFailReceiver = new LocFailReceiver();
        registerAppReceiver(locFailReceiver, new IntentFilter(LOC_FAILED));
    }

    /**
     * From Android 13 (TIRAMISU) a context-registered receiver must declare whether it is
     * exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older versions
     * use the two-argument overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush's resume and pause calls are paired with the activity's own lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so these calls depend on onStart having registered all eight.
        unregisterReceiver(getuiBroadcastReceiver);
        unregisterReceiver(netBroadcastReceiver);
        unregisterReceiver(tokenOutDateReceiver);
        unregisterReceiver(noticeReceiver);
        unregisterReceiver(offlineReceiver);
        unregisterReceiver(loseWorkcarReceiver);
        unregisterReceiver(getWorkReceiver);
        unregisterReceiver(locFailReceiver);
        super.onStop();
        // Closes any loading HUD still showing once the screen is no longer visible.
        hideLoading();
    }

    /**
     * 显示loading
     */
    public void showLoading(boolean caneble) {
        // caneble is passed straight to ProgressHUD.show. Each call replaces the stored reference,
        // so a HUD from an earlier call that was never hidden can no longer be reached by
        // hideLoading.
        progressHUD = ProgressHUD.show(this, StringUtils.getString(this, R.string.wait),
                false, caneble, null);
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        // The null check covers hideLoading running before any showLoading call, as happens in
        // onStop.
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    /**
     * 改变状态栏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Child 0 of the content frame is the layout set by setContentView, so call this after
            // setContentView; if there is no child yet, nothing is adjusted.
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                //注意不是给mContentView设置margin和padding而是给onChildView
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    /**
     * 检测gps开启状态
     */
    protected boolean checkGps() {
        // Only disabled GPS turns the result false. Missing GPS hardware or Wi-Fi being off just
        // shows a long toast.
        boolean ok = true;
        // 检查是否有gps
        if (!PhoneFunc.hasGps(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.no_gps), Toast.LENGTH_LONG);
        }
        // 检查wifi开启状态
        if (!PhoneFunc.checkWifi(this)) {
            ToastUtil.showMessage(this, getResources().getString(R.string.closed_wifi), Toast.LENGTH_LONG);
        }

        // The check returns false as soon as the dialog is shown and does not wait for the user.
        // Pressing OK checks GPS again and opens the location settings screen if it is still off.
        if (!PhoneFunc.isGPSEnable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.hint));
            builder.setMessage(getResources().getString(R.string.please_open_gps));
            builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (!PhoneFunc.isGPSEnable(BaseActivity.this)) {
                        try {
                            // When the manufacturer reports as ZTE, the settings screen is not
                            // opened and only a toast is shown.
                            if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)) {
                                ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                                return;
                            }
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {
                            // Any failure to open the settings screen, such as no activity
                            // handling the intent, falls back to the same toast.
                            ToastUtil.showMessage(BaseActivity.this, getResources().getString(R.string.please_open_gps));
                        }
                    } else {
                        // If GPS was turned on while the dialog was open, OK just closes it.
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
            ok = false;
        }
        return ok;
    }

    /**
     * toolbar上点击返回按钮
     */
    public void backAction(View view) {
        // The public one-argument View signature is what an XML android:onClick handler needs.
        finish();
    }

    /**
     * Stops repeated no-network broadcasts from stacking dialogs. It is set when the dialog opens
     * and cleared only when its OK button is pressed.
     */
    private boolean show = false;

    class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the flag extra reads as 0, meaning no network. For example, flag
            // 1 shows no dialog and only tells WorkActivity the connection is back.
            int flag = intent.getIntExtra("flag", 0);
            if (!show) {
                if (flag == 0) {
                    show = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
                    builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.no_net));
                    builder.setPositiveButton(StringUtils.getString(BaseActivity.this, R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    show = false;
                                }
                            }).show();
                }
            }
            // WorkActivity is told on every broadcast, whether or not a dialog was just shown.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity act = (WorkActivity) BaseActivity.this;
                if (flag == 0) {
                    act.showNoInternet();
                } else {
                    act.showInternetReconned();
                }
            }
        }

    }

    class GetuiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast builds a new dialog. OK restarts the app through
            // Utils.restartApplication, and Cancel has no listener, so it only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(StringUtils.getString(BaseActivity.this, R.string.hint));
            builder.setMessage(StringUtils.getString(BaseActivity.this, R.string.yi_chang));
            builder.setPositiveButton(StringUtils
                    .getString(BaseActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.restartApplication(BaseActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringUtils.getString(BaseActivity.this, R.string.cancel), null);
            builder.show();
        }

    }

    class TokenOutDateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showMessage(context, getResources()
                    .getString(R.string.login_out_date));
            // apply writes the logged-out flag asynchronously, so the next screen does not wait
            // for the disk.
            SharedPreferences.Editor editor = App.me().getSharedPreferences().edit();
            editor.putBoolean("isLogin", false);
            editor.apply();
            // Every activity tracked by AppManager is finished, and then the login screen is
            // opened from this one so the user must sign in again.
            AppManager.getAppManager().finishAllActivity();
            Intent intent2 = new Intent();
            intent2.setClass(BaseActivity.this, LoginActivity.class);
            startActivity(intent2);
        }
    }

    class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only WorkActivity refreshes its notices; other screens ignore this broadcast.
            if (BaseActivity.this instanceof WorkActivity) {
                WorkActivity activity = (WorkActivity) BaseActivity.this;
                activity.refreshNotice();
            }
        }
    }

    class ForceOfflineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 强制下线
            DriverApp.getInstance().sendAppWidgetBroadcast();
            DriverApp.getInstance().exit();
        }
    }

    class LoseWorkcarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager appManager = AppManager.getAppManager();
            // Which screens close is left entirely to AppManager.finishWaiting.
            appManager.finishWaiting();
        }
    }

    class GetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppManager appManager = AppManager.getAppManager();
            // Same pattern as LoseWorkcarReceiver, using AppManager.finishWorkCarLineBookingWork
            // instead.
            appManager.finishWorkCarLineBookingWork();
        }
    }

    class LocFailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Location failure only shows a short message; nothing is closed or retried here.
            ToastUtil.showMessage(context, context.getString(R.string.lc_failed));
        }
    }
}
