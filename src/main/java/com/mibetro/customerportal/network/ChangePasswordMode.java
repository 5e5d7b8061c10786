/*
 * Maps server integer codes to password-change modes; codes with no match become UNKNOWN, which
 * still allows a password change because only DISABLED refuses.
 */
package com.mibetro.customerportal.network;

public enum ChangePasswordMode {

    UNKNOWN(Integer.MIN_VALUE),

    DISABLED(0),

    ENABLED(1),

    EMAIL_ONLY(2);

    private final int _id;

    ChangePasswordMode(int id) {
        _id = id;
    }

    public static ChangePasswordMode fromInt(int id) {
        for (ChangePasswordMode value : values()) {
            if (value._id == id) return value;
        }
        // For example, fromInt(3) matches no constant and lands here.
        return UNKNOWN;
    }

    public boolean canChangePassword() {
        return (DISABLED != this);
    }

    public boolean isEmailOnlyMode() {
        return (EMAIL_ONLY == this);
    }

}
