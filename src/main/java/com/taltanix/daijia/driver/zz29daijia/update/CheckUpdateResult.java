/*
 * Holds an update-check reply: status, whether newer exists, download details, force flag.
 */
package com.taltanix.daijia.driver.zz29daijia.update;

public class CheckUpdateResult {
    public int code;
    public String msg;
    public boolean hasNew;
    public String version;
    public String updateInfo;
    public String downloadUrl;
    public boolean force;
    public long size;
}
