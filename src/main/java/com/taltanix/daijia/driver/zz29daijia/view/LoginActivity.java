package com.taltanix.daijia.driver.zz29daijia.view;

/**
 * The screen a driver who is not logged in lands on.
 */
public class LoginActivity extends BaseActivity {
}
