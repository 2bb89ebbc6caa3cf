package com.taltanix.daijia.driver.zz29daijia.app.model;

import com.google.gson.JsonElement;
import com.taltanix.daijia.driver.zz29daijia.app.common.provider.GsonProvider;

/**
 * A message the dispatch server pushes: its type, its data and a text to speak.
 */
public class PushMessage {
    public String type;
    public JsonElement data;
    public String description;

    public <T> T getData(Class<T> type) {
        return GsonProvider.getInstance().fromJson(data, type);
    }
}
