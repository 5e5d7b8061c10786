// Stands in for Play services' SettingsClient (play-services-location, a location device service not
// run here): the settings check reads which platform LocationManager providers are enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager _locationManager;

    SettingsClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsStates(
                _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))));
    }
}
