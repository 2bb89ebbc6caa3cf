package com.taltanix.daijia.driver.zz29daijia.app.model;

import com.google.gson.JsonElement;

/**
 * The server's answer: code 0 is success, otherwise message says why not; data is what was asked
 * for.
 */
public class ApiResult {
    public int code;
    public String message;
    public JsonElement data;
}
