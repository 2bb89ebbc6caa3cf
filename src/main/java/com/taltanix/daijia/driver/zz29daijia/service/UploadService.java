/*
 * IntentService that, for ACTION_UPLOAD_DRIVER_STATUS, turns push on if it is off and sends the
 * app's last cached BDLocation to the server through Retrofit. Intents are handled one at a time
 * on the worker thread. The upload call is enqueued, so onHandleIntent returns before any response
 * arrives. Nothing is sent when no location has been cached. Exceptions raised while the request
 * is built are logged and swallowed.
 */
package com.taltanix.daijia.driver.zz29daijia.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.common.logging.Log;
import com.baidu.location.BDLocation;
import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.http.ApiService;
import com.taltanix.daijia.driver.zz29daijia.http.EmBaseBody;
import com.taltanix.daijia.driver.zz29daijia.utils.CrashHandler;
import com.taltanix.daijia.driver.zz29daijia.utils.RetrofitUtils;
import com.igexin.sdk.PushManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends IntentService {
    private DriverApp mApp;
    public static final String ACTION_UPLOAD_DRIVER_STATUS = "com.taltanix.daijia.driver.zz29daijia.ACTION_UPLOAD_DRIVER_STATUS";

    public UploadService() {
        // Name given to the IntentService worker thread.
        super("EMUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the running Application to be a DriverApp.
        mApp = (DriverApp) getApplication();
        new CrashHandler(mApp);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String gotActon = intent.getAction();
        if (ACTION_UPLOAD_DRIVER_STATUS.equals(gotActon)) {
            // Push is turned on before each upload whenever it is found off.
            if (!PushManager.getInstance().isPushTurnedOn(UploadService.this)) {
                PushManager.getInstance().turnOnPush(UploadService.this);
            }
            uploadPositionData();
        }
    }

    private void uploadPositionData() {
        Log.e("em", "startUploadPosition");
        try {
            final ApiService apiService = RetrofitUtils.createApi(ApiService.class);
            // A null location skips the upload entirely.
            BDLocation locationInfo = mApp.getmLastBDLocation();
            if (locationInfo != null) {
                Double lat = locationInfo.getLatitude();
                Double lng = locationInfo.getLongitude();
                double speed = locationInfo.getSpeed();
                double altitude = locationInfo.getAltitude();
                double direction = locationInfo.getDirection();
                // An altitude equal to Double.MIN_VALUE is treated as no reading and sent as 0.
                if (altitude == Double.MIN_VALUE) {
                    altitude = 0;
                }
                Log.e("altitude", "altitude--->" + altitude);
                // Longitude is passed before latitude, together with the driver's employToken.
                apiService.updateEmployLocation(DriverApp.getInstance().getDriverInfo().employToken,
                        lng, lat, speed, direction, altitude).enqueue(new Callback<EmBaseBody>() {
                    @Override
                    public void onResponse(Call<EmBaseBody> call, Response<EmBaseBody> response) {
                        // Any HTTP status other than 200 is routed into onFailure with null
                        // arguments.
                        if (response.code() != 200) {
                            onFailure(null, null);
                            return;
                        }
                        EmBaseBody body = response.body();
                        if (body.getCode() == 0) {

                        }
                    }

                    @Override
                    public void onFailure(Call<EmBaseBody> call, Throwable t) {
                    }
                });
            }
        } catch (Exception e) {
            Log.e("uploadPos", "uploadPos throw exception:" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
