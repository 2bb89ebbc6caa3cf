/*
 * Checks NetworkConnectService's periodic push check against the main looper's fake clock. The
 * check fires at 180 seconds. In the foreground it shows the yi_chang dialog, whose confirm button
 * restarts from SplashActivity. In the background it posts a notification, and with the network
 * down it must raise no uncaught exception.
 */
package com.taltanix.daijia.driver.zz29daijia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.taltanix.daijia.driver.zz29daijia.Fixtures;
import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.app.view.SplashActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyThreeMinutesAPushThatIsOffIsReported() throws Exception {
        Fixtures.login(7, 1);
        Robolectric.buildActivity(WorkActivity.class).setup();
        // One instance is created and destroyed before the instance under test, so a dialog
        // appearing before 180 seconds would come from work that destroy left running.
        Robolectric.buildService(NetworkConnectService.class).create().destroy();
        Robolectric.buildService(NetworkConnectService.class).create();
        // At 179 seconds, plus a short real sleep for background work, no dialog has appeared yet;
        // one more second reaches 180 and the dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fixtures.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.yi_chang), Fixtures.dialogMessage());
        Fixtures.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Fixtures.background();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        Fixtures.until(() -> shadowOf(notifications).getNotification(0) != null);
        assertEquals("您的推送不能连接，请强制退出APP重新登录",
                shadowOf(shadowOf(notifications).getNotification(0)).getContentText());

        // Another 180 seconds pass with the network down. Any uncaught exception is caught by the
        // temporary default handler, which is then reset so later tests are unaffected.
        Fixtures.network(false);
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }
}
