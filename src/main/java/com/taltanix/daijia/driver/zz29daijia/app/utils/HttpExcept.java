/*
 * Turns a failed request into a toast. An I/O cause, such as no network, gives the connection
 * message; anything else shows the exception's own message.
 */
package com.taltanix.daijia.driver.zz29daijia.app.utils;

import android.content.Context;

import com.litesuits.http.exception.HttpException;
import com.taltanix.daijia.driver.zz29daijia.utils.ToastUtil;

import java.io.IOException;

/**
 * Tells the driver why a request failed.
 */
public class HttpExcept {

    private final Context context;

    public HttpExcept(Context context) {
        this.context = context;
    }

    public void handleException(HttpException e) {
        // Only the direct cause is checked; an IOException wrapped deeper falls to the
        // server-error branch.
        if (e.getCause() instanceof IOException) {
            ToastUtil.showMessage(context, "无法连接服务器，请检查网络");
        } else {
            ToastUtil.showMessage(context, "服务器异常：" + e.getMessage());
        }
    }
}
