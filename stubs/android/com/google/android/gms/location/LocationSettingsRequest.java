// Stands in for Play services' LocationSettingsRequest (play-services-location).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> _requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        _requests = requests;
    }

    /**
     * Unlike the library's builder, this has no setAlwaysShow or setNeedBle.
     */
    public static final class Builder {
        private final List<LocationRequest> _requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            _requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(_requests));
        }
    }
}
