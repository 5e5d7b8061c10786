// Stands in for Play services' LocationRequest (play-services-location).
package com.google.android.gms.location;

/**
 * Unlike the library, no getter reads back the interval or priority.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long _interval;
    private long _fastestInterval;
    private int _priority;

    public LocationRequest setInterval(long millis) {
        _interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        _fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        _priority = priority;
        return this;
    }

    public long getFastestInterval() {
        return _fastestInterval;
    }
}
