// Stands in for Play services' LocationSettingsStates (play-services-location).
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean _gpsUsable;
    private final boolean _networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        _gpsUsable = gpsUsable;
        _networkLocationUsable = networkLocationUsable;
    }

    /**
     * Unlike the library, there are no isGpsUsable or isNetworkLocationUsable getters.
     */
    public boolean isLocationUsable() {
        return _gpsUsable || _networkLocationUsable;
    }
}
