/*
 * Callback receiving the UpdateError when an update step fails.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface OnFailureListener {
    void onFailure(UpdateError error);
}
