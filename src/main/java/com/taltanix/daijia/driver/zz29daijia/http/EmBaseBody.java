package com.taltanix.daijia.driver.zz29daijia.http;

/**
 * The server's answer: code 0 is success.
 */
public class EmBaseBody {
    private int code;

    public int getCode() {
        return code;
    }
}
