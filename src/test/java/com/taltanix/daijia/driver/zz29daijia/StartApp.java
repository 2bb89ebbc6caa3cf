/*
 * Starts the app the way the launcher would and follows the splash screen's redirect into the
 * screen it chose. It then prints that screen's class and its visible texts to standard output.
 * Fixtures.server runs first so requests made during startup reach the local dispatch server. The
 * login property stores driver 7 with status 1 before the splash screen decides where to go.
 */
package com.taltanix.daijia.driver.zz29daijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.zz29daijia.app.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the app from its launcher in Robolectric and
 * prints the screen that opened and the texts it shows. -Dlogin=true starts it with the seed's
 * driver logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        dispatch.DispatchServer server = Fixtures.server();
        if (Boolean.getBoolean("login")) {
            Fixtures.login(7, 1);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Under Robolectric the splash screen's startActivity is only recorded, not carried out.
        // The recorded intent is therefore fetched here, and the named class is built with that
        // same intent so its extras reach the screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        StringBuilder shown = new StringBuilder();
        texts(screen.getWindow().getDecorView(), shown);
        System.out.println("screen: " + screen.getClass().getName() + "\nshows: " + shown);
        server.stop();
    }

    /**
     * Walks the views depth first. A view that is not VISIBLE is skipped together with all of its
     * children, and each non-empty TextView, buttons included, is appended as "[text] ".
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
