/*
 * Maps the integer type codes of custom fields to enum constants, with PICK_LIST at -1.
 */
package com.mibetro.customerportal.ui.customfields;

public enum CustomFieldType {
    PICK_LIST(-1),
    UNKNOWN(0),
    STRING(1),
    INTEGER(2),
    FLOAT(3),
    MONEY(4),
    PHONE(5),
    DATE(6),
    TIME(7),
    BOOL(8),
    URL(9),
    TEXT(10),
    ONLINE_PICK_LIST(11);

    private final int type;

    private CustomFieldType(int type) {
        this.type = type;
    }

    /**
     * Scans values() in order. A code with no match, such as 42, yields UNKNOWN instead of
     * throwing.
     */
    public static CustomFieldType fromInt(int value) {
        for (CustomFieldType item : values()) {
            if (item.type == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
