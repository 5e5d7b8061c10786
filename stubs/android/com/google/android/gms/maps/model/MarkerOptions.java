// Stands in for Play services' maps MarkerOptions (play-services-maps).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng _position;
    private String _title;
    /**
     * Unlike the library, the icon and zIndex have no getters here.
     */
    private BitmapDescriptor _icon;
    private float _zIndex;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        _zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }
}
