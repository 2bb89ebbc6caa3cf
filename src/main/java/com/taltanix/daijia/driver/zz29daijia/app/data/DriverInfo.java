/*
 * Maps the stored driver row to and from fields. find reads the first row of the driver table into
 * a new object, saveOrUpdate inserts or replaces by id, and update rewrites the row whose id
 * matches. All three go through DbHelper.db(), so App's instance must already exist.
 */
package com.taltanix.daijia.driver.zz29daijia.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The logged-in driver, one row of the driver table.
 */
public class DriverInfo {
    public long id;
    public String name;
    public String employToken;
    /** 0 off duty, 1 free, anything else busy on an order. */
    public int status;
    /** Whether the driver has the work-car right. */
    public boolean workCar;
    public String driverJobType;

    /** The stored driver, or null. */
    public static DriverInfo find() {
        // LIMIT 1 with no ORDER BY: if several rows were stored, SQLite chooses which one comes
        // back.
        Cursor c = DbHelper.db().rawQuery("SELECT id, name, employToken, status, workCar, driverJobType"
                + " FROM driver LIMIT 1", null);
        try {
            // An empty table, as before any driver is saved, gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            DriverInfo driver = new DriverInfo();
            driver.id = c.getLong(0);
            driver.name = c.getString(1);
            driver.employToken = c.getString(2);
            driver.status = c.getInt(3);
            // workCar is stored as an integer; any non-zero value reads back as true.
            driver.workCar = c.getInt(4) != 0;
            driver.driverJobType = c.getString(5);
            return driver;
        } finally {
            // Closing in finally releases the cursor on the null path and when a read throws.
            c.close();
        }
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("employToken", employToken);
        values.put("status", status);
        // SQLite keeps the boolean as 1 or 0, which find turns back into true or false.
        values.put("workCar", workCar);
        values.put("driverJobType", driverJobType);
        return values;
    }

    public void saveOrUpdate() {
        // CONFLICT_REPLACE deletes an existing row with the same id before inserting, so saving
        // one driver twice leaves a single row.
        DbHelper.db().insertWithOnConflict("driver", null, values(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update() {
        // Changes nothing when no row has this id, unlike saveOrUpdate, which would insert it.
        DbHelper.db().update("driver", values(), "id = ?", new String[]{String.valueOf(id)});
    }
}
