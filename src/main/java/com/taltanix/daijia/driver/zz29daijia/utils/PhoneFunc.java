/*
 * Reads GPS and Wi-Fi state through system services, returning false when a service is
 * unavailable.
 */
package com.taltanix.daijia.driver.zz29daijia.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

/**
 * The phone's GPS and Wi-Fi.
 */
public class PhoneFunc {

    /**
     * True when the device offers a GPS provider at all, whether or not it is switched on.
     */
    public static boolean hasGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * True only when GPS is present and switched on in settings.
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** True when Wi-Fi is switched on. */
    public static boolean checkWifi(Context context) {
        // The WifiManager comes from the application context, so the service holds no reference to
        // a caller's activity.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }
}
