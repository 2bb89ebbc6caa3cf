package com.taltanix.daijia.driver.zz29daijia.app.view;

import android.os.Bundle;
import android.widget.TextView;

import com.taltanix.daijia.driver.zz29daijia.R;
import com.taltanix.daijia.driver.zz29daijia.view.BaseActivity;

/**
 * An order open for grabbing: its number, time, address and distance.
 */
public class GrabOrderActivity extends BaseActivity {

    /** The open grab screen, which a newer order replaces. */
    public static GrabOrderActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.tips_activity);
        ((TextView) findViewById(R.id.tips_title)).setText("抢单 " + getIntent().getStringExtra("grabOrderNumber"));
        ((TextView) findViewById(R.id.tips_content)).setText(getIntent().getStringExtra("grabServerTime") + "\n"
                + getIntent().getStringExtra("grabAddress") + "\n距您" + getIntent().getStringExtra("distance") + "公里");
    }
}
