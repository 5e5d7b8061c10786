/*
 * Maps the server's integer code for creating unassigned work orders to a mode constant.
 */
package com.mibetro.corrigonet.staticdata;

public enum UnassignedWoCreationMode {
    FORBIDDEN(0),
    ALLOWED(1),
    ALLOWED_WITH_WARNING(-1);

    private final int _value;

    private UnassignedWoCreationMode(int value) {
        _value = value;
    }

    public static UnassignedWoCreationMode fromInt(int value) {
        for (UnassignedWoCreationMode mode : values()) {
            if (mode.getValue() == value)
                return mode;
        }
        // An unmatched code such as 5 falls back to FORBIDDEN, while -1 yields
        // ALLOWED_WITH_WARNING.
        return FORBIDDEN;
    }

    public int getValue() {
        return _value;
    }
}
