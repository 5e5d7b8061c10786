/*
 * Maps server work order status ids to named statuses and answers which actions each status
 * allows.
 */
package com.mibetro.customerportal.ui.wo;

public enum WoStatus {
    Unknown(0),
    Open(1),
    Paused(2),
    Cancelled(3),
    New(6),
    OnHold(7),
    InProgress(8),
    Completed(9);

    private final int _statusId;

    WoStatus(int statusId) {
        _statusId = statusId;
    }

    /**
     * Linear search over all constants. Any id with no match, such as 4 or 5, becomes Unknown
     * rather than failing.
     */
    public static WoStatus fromInt(int value) {
        for (WoStatus status : WoStatus.values()) {
            if (status._statusId == value) {
                return status;
            }
        }

        return Unknown;
    }

    public boolean canChangeSchedule() {
        switch (this) {
            case Open:
            case New:
            case OnHold:
                return true;
            default:
                return false;
        }
    }

    public boolean canDefer() {
        switch (this) {
            case InProgress:
            case New:
            case Open:
            case Paused:
                return true;
            default:
                return false;
        }
    }

    public boolean isOnHold() {
        return this == OnHold;
    }

    /**
     * Unknown counts as terminal along with Cancelled and Completed, so unrecognised server
     * statuses are treated as finished.
     */
    public boolean isTerminal() {
        switch (this) {
            case Cancelled:
            case Completed:
            case Unknown:
                return true;
            default:
                return false;
        }
    }
}
