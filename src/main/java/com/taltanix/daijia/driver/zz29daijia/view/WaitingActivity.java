package com.taltanix.daijia.driver.zz29daijia.view;

/**
 * The work car's waiting screen; AppManager closes it when the work-car right is lost.
 */
public class WaitingActivity extends BaseActivity {
}
