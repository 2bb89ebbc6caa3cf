package com.taltanix.daijia.driver.zz29daijia.app.utils;

import android.location.Location;

import com.baidu.location.BDLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EMCoordinateConvert {

    /**
     * The Baidu fix as an Android Location: provider "gps" for a GPS fix, else "network"; the
     * accuracy is the fix's radius; the time is the fix's own, else now.
     */
    public static Location formatToLocation(BDLocation bd) {
        Location location = new Location(bd.getLocType() == BDLocation.TypeGpsLocation ? "gps" : "network");
        location.setLatitude(bd.getLatitude());
        location.setLongitude(bd.getLongitude());
        location.setAccuracy(bd.getRadius());
        location.setSpeed(bd.getSpeed());
        location.setBearing(bd.getDirection());
        if (bd.getAltitude() != Double.MIN_VALUE) {
            location.setAltitude(bd.getAltitude());
        }
        location.setTime(System.currentTimeMillis());
        if (bd.getTime() != null) {
            try {
                location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(bd.getTime()).getTime());
            } catch (ParseException e) {
                // keeps now
            }
        }
        return location;
    }
}
