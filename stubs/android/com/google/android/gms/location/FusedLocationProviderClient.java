// Stands in for Play services' FusedLocationProviderClient (play-services-location, a location device
// service not run here): it hands on to the platform LocationManager's GPS and network providers and
// passes each of their fixes to the callback.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager _locationManager;
    private final Map<LocationCallback, LocationListener> _listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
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
        };
        // Requesting again with the same callback leaves its old listener registered, whereas the
        // library replaces the earlier request.
        _listeners.put(callback, listener);
        for (String provider : PROVIDERS) {
            if (_locationManager.isProviderEnabled(provider)) {
                // Only the fastest interval is used, as the minimum time between fixes; the
                // interval and priority are ignored, unlike the library.
                _locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = _listeners.remove(callback);
        if (listener != null) {
            _locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
