// Stands in for Play services' maps OnMapReadyCallback (play-services-maps, a map renderer not run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
