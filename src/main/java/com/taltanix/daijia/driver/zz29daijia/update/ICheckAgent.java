/*
 * Receives an update check's outcome: fetched info text or an UpdateError.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface ICheckAgent {

    void setInfo(String info);

    void setError(UpdateError error);
}
