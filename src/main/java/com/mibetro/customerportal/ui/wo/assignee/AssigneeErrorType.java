/*
 * Maps the integer error codes sent for an assignee to named levels, with UNKNOWN catching any
 * code not listed.
 */
package com.mibetro.customerportal.ui.wo.assignee;

public enum AssigneeErrorType {

    UNKNOWN(Integer.MIN_VALUE),
    NO_ERROR(0),
    MISSING_COI_WARNING(1),
    EXPIRING_COI_WARNING(2),
    MISSING_COI_ERROR(3);

    private final int _typeId;

    AssigneeErrorType(int typeId) {
        _typeId = typeId;
    }

    public static AssigneeErrorType fromInt(int value) {
        // Scans every constant in declaration order; an unmatched value, e.g. 9, returns UNKNOWN
        // rather than null.
        final AssigneeErrorType[] types = AssigneeErrorType.values();
        for (AssigneeErrorType type : types) {
            if (type._typeId == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getTypeId() {
        return _typeId;
    }
}
