/*
 * Presents an update, handing over the IUpdateAgent that acts on the choice.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public interface IUpdatePrompter {
    void prompt(IUpdateAgent agent);

}
