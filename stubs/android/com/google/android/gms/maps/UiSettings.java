// Stands in for Play services' maps UiSettings (play-services-maps): the map's gesture and control
// switches, kept as set (nothing is drawn).
package com.google.android.gms.maps;

/**
 * No setting can be read back, unlike the library's class.
 */
public final class UiSettings {
    /**
     * Starts on here; the library's zoom controls start off.
     */
    private boolean _zoomControlsEnabled = true;
    private boolean _zoomGesturesEnabled = true;
    private boolean _mapToolbarEnabled = true;
    private boolean _compassEnabled = true;
    private boolean _rotateGesturesEnabled = true;
    private boolean _myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        _zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        _zoomGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        _mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        _compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        _rotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        _myLocationButtonEnabled = enabled;
    }
}
