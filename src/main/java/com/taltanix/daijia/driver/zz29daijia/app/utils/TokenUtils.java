package com.taltanix.daijia.driver.zz29daijia.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs a request for the dispatch server.
 */
public class TokenUtils {

    /** The request's timestamp: milliseconds since the epoch. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The lower-case hex MD5 of "key1=value1&key2=value2…" over the parameters in their order.
     */
    public static String getToken(LinkedHashMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
