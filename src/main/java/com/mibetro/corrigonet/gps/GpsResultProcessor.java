package com.mibetro.corrigonet.gps;

import android.location.Location;

/**
 * GpsLocation's listeners call at most one of the two outcome methods.
 */
public interface GpsResultProcessor {
    /**
    * It is final location
    * @param loc
    */
    void onBestLocation(Location loc);
    void onFailedToGetLocation();
    boolean isGoodEnough(Location location);
}
