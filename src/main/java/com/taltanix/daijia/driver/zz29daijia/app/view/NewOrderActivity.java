/*
 * Shows a newly assigned order in the shared tips layout, taking the order number, server time and
 * address from the starting intent's extras.
 */
package com.taltanix.daijia.driver.zz29daijia.app.view;

import android.os.Bundle;
import android.widget.TextView;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;

/**
 * A new order given to the driver: its number, time and address.
 */
public class NewOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout the other notice screens use; a missing extra appears as "null"
        // in the joined text.
        setContentView(R.layout.tips_activity);
        ((TextView) findViewById(R.id.tips_title)).setText("新订单 " + getIntent().getStringExtra("newPopupOrderNumber"));
        ((TextView) findViewById(R.id.tips_content)).setText(getIntent().getStringExtra("newPopupServerTime") + "\n"
                + getIntent().getStringExtra("newPopupAddress"));
    }
}
