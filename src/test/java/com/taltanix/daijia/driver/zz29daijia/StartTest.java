/*
 * Checks where the splash screen routes. With no stored login it starts LoginActivity; after
 * Fixtures.login stores driver 7 and sets the login flag, it starts WorkActivity.
 */
package com.taltanix.daijia.driver.zz29daijia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taltanix.daijia.driver.zz29daijia.app.view.SplashActivity;
import com.taltanix.daijia.driver.zz29daijia.view.LoginActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each call runs a fresh SplashActivity and takes the next recorded activity start, so two
     * calls in one test read two separate starts.
     */
    private String launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWhenLoggedOutAndWorkForALoggedInDriver() {
        assertEquals(LoginActivity.class.getName(), launch());
        Fixtures.login(7, 1);
        assertEquals(WorkActivity.class.getName(), launch());
    }
}
