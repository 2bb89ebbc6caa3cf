/*
 * The launcher routes the driver by login state and then closes itself.
 */
package com.taltanix.daijia.driver.zz29daijia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltanix.daijia.driver.zz29daijia.DriverApp;
import com.taltanix.daijia.driver.zz29daijia.view.LoginActivity;
import com.taltanix.daijia.driver.zz29daijia.view.WorkActivity;

/**
 * The launcher: the home screen for a logged-in driver, else the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged in means the isLogin preference is true and a driver row exists; if either is
        // missing, the driver goes to login.
        boolean loggedIn = DriverApp.getInstance().getDriverInfo() != null;
        startActivity(new Intent(this, loggedIn ? WorkActivity.class : LoginActivity.class));
        // finish keeps the splash off the back stack, so back from the next screen does not return
        // here.
        finish();
    }
}
