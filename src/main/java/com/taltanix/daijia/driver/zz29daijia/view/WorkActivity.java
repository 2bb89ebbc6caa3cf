/*
 * Shows a logged-in driver's home screen. onCreate inflates the layout, keeps the network-state
 * bar and the notice marker, then starts the location service and the connection-check service.
 * The three public methods only toggle those two views, so they must not run before onCreate has
 * set the fields.
 */
package com.taltanix.daijia.driver.zz29daijia.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.app.service.LocationService;
import com.taltanix.daijia.driver.zz29daijia.app.service.NetworkConnectService;

/**
 * The home screen of a logged-in driver. Opening it starts locating and the push-connection
 * check.
 */
public class WorkActivity extends BaseActivity {

    private View netState;
    private View noticeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_activity);
        netState = findViewById(R.id.net_state);
        noticeState = findViewById(R.id.notice_state);
        // The location start request is sent before the connection service starts, and
        // LocationServiceTest.openHome reads the started services in exactly that order.
        startService(new Intent(this, LocationService.class).setAction(LocationService.ACTION_START_LOCATION));
        startService(new Intent(this, NetworkConnectService.class));
    }

    public void showNoInternet() {
        netState.setVisibility(View.VISIBLE);
    }

    public void showInternetReconned() {
        netState.setVisibility(View.GONE);
    }

    public void refreshNotice() {
        noticeState.setVisibility(View.VISIBLE);
    }
}
