/*
 * A sharing state mapped to integer ids. fromInt returns the constant whose id matches and falls
 * back to UNKNOWN for any other value; for example, 5 gives UNKNOWN.
 */
package com.mibetro.customerportal.ui.customfields;

public enum WonSharedMode {
    UNKNOWN(Integer.MIN_VALUE),
    LOCAL(-1),
    USED_TO_BE_SHARED(0),
    SHARED_READ_ONLY(1),
    SHARED_READ_WRITE(2);

    private final int _modeId;

    WonSharedMode(int modeId) {
        _modeId = modeId;
    }

    public static WonSharedMode fromInt(int value) {
        for (WonSharedMode m : values()) {
            if (m._modeId == value) return m;
        }
        return UNKNOWN;
    }

    public int getModeId() {
        return _modeId;
    }

    /**
     * USED_TO_BE_SHARED counts as read-only without counting as shared, while SHARED_READ_WRITE is
     * shared but not read-only.
     */
    public boolean isReadOnly() {
        return (SHARED_READ_ONLY == this) || (USED_TO_BE_SHARED == this);
    }

    public boolean isShared() {
        return (SHARED_READ_ONLY == this) || (SHARED_READ_WRITE == this);
    }
}
