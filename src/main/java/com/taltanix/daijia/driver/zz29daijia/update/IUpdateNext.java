/*
 * Single no-argument next callback, same signature as IUpdateAgent.next.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface IUpdateNext {
    void next();
}
