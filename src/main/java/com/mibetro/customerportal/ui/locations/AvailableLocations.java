/*
 * Enum of three location-availability states, each tied to the int code 0, 1 or 2; fromInt maps a
 * code back to its constant by a linear search.
 */
package com.mibetro.customerportal.ui.locations;

public enum AvailableLocations {
    NO_LOCATIONS(0),
    ONE_LOCATION(1),
    MANY_LOCATIONS(2);

    private final int _val;

    static public AvailableLocations fromInt(int val) {
        for (AvailableLocations value: values()) {
            if (value._val == val)
                return value;
        }
        // Any code other than 0, 1 or 2, for example 3, ends up here.
        throw new IllegalArgumentException("Unknown AvailableLocations value: "+val);
    }

    AvailableLocations(int val) {
        _val = val;
    }
}
