/*
 * Maps integer codes 0 to 3 to kinds of self-help content. fromInt returns the matching value, so
 * fromInt(3) gives YOUTUBE and an unknown code such as 7 gives NONE.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

public enum SelfHelpType {
    NONE(0),
    HTML(1),
    HYPERLINK(2),
    YOUTUBE(3);

    private final int _type;

    SelfHelpType(int type) {
        _type = type;
    }

    public static SelfHelpType fromInt(int pType) {
        for (SelfHelpType selfHelpType : SelfHelpType.values()) {
            if (selfHelpType.getType() == pType) {
                return selfHelpType;
            }
        }

        return NONE;
    }

    public int getType() {
        return _type;
    }
}
