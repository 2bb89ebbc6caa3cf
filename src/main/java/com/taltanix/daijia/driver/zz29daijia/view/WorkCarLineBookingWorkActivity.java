package com.taltanix.daijia.driver.zz29daijia.view;

/**
 * The line-booking screen of a driver without a work car; AppManager closes it when the
 * work-car right is given.
 */
public class WorkCarLineBookingWorkActivity extends BaseActivity {
}
