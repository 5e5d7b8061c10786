// Stands in for Play services' SupportMapFragment (play-services-maps, a map renderer not run here):
// a fragment whose view is the MapView stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView _mapView;
    private final List<OnMapReadyCallback> _pendingCallbacks = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _mapView = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : _pendingCallbacks) {
            _mapView.getMapAsync(callback);
        }
        _pendingCallbacks.clear();
        return _mapView;
    }

    /** Before the fragment has its view, the callback waits for it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (_mapView == null) {
            _pendingCallbacks.add(callback);
        } else {
            _mapView.getMapAsync(callback);
        }
    }
}
