/*
 * Maps the server's duration unit codes to units. fromInt scans all values, so 5 gives YEAR and
 * any unmatched code, such as 2, gives UNKNOWN.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

public enum WarrantyDurationUnit {
    UNKNOWN(0),
    DAY(1),
    YEAR(5);

    private final int _value;

    WarrantyDurationUnit(int value) {
        _value = value;
    }

    public static WarrantyDurationUnit fromInt(int value) {
        for (WarrantyDurationUnit enumValue : values()) {
            if (enumValue._value == value) {
                return enumValue;
            }
        }

        return UNKNOWN;
    }

    public int getValue() {
        return _value;
    }
}
