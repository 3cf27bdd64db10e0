/*
 * Gives the engine the device position as Baidu location objects, built from Android's last known
 * fixes; no provider is asked for a new fix. getLocation registers a listener and posts one lookup
 * to the main looper, which answers only if the listener is still registered when the post runs,
 * so stopLocatonClient before then cancels it. getLocationAtOnce runs the same lookup at once, on
 * the calling thread.
 */
package com.lorretec.easymi.engine.modal.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorretec.easymi.EasyMIApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position for the engine, as Baidu location results: the last known fix of
 * Android's GPS or network provider (GPS 61, network 161; 167 when there is none).
 */
public class LocationManager {
    /**
     * Created by the first getInstance and kept for the process; getInstance locks the class so
     * two threads cannot create two.
     */
    private static LocationManager instance;

    /**
     * Changed from any thread and read on the main thread, so every access holds this list's own
     * lock.
     */
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /** Answers the listener with the position on the main thread, until stopLocatonClient. */
    public void getLocation(final BDLocationListener listener) {
        synchronized (listeners) {
            // Each call adds an entry and posts one answer. Added twice and stopped once, the
            // listener still has an entry, so both posts answer.
            listeners.add(listener);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean listening;
                synchronized (listeners) {
                    listening = listeners.contains(listener);
                }
                if (listening) {
                    listener.onReceiveLocation(locate());
                }
            }
        });
    }

    public void stopLocatonClient(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** {longitude, latitude} now; {0, 0} when there is no position. */
    public Double[] getLocationAtOnce() {
        // Index 0 is longitude and 1 latitude. With no permission and no fix, the result is {0.0,
        // 0.0}.
        BDLocation location = locate();
        return new Double[]{location.getLongitude(), location.getLatitude()};
    }

    private BDLocation locate() {
        android.location.LocationManager system = (android.location.LocationManager)
                EasyMIApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Any GPS fix wins, even an older one than the network's.
            Location gps = system.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps.getLongitude(), gps.getLatitude());
            }
            Location network = system.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            if (network != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, network.getLongitude(), network.getLatitude());
            }
        } catch (SecurityException e) {
            // no location permission: no position
        }
        return new BDLocation(BDLocation.TypeServerError, 0, 0);
    }
}
