/*
 * Maps numeric verification ratings from 1 to 5 to constants and picks an icon for each. Unknown
 * uses Integer.MIN_VALUE, so fromInt returns it only as the fallback for unmatched values.
 */
package com.mibetro.customerportal.ui.wo;

import androidx.annotation.DrawableRes;

import com.mibetro.customerportal.R;

public enum WoVerificationRating {
    Unknown(Integer.MIN_VALUE),
    NotVerified(1),
    Negative(2),
    Neutral(3),
    Positive(4),
    NotCompleted(5);

    private final int _value;

    WoVerificationRating(int value) { _value = value; }

    public static WoVerificationRating fromInt(int type) {
        for (WoVerificationRating item : values())
            if (item._value == type)
                return item;

        return Unknown;
    }

    /**
     * Negative and NotCompleted get the red icon, Neutral the yellow and Positive the green.
     * Unknown and NotVerified return 0, meaning no icon.
     */
    @DrawableRes
    public int getIconResId() {
        @DrawableRes int resId;

        switch (this) {
            case Negative:
            case NotCompleted:
                resId = R.drawable.ic_verified_work_red;
                break;
            case Unknown:
            case NotVerified:
                resId = 0;
                break;
            case Neutral:
                resId = R.drawable.ic_verified_work_yellow;
                break;
            case Positive:
                resId = R.drawable.ic_verified_work_green;
                break;
            default:
                resId = 0;
                break;
        }

        return resId;
    }

    public int getValue() {
        return _value;
    }
}
