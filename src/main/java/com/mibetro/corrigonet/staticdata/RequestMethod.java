/*
 * Maps a server integer to how a request is chosen, drill-down or search, with UNKNOWN for any
 * other value such as 7.
 */
package com.mibetro.corrigonet.staticdata;

public enum RequestMethod {

    UNKNOWN(Integer.MIN_VALUE), DRILL_DOWN(0), SEARCH(1);

    private final int _value;

    private RequestMethod(int value) {
        _value = value;
    }

    public static RequestMethod fromInt(int i) {
        for (RequestMethod rm : values()) {
            if (rm._value == i) {
                return rm;
            }
        }
        return UNKNOWN;
    }
}
