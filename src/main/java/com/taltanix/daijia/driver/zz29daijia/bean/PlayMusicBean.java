package com.taltanix.daijia.driver.zz29daijia.bean;

/**
 * The order an announcement speaks of.
 */
public class PlayMusicBean {
    public String intentType;
    public String distance;
    public String fromPlace;
    public String toPlace;
    public String orderType;
    public String detailType;
}
