/*
 * Opens daijia.db at schema version 1 and creates its four tables the first time the file is
 * created. The data classes reach the database through db(), which goes through App's writable
 * database, opened once and then reused.
 */
package com.taltanix.daijia.driver.zz29daijia.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltanix.daijia.driver.zz29daijia.App;

/**
 * The app's database: the logged-in driver, its positions, its orders and the app settings.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "daijia.db", null, 1);
    }

    /**
     * Package-private entry for the data classes; each call returns App's cached database rather
     * than opening another helper.
     */
    static SQLiteDatabase db() {
        return App.me().getDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so saving a driver with an existing id replaces that row.
        db.execSQL("CREATE TABLE driver (id INTEGER PRIMARY KEY, name TEXT, employToken TEXT,"
                + " status INTEGER, workCar INTEGER, driverJobType TEXT)");
        db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, driverID INTEGER,"
                + " latitude REAL, longitude REAL, accuracy REAL, bearing REAL, speed REAL,"
                + " provider TEXT, locationTime INTEGER)");
        db.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY, orderNumber TEXT, serverTime TEXT, address TEXT)");
        db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * Does nothing, so raising the version in the constructor leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
