/*
 * Maps notification codes and run-flag codes to named notification kinds, and says which kinds
 * need user action. Each constant carries a notification type id and a run flag id. The two lookup
 * methods scan values() in declaration order and fall back to UNKNOWN when nothing matches.
 * isActionRequired and isSupported then classify the constant they return.
 */
package com.mibetro.customerportal.ui.wo;

@SuppressWarnings("UnusedDeclaration")
public enum NotificationType {
    UNKNOWN(-1, -1),
    NEW_WO_CREATED(31, Integer.MIN_VALUE),
    WO_PICKED_UP(34, Integer.MIN_VALUE),
    WO_REJECTED(35, 2),
    QUOTE_NEEDS_APPROVAL(36, 4),
    WORK_NEEDS_VERIFICATION(37, 6),
    WO_COMPLETED(38, Integer.MIN_VALUE),
    REQUEST_NEEDS_AUTHORIZING(39, 3),
    NEW_MESSAGE_FROM_PROVIDER(40, 1),
    ESTIMATE_NEEDS_APPROVAL(41, 5),
    VENDOR_INVOICE_ACTION_REQUIRED(42, 7),
    INTERNAL_COST_ACTION_REQUIRED(43, 8),
    WO_PUT_ON_HOLD(32, Integer.MIN_VALUE),
    WO_CANCELLED(33, Integer.MIN_VALUE),
    APPOINTMENT_CHANGED(44, Integer.MIN_VALUE);

    /**
     * Matched by fromNotificationTypeId; only UNKNOWN uses -1.
     */
    private final int _notificationTypeId;
    /**
     * Matched by fromRunFlagId. Six constants share Integer.MIN_VALUE, so this id cannot tell them
     * apart.
     */
    private final int _runFlagId;

    NotificationType(int notificationTypeId, int runFlagId) {
        _notificationTypeId = notificationTypeId;
        _runFlagId = runFlagId;
    }

    public static NotificationType fromNotificationTypeId(int notificationTypeId) {
        for (NotificationType notificationType : values()) {
            if (notificationType._notificationTypeId == notificationTypeId) return notificationType;
        }
        return UNKNOWN;
    }

    /**
     * Returns the first constant in declaration order whose run flag matches. So
     * fromRunFlagId(Integer.MIN_VALUE) yields NEW_WO_CREATED, and fromRunFlagId(-1) yields
     * UNKNOWN.
     */
    public static NotificationType fromRunFlagId(int runFlagId) {
        for (NotificationType notificationType : values()) {
            if (notificationType._runFlagId == runFlagId) return notificationType;
        }
        return UNKNOWN;
    }

    @Deprecated
    public static NotificationType[] getNeedsAttentionNotificationTypes() {
        // A new array is built on each call, so a caller that changes it does not affect other
        // callers.
        return new NotificationType[] {
                WO_REJECTED, WORK_NEEDS_VERIFICATION, NEW_MESSAGE_FROM_PROVIDER};
    }

    /**
     * Every current constant is listed in one of the two groups, so the default branch throws only
     * for a constant missing from both.
     */
    public boolean isActionRequired() {
        switch (this) {
            case WO_REJECTED:
            case QUOTE_NEEDS_APPROVAL:
            case WORK_NEEDS_VERIFICATION:
            case REQUEST_NEEDS_AUTHORIZING:
            case ESTIMATE_NEEDS_APPROVAL:
            case VENDOR_INVOICE_ACTION_REQUIRED:
            case INTERNAL_COST_ACTION_REQUIRED:
                return true;

            case NEW_MESSAGE_FROM_PROVIDER:
            case NEW_WO_CREATED:
            case WO_PICKED_UP:
            case WO_PUT_ON_HOLD:
            case WO_CANCELLED:
            case WO_COMPLETED:
            case APPOINTMENT_CHANGED:
            case UNKNOWN:
                return false;

            default:
                throw new IllegalArgumentException("Unsuppored notification type");
        }
    }

    /**
     * Covers the same seven constants for which isActionRequired returns true.
     * NEW_MESSAGE_FROM_PROVIDER has run flag 1 but is not supported here.
     */
    public boolean isSupported() {
        switch (this) {
        case WO_REJECTED:
        case QUOTE_NEEDS_APPROVAL:
        case WORK_NEEDS_VERIFICATION:
        case REQUEST_NEEDS_AUTHORIZING:
        case ESTIMATE_NEEDS_APPROVAL:
        case VENDOR_INVOICE_ACTION_REQUIRED:
        case INTERNAL_COST_ACTION_REQUIRED:
            return true;
        default:
            return false;
        }
    }
}
