/*
 * Fetches update data from checkUrl, reporting through the given ICheckAgent.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface IUpdateChecker {
    void check(ICheckAgent agent, String checkUrl);
}
