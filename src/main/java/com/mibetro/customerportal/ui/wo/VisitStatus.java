/*
 * Maps numeric visit status ids to enum values and to a status icon. fromInt returns Unknown for
 * any id that matches no constant.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.customerportal.R;

public enum VisitStatus {
    Unknown(Integer.MIN_VALUE),
    None(0),
    Bad(1),
    Good(2);

    private final int _id;

    private VisitStatus(int id) {
        this._id = id;
    }

    public static VisitStatus fromInt(int id) {
        for (VisitStatus val : values()) {
            if (val._id == id)
                return val;
        }
        return Unknown;
    }

    /**
     * Only Good and Bad have icons; every other status returns 0 as its resource id.
     */
    public int getIconResId() {
        switch (this) {
            case Good:
                return R.drawable.ic_verified_work_green;
            case Bad:
                return R.drawable.ic_verified_work_red;
            default:
                return 0;
        }
    }
}
