/*
 * Wraps the platform location service as one shared instance. startLocation registers this object
 * with every enabled provider among GPS and network. Each fix arrives in onLocationChanged, which
 * reverse-geocodes the coordinates into one address line and passes a LocationInfo to the single
 * registered CallbackLocationListener. setCallbackLocationListener must be called before
 * startLocation, and stopLocation unregisters from all providers in one call. Provider status
 * changes are ignored.
 */
package com.dornevex.app.baidulocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.dornevex.app.bean.LocationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：用系统的定位与地址解析服务，取得位置后回调CallbackLocationListener
 */
public class LocationManager implements LocationListener {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LocationManager sInstance;

    private final android.location.LocationManager mLocationManager;
    private final Geocoder mGeocoder;
    private CallbackLocationListener mListener;

    private LocationManager(Context context) {
        // Only the application context is kept, so the long-lived instance holds no reference to
        // the Activity that first asked for it.
        Context appContext = context.getApplicationContext();
        mLocationManager = (android.location.LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(appContext, Locale.CHINA);
    }

    /**
     * Synchronized so that two threads cannot each build an instance. Only the first caller's
     * context is used, and later arguments are ignored.
     */
    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    public void setCallbackLocationListener(CallbackLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        boolean started = false;
        try {
            // Both providers can be registered at once, so fixes from GPS and from the network may
            // both arrive, each as a separate success callback.
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                    android.location.LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    // A minimum time and distance of 0 ask for every fix. Passing the main Looper
                    // means onLocationChanged always runs on the main thread.
                    mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing. mListener must already be set, or this
            // line throws NullPointerException.
            mListener.onLocationError(e.getMessage());
            return;
        }
        // Reached only when neither provider is enabled, so no updates will ever arrive.
        if (!started) {
            mListener.onLocationError("定位服务未开启");
        }
    }

    public void stopLocation() {
        // Removes this listener from every provider registered in startLocation.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationInfo info = new LocationInfo();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        // The default stays an empty string when the geocoder finds nothing or throws, so the
        // callback still fires with coordinates only.
        info.address = "";
        try {
            // Asks for at most one result and keeps only its first address line.
            List<Address> addresses = mGeocoder.getFromLocation(info.latitude, info.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                info.address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called for every fix, whether or not geocoding succeeded.
        mListener.onLocationSuceess(info);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
