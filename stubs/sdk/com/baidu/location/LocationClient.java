package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (the SDK and its device are not here). There is no
 * location device: whoever plays it hands each fix to receive(), and a started client passes it
 * to its listeners. running() lists the started clients.
 */
public class LocationClient {

    private static final List<LocationClient> RUNNING = new ArrayList<LocationClient>();

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    public static synchronized List<LocationClient> running() {
        return new ArrayList<LocationClient>(RUNNING);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        synchronized (LocationClient.class) {
            return RUNNING.contains(this);
        }
    }

    public void start() {
        synchronized (LocationClient.class) {
            if (!RUNNING.contains(this)) {
                RUNNING.add(this);
            }
        }
    }

    public void stop() {
        synchronized (LocationClient.class) {
            RUNNING.remove(this);
        }
    }

    /** A fix from the device; only a started client passes it on. */
    public void receive(BDLocation location) {
        if (isStarted()) {
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    }
}
