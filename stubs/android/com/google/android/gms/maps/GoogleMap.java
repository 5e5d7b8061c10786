// Stands in for Play services' GoogleMap (play-services-maps, a map renderer not run here): it draws
// nothing, but keeps the markers, camera, style, padding and settings the app sets and calls the
// app's listeners as the map does. Each marker is a view of its MapView (described by its title) that
// a tap on calls the marker click listener; a tap on the map itself calls the map click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final ViewGroup _view;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final UiSettings _uiSettings = new UiSettings();
    private final Map<Marker, View> _markers = new LinkedHashMap<>();
    private CameraPosition _cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private float _maxZoomPreference = MAX_ZOOM;
    private final int[] _padding = new int[4];
    private boolean _myLocationEnabled;
    private MapStyleOptions _mapStyle;
    private OnMarkerClickListener _onMarkerClickListener;
    private OnMapClickListener _onMapClickListener;
    private OnCameraMoveListener _onCameraMoveListener;

    GoogleMap(ViewGroup view) {
        _view = view;
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return _cameraPosition;
    }

    /** @return false when the style's JSON does not parse. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
        } catch (JSONException e) {
            return false;
        }
        _mapStyle = style;
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        _myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        _padding[0] = left;
        _padding[1] = top;
        _padding[2] = right;
        _padding[3] = bottom;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        _maxZoomPreference = maxZoomPreference;
    }

    public void resetMinMaxZoomPreference() {
        _maxZoomPreference = MAX_ZOOM;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        View markerView = new View(_view.getContext());
        markerView.setContentDescription(options.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener or when it declines, the map centres on the tapped marker.
                if (_onMarkerClickListener == null || !_onMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), _cameraPosition.zoom));
                }
            }
        });
        _view.addView(markerView, 0, 0);
        _markers.put(marker, markerView);
        return marker;
    }

    public void clear() {
        for (View markerView : _markers.values()) {
            _view.removeView(markerView);
        }
        _markers.clear();
    }

    /** A tap on the map, away from the markers, at the camera's target. */
    void click() {
        if (_onMapClickListener != null) {
            _onMapClickListener.onMapClick(_cameraPosition.target);
        }
    }

    public void moveCamera(CameraUpdate update) {
        _cameraPosition = new CameraPosition(update.target, zoomFor(update));
        if (_onCameraMoveListener != null) {
            _onCameraMoveListener.onCameraMove();
        }
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** The camera is at the update's place at once; the callback hears the end after the duration. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    /** The zoom that fits the bounds into the view less its padding, at most the max zoom preference. */
    private float zoomFor(CameraUpdate update) {
        if (update.bounds == null) {
            return Math.min(update.zoom, _maxZoomPreference);
        }
        float density = _view.getResources().getDisplayMetrics().density;
        float width = Math.max(1, (_view.getWidth() - _padding[0] - _padding[2]) / density);
        float height = Math.max(1, (_view.getHeight() - _padding[1] - _padding[3]) / density);
        LatLngBounds bounds = update.bounds;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        // At zoom z the world is 256 * 2^z dp wide.
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) zoom = Math.min(zoom, Math.log(width * 360 / (256 * lngSpan)) / Math.log(2));
        if (latSpan > 0) zoom = Math.min(zoom, Math.log(height * 180 / (256 * latSpan)) / Math.log(2));
        return (float) Math.max(MIN_ZOOM, Math.min(zoom, _maxZoomPreference));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _onMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        _onCameraMoveListener = listener;
    }

    /** The map is loaded as soon as the main thread runs on. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
