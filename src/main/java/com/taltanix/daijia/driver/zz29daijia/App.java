package com.taltanix.daijia.driver.zz29daijia;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.zz29daijia.app.data.DbHelper;

/**
 * Base of the Application: the one instance, the app's preferences and the server's addresses.
 */
public class App extends Application {

    private static App instance;
    private DbHelper dbHelper;

    public App() {
        instance = this;
    }

    public static App me() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("daijia", MODE_PRIVATE);
    }

    /** The app's database, opened on first use. */
    public synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            dbHelper = new DbHelper(this);
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * The dispatch server's base address, ending in "/": the "server" preference, else the
     * default in the resources.
     */
    public String getServer() {
        return getSharedPreferences().getString("server", getString(R.string.server));
    }

    public String getApiV1(String name) {
        return getServer() + "api/v1/" + name;
    }

    public String getApiV2(String name) {
        return getServer() + "api/v2/" + name;
    }
}
