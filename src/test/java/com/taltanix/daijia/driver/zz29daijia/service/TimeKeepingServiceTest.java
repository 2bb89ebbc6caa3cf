/*
 * Checks that the timing service keeps a single one-minute timer. Two start intents, a real wait
 * just past a minute, and then a stop must leave exactly one BROAD1MIN broadcast.
 */
package com.taltanix.daijia.driver.zz29daijia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TimeKeepingServiceTest {

    @Test
    public void oneTimerTicksOnceAMinuteUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TimeKeepingService> service = Robolectric.buildService(TimeKeepingService.class).create();
        service.withIntent(new Intent(TimeKeepingService.START_JISHI)).startCommand(0, 0);
        // A repeated start must not add a second timer, or a second broadcast would arrive.
        service.withIntent(new Intent(TimeKeepingService.START_JISHI)).startCommand(0, 0);
        // A real wall-clock wait; 61 seconds leaves room for one one-minute tick but not a second.
        Thread.sleep(61_000);
        service.withIntent(new Intent(TimeKeepingService.STOP_JISHI)).startCommand(0, 0);
        // Idling delivers broadcasts still queued on the main looper before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(TimeKeepingService.BROAD1MIN, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
