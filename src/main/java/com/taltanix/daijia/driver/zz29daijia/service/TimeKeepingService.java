/*
 * Sends a BROAD1MIN broadcast once a minute while timing is on. START_JISHI builds a Timer whose
 * first tick comes after 60 s and then every 60 s. STOP_JISHI cancels it and stops the service.
 * The broadcast is sent from the Timer's own thread.
 */
package com.taltanix.daijia.driver.zz29daijia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

public class TimeKeepingService extends Service {

    public static final String BROAD1MIN = "com.taltanix.daijia.driver.zz29daijia.service.BROAD1MIN";
    public static final String START_JISHI = "com.taltanix.daijia.driver.zz29daijia.service.START_JISHI";
    public static final String STOP_JISHI = "com.taltanix.daijia.driver.zz29daijia.service.STOP_JISHI";
    private Timer timer;
    private TimerTask timerTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(START_JISHI)) {
                // A repeated START_JISHI while a timer exists neither reschedules nor resets the
                // minute count.
                if (timer == null) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            broad1Min();
                        }
                    };
                    // 1000 * 60 = 60000 ms, used both as the first delay and as the period.
                    timer.schedule(timerTask, 1000 * 60, 1000 * 60);

                }
            } else if (action.equals(STOP_JISHI)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // stopSelf runs even when no timer was running.
                stopSelf();
            }

            // START_STICKY lets the system recreate the service. A recreated service receives a
            // null intent, falls into the else branch and schedules no timer.
            return Service.START_STICKY;
        } else {
            return Service.START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops the Timer thread from sending broadcasts after the service is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void broad1Min() {
        Intent intent = new Intent();
        intent.setAction(BROAD1MIN);
        sendBroadcast(intent);
    }
}
