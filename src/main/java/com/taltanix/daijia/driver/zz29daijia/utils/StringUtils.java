package com.taltanix.daijia.driver.zz29daijia.utils;

import android.content.Context;

public class StringUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /** True when the text has a character other than whitespace. */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static String trimToEmpty(String text) {
        return text == null ? "" : text.trim();
    }
}
