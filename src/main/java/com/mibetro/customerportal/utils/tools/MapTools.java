/*
 * Applies the app's raw map style resource to a GoogleMap and turns both failure cases into an
 * unchecked RuntimeException.
 */
package com.mibetro.customerportal.utils.tools;

import android.content.Context;
import android.content.res.Resources;

import com.mibetro.customerportal.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

public class MapTools {
    public static void disableVenues(Context context, GoogleMap googleMap) {
        try {
            // setMapStyle returns false when the style JSON cannot be parsed. Loading throws
            // Resources.NotFoundException when the resource is absent, and that exception is
            // wrapped below.
            if (!googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    context, R.raw.map_style))) {
                throw new RuntimeException("Map style parsing failed");
            }
        } catch (Resources.NotFoundException e) {
            throw new RuntimeException("Map style is missing", e);
        }
    }
}
