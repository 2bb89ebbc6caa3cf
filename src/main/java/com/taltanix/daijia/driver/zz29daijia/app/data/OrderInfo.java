/*
 * Keeps orders by server id in the orders table. saveJson parses an order from the server's JSON
 * with the shared Gson and inserts or replaces it, findByID and exists look one up, and delete
 * removes it.
 */
package com.taltanix.daijia.driver.zz29daijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.taltanix.daijia.driver.zz29daijia.app.common.provider.GsonProvider;

/**
 * An order sent to the driver, a row of the orders table.
 */
public class OrderInfo {
    public long id;
    public String orderNumber;
    public String serverTime;
    public String address;

    /**
     * Runs a full findByID query and discards the row; true only when a row with this id is
     * stored.
     */
    public static boolean exists(Long id) {
        return findByID(id) != null;
    }

    public static OrderInfo findByID(Long id) {
        // The id is bound as a string; a null id becomes the text "null", which matches no row.
        Cursor c = DbHelper.db().rawQuery("SELECT id, orderNumber, serverTime, address FROM orders WHERE id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            OrderInfo order = new OrderInfo();
            order.id = c.getLong(0);
            order.orderNumber = c.getString(1);
            order.serverTime = c.getString(2);
            order.address = c.getString(3);
            return order;
        } finally {
            c.close();
        }
    }

    /** Stores the order the server sent, replacing a stored one of the same id. */
    public static void saveJson(JsonElement json) {
        // Gson fills only the fields whose JSON names match id, orderNumber, serverTime and
        // address; absent ones stay 0 or null, and extra keys are ignored.
        OrderInfo order = GsonProvider.getInstance().fromJson(json, OrderInfo.class);
        ContentValues values = new ContentValues();
        values.put("id", order.id);
        values.put("orderNumber", order.orderNumber);
        values.put("serverTime", order.serverTime);
        values.put("address", order.address);
        // CONFLICT_REPLACE: the same order pushed twice leaves one row holding the later values.
        DbHelper.db().insertWithOnConflict("orders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete() {
        // Deletes by this object's id; an id that is not stored changes nothing.
        DbHelper.db().delete("orders", "id = ?", new String[]{String.valueOf(id)});
    }
}
