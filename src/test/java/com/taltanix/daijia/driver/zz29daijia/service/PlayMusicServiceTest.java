/*
 * Tests the order-sound service, which plays a raw sound through the shared static
 * DriverApp.player and, once the sound completes, speaks the order through TextToSpeech. Each test
 * clears the player and creates the service anew. start() sends a grab-order intent whose extras
 * make up the spoken text.
 */
package com.taltanix.daijia.driver.zz29daijia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicServiceTest {

    private ServiceController<PlayMusicService> service;

    @Before
    public void sound() {
        // ShadowMediaPlayer only prepares sources it knows about. This registers the beep resource
        // with a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.beep_1), new ShadowMediaPlayer.MediaInfo(100, 0));
        // The player is static and outlives a test, so it is cleared first.
        DriverApp.player = null;
        service = Robolectric.buildService(PlayMusicService.class).create();
    }

    private void start(String orderType, String toPlace, boolean vibrate) {
        service.withIntent(new Intent(PlayMusicService.ACTION_START_PLAY).putExtra("music", R.raw.beep_1)
                .putExtra("from", "order").putExtra("intentType", "grab").putExtra("orderType", orderType)
                .putExtra("detailType", "商务车").putExtra("distance", "1.5").putExtra("fromPlace", "人民路")
                .putExtra("toPlace", toPlace).putExtra("vibrate", vibrate)).startCommand(0, 0);
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void orderIsAnnouncedAfterItsSoundWithOrWithoutADestination() {
        start("daijia", "火车站", true);
        assertTrue(DriverApp.player.isPlaying());
        shadowOf(DriverApp.player).invokeCompletionListener();
        // Worked example: a daijia order at distance 1.5, from 人民路 to 火车站, gives the full sentence
        // including the destination.
        assertEquals("抢单，代驾订单。距您，1.5公里。从人民路，到火车站。", spoken().get(0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A blank destination drops the destination part, and the sentence ends at the start
        // place. For this order type the detail type is also spoken. The two starts add only one
        // entry in all.
        start("zhuanche", " ", true);
        start("zhuanche", " ", true);
        assertEquals("抢单，专车订单。商务车，距您，1.5公里。从人民路，出发", spoken().get(1));
        assertEquals(2, spoken().size());

        DriverApp.player = null;
        // A notice start with no order extras still plays once the player has been cleared.
        service.withIntent(new Intent(PlayMusicService.ACTION_START_PLAY).putExtra("from", "notice")).startCommand(0, 0);
        assertTrue(DriverApp.player.isPlaying());
    }

    @Test
    public void stopReleasesThePlayerAndSkipsTheNextAnnouncement() {
        start("daijia", "火车站", false);
        assertNull(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        service.withIntent(new Intent(PlayMusicService.ACTION_STOP_PLAY)).startCommand(0, 0);
        assertNull(DriverApp.player);
        // After a stop, the next announcement is skipped and the one after it is spoken, so the
        // list holds one entry in all.
        start("daijia", "火车站", true);
        shadowOf(DriverApp.player).invokeCompletionListener();
        start("daijia", "火车站", true);
        shadowOf(DriverApp.player).invokeCompletionListener();
        assertEquals(1, spoken().size());

        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer set to silent just above, a start creates no player at all.
        DriverApp.player = null;
        start("daijia", "火车站", true);
        assertNull(DriverApp.player);
    }
}
