/*
 * One shared Gson with default settings, built once when the class loads.
 */
package com.taltanix.daijia.driver.zz29daijia.app.common.provider;

import com.google.gson.Gson;

public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
