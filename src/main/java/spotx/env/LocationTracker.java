/*
 * Keeps the most recent device Location for the SDK. The constructor picks a provider from the
 * granted permissions, seeds the location from getLastKnownLocation and registers this object as a
 * LocationListener. After that, onLocationChanged overwrites the field, and getLocation returns
 * whatever is current, possibly null. Status and provider enable or disable callbacks are ignored,
 * and nothing here unregisters the listener.
 */
package spotx.env;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import spotx.env.api.LocationProvider;
import spotx.env.api.SdkEnvironment;
import video.sdk.core.util.Logger;

/**
 * LocationTracker registers for location change notifications
 * and keeps the last known location.
 */
public class LocationTracker implements LocationProvider, LocationListener  {
    public final String tag;
    public SdkEnvironment context;
    public Location location;

    public LocationTracker(SdkEnvironment context) {
        this.tag = LocationTracker.class.getSimpleName();
        this.context = context;
        // Update throttling comes from SharedPreferences, defaulting to 35000 ms and 100 m;
        // requestLocationUpdates treats them as the minimum time and distance between updates.
        Long minTime = context.getPrefs().getLong("dlm.min_update_time", 35000L);
        float minDistance = context.getPrefs().getFloat("dlm.min_update_distance", 100.0F);
        String provider = null;
        this.location = null;
        // Coarse is tested first, so when both permissions are granted the network provider is
        // used; fine alone selects the passive provider. With neither, provider stays null, a
        // warning is logged and location stays null.
        if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            provider = LocationManager.PASSIVE_PROVIDER;
        }
        if (null != provider) {
            LocationManager locationManager = (LocationManager) context.getContext()
                .getSystemService(Context.LOCATION_SERVICE);

            if (null != locationManager) {
                // An exception from either call lands in the catch below; if getLastKnownLocation
                // throws, updates are never requested. getLastKnownLocation may also return null
                // without throwing.
                try {
                    this.location = locationManager.getLastKnownLocation(provider);
                    locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                } catch (Exception e) {
                    Logger.warn(tag, "Location not enabled.");
                }
            }
        } else {
            Logger.warn(tag, "Location permission not granted.");
        }
    }

    private boolean hasPermission(String permission) {
        // Compares against PERMISSION_GRANTED, so any other result counts as not granted.
        return context.getContext().checkCallingOrSelfPermission(permission) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /** @return The last known location */
    @Override
    public @Nullable Location getLocation() {
        return this.location;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each callback replaces the stored fix, so getLocation returns the newest one delivered.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
