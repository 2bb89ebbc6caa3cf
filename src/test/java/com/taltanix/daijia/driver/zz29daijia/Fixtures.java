package com.taltanix.daijia.driver.zz29daijia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltanix.daijia.driver.zz29daijia.app.data.DriverInfo;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests. */
public final class Fixtures {

    /** Stores the seed's driver 7 with the given status and logs it in. */
    public static DriverInfo login(int status) {
        DriverInfo driver = new DriverInfo();
        driver.id = 7;
        driver.name = "张师傅";
        driver.employToken = "employ-7";
        driver.status = status;
        driver.saveOrUpdate();
        App.me().getSharedPreferences().edit().putBoolean("isLogin", true).apply();
        return driver;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
