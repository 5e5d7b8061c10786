/*
 * Reassignment modes that take their numbers from the same-named AssignmentMode constants, so both
 * enums decode a server value to matching modes.
 */
package com.mibetro.corrigonet.staticdata;

public enum ReAssignmentMode {
    UNKNOWN(AssignmentMode.UNKNOWN.getValue()),
    NONE(AssignmentMode.NONE.getValue()),
    ASSISTED(AssignmentMode.ASSISTED.getValue()),
    ASSISTED_WITH_SEARCH(AssignmentMode.ASSISTED_WITH_SEARCH.getValue());


    private final int _value;

    private ReAssignmentMode(int value) {
        _value = value;
    }

    /**
     * Compares i against each constant's value and returns UNKNOWN when none matches.
     */
    public static ReAssignmentMode fromInt(int i) {
        for (ReAssignmentMode mode : values()) {
            if (mode.getValue() == i) {
                return mode;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return _value;
    }
}
