/*
 * Shows a notice in the shared tips layout, with its title and content passed as intent extras.
 */
package com.taltanix.daijia.driver.zz29daijia.app.view;

import android.os.Bundle;
import android.widget.TextView;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;

/**
 * A notice about the driver's orders: its title and content.
 */
public class NewWorkTips extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves its view empty, because setText shows null as an empty string.
        setContentView(R.layout.tips_activity);
        ((TextView) findViewById(R.id.tips_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tips_content)).setText(getIntent().getStringExtra("content"));
    }
}
