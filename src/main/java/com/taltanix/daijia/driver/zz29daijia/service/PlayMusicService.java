/*
 * Plays an alert sound on the player shared through DriverApp.player, then speaks an announcement
 * built from the order or notice details carried by the start intent. onStartCommand stores the
 * payload that the "from" extra selects. Only ACTION_START_PLAY vibrates and plays, and only when
 * Utils.canVoice() allows; ACTION_STOP_PLAY releases the player and stops the service. playMore
 * either starts the sound or speaks at once if it is already sounding. onCompletion speaks and
 * then stops the service, and onDestroy releases the shared player.
 */
package com.taltanix.daijia.driver.zz29daijia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.bean.PlayMusicBean;
import com.taltanix.daijia.driver.zz29daijia.utils.StringUtils;
import com.taltanix.daijia.driver.zz29daijia.utils.Utils;

public class PlayMusicService extends Service implements MediaPlayer.OnCompletionListener {
    public final static String ACTION_START_PLAY = "com.taltanix.daijia.driver.zz29daijia.paly.ACTION_START_PLAY";
    public final static String ACTION_STOP_PLAY = "com.taltanix.daijia.driver.zz29daijia.paly.ACTION_STOP_PLAY";

    /**
     * Selects the payload synVoice announces: "order" reads bean and "notice" reads extra; any
     * other value stores nothing and says nothing.
     */
    private String from;//notice、order、destroy
    private String extra;
    /**
     * Raw resource id used only when playMore has to create a new shared player; a player that
     * already exists keeps its own sound.
     */
    public static int NOTICE_MUSIC = R.raw.new_msg;
    private int playTime = 0;
    public PlayMusicBean bean;
    /**
     * Static flag set when a play starts and cleared by the stop action, by onDestroy, or when
     * voice output is not allowed.
     */
    public static boolean isRuning = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set by the stop action so the next synVoice call takes the flag, resets it and stays silent
     * once.
     */
    private boolean mySelfStop = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action do nothing; START_NOT_STICKY is returned on every path.
        if (intent != null && intent.getAction() != null) {
            String gotAction = intent.getAction();
            if (PlayMusicService.ACTION_STOP_PLAY.equals(gotAction)) {
                mySelfStop = true;
                // Releasing and nulling the shared player makes the next playMore build a fresh
                // one.
                if (DriverApp.player != null) {
                    DriverApp.player.release();
                    DriverApp.player = null;
                }
                // stopSelf runs here only when a play was marked running.
                if (isRuning) {
                    isRuning = false;
                    stopSelf();
                }
            } else {
                // The "music" extra replaces the static sound id for every later play; without it
                // the current sound is kept.
                NOTICE_MUSIC = intent.getIntExtra("music", NOTICE_MUSIC);
                from = intent.getStringExtra("from");

                // The payload stored here is what synVoice reads later, so it has to be filled in
                // before playMore runs.
                if (from.equals("order")) {
                    bean = new PlayMusicBean();
                    bean.intentType = intent.getStringExtra("intentType");
                    bean.distance = intent.getStringExtra("distance");
                    bean.fromPlace = intent.getStringExtra("fromPlace");
                    bean.toPlace = intent.getStringExtra("toPlace");
                    bean.orderType = intent.getStringExtra("orderType");
                    bean.detailType = intent.getStringExtra("detailType");
                } else if (from.equals("notice")) {
                    extra = intent.getStringExtra("extra");
                } else if (from.equals("destroy")) {
                }

                // Any action other than stop or start only refreshes the stored payload and plays
                // nothing.
                if (PlayMusicService.ACTION_START_PLAY.equals(gotAction)) {

                    // Vibration defaults to on when the extra is absent.
                    boolean vibrate = intent.getBooleanExtra("vibrate", true);
                    if (vibrate) {
                        Utils.vibrate(getBaseContext(), false);
                    }

                    // When voice output is not allowed, nothing plays and the service stops
                    // itself.
                    if (Utils.canVoice()) {
                        playMore();
                        isRuning = true;
                    } else {
                        isRuning = false;
                        stopSelf();
                    }
                }
            }
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Reuses the shared player if one exists. If it is still sounding, the sound is not restarted
     * and the announcement is spoken at once. Otherwise the sound starts and this service is
     * registered, so that onCompletion speaks when it ends.
     */
    private void playMore() {
        if (DriverApp.player == null) {
            DriverApp.player = MediaPlayer.create(this, NOTICE_MUSIC);
        }
        if (DriverApp.player.isPlaying()) {
            synVoice();
        } else {
            DriverApp.player.start();
            DriverApp.player.setOnCompletionListener(this);//监听播放完成
        }
    }

    /**
     * Speaks first, then stopSelf, which leads to onDestroy releasing the shared player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        synVoice();
        stopSelf();
    }

    /**
     * Example order: intentType "grab", orderType "zhuanche", detailType "X", distance "3.5",
     * fromPlace "A", toPlace "B" yields "抢单，专车订单。X，距您，3.5公里。从A，到B。". An unknown intentType leaves
     * the prefix empty, so the text starts with "，".
     */
    private void synVoice() {
        if (mySelfStop) {
            mySelfStop = false;
        } else {
            if (from.equals("order")) {
                // Orders without an intentType are not announced.
                if (bean.intentType != null) {
                    String prefix = "";
                    if (bean.intentType.equals("grab")) {
                        prefix = "抢单";
                    } else if (bean.intentType.equals("accept")) {
                        prefix = "指派";
                    }
                    if (Utils.canVoice()) {
                        String type = "";
                        String detailType = "";
                        // Only zhuanche, errand and zhuanxian orders insert detailType, followed
                        // by a comma.
                        if (bean.orderType.equals("daijia")) {
                            type = "代驾";
                        } else if (bean.orderType.equals("zhuanche")) {
                            type = "专车";
                            detailType = bean.detailType + "，";
                        } else if (bean.orderType.equals("freight")) {
                            type = "货运";
                        } else if (bean.orderType.equals("errand")) {
                            type = "跑腿";
                            detailType = bean.detailType + "，";
                        } else if (bean.orderType.equals("zhuanxian")) {
                            type = "专线";
                            detailType = bean.detailType + "，";
                        }
                        String text = prefix + "，" + type + "订单。" + detailType + "距您，" + bean.distance + "公里。从" + bean.fromPlace;
                        // A blank destination ends the sentence with "，出发" instead of naming a
                        // place.
                        if (StringUtils.isNotBlank(bean.toPlace)) {
                            text += "，" + "到" + bean.toPlace + "。";
                        } else {
                            text += "，出发";
                        }
                        DriverApp.getInstance().syntheticVoice(text);
                    }
                }

            } else if (from.equals("notice")) {
                if (Utils.canVoice()) {
                    // A notice is spoken only when its extra text is not blank.
                    if (extra != null && StringUtils.isNotBlank(extra)) {
                        DriverApp.getInstance().syntheticVoice(extra);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        isRuning = false;
        if (DriverApp.player != null) {
            DriverApp.player.release();
            DriverApp.player = null;
        }
        super.onDestroy();
    }
}
