package com.taltanix.daijia.driver.zz29daijia.app.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app settings the server sends, by name; each is a row of the setting table.
 */
public class SettingInfo extends LinkedHashMap<String, JsonElement> {

    public void save() {
        for (Map.Entry<String, JsonElement> setting : entrySet()) {
            JsonElement value = setting.getValue();
            ContentValues values = new ContentValues();
            values.put("name", setting.getKey());
            values.put("value", value.isJsonPrimitive() ? value.getAsString() : value.toString());
            DbHelper.db().insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
