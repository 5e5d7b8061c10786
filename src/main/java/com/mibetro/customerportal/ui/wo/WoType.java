/*
 * Maps numeric work-order type ids to constants; fromInt returns Unknown for any id not listed.
 */
package com.mibetro.customerportal.ui.wo;

public enum WoType {
    Unknown(0),
    Basic(1),
    PmRm(2),
    Turn(3),
    Request(4);

    private final int _typeId;

    WoType(int typeId) {
        _typeId = typeId;
    }

    public static WoType fromInt(int typeId) {
        for (WoType type : WoType.values())
            if (type._typeId == typeId)
                return type;

        return Unknown;
    }
}
