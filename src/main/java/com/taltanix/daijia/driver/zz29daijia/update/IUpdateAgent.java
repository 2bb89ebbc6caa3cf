package com.taltanix.daijia.driver.zz29daijia.update;

/**
 * Exposes an offered UpdateInfo and the choices ignore, next or update.
 */
public interface IUpdateAgent {

    UpdateInfo getInfo();

    void ignore();

    void next();

    void update();
}
