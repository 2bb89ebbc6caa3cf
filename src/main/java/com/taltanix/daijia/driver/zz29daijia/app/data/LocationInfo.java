/*
 * Holds one position fix and appends it as a new row of the location table.
 */
package com.taltanix.daijia.driver.zz29daijia.app.data;

import android.content.ContentValues;

/**
 * One accepted position of a driver, a row of the location table.
 */
public class LocationInfo {
    public long driverID;
    public double latitude;
    public double longitude;
    public float accuracy;
    public float bearing;
    public float speed;
    public String provider;
    public long locationTime;

    public void save() {
        ContentValues values = new ContentValues();
        values.put("driverID", driverID);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("accuracy", accuracy);
        values.put("bearing", bearing);
        values.put("speed", speed);
        values.put("provider", provider);
        values.put("locationTime", locationTime);
        // insert never replaces: each save adds a row with a fresh _id, even when every field
        // matches an earlier row.
        DbHelper.db().insert("location", null, values);
    }
}
