// Stands in for Play services' maps Marker (play-services-maps): a marker the map keeps, with its tag.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions _options;
    private Object _tag;

    public Marker(MarkerOptions options) {
        _options = options;
    }

    public LatLng getPosition() {
        return _options.getPosition();
    }

    public String getTitle() {
        return _options.getTitle();
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }
}
