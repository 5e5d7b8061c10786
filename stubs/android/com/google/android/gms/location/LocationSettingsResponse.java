// Stands in for Play services' LocationSettingsResponse (play-services-location).
package com.google.android.gms.location;

/**
 * Only carries the provider states that SettingsClient's settings check builds it with.
 */
public class LocationSettingsResponse {
    private final LocationSettingsStates _states;

    LocationSettingsResponse(LocationSettingsStates states) {
        _states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return _states;
    }
}
