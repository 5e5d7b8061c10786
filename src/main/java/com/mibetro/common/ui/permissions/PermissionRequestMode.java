package com.mibetro.common.ui.permissions;

public enum PermissionRequestMode {
    /* Weak permission mode, system permission dialog is shown at every try (if available). */
    REQUEST_INSTANTLY,
    /* Dialog is shown, describing why permission is needed, each time (if allowed). If denied,
    permission request action is dropped, deniedAction is executed. */
    DIALOG_SKIP_DENIED_FOREVER,
    /* Dialog, describing why permission is needed with "Cancel"/"Go to Settings" is shown each time,
    except of case when cancel button has been already pressed.
    Works more strict from previous mode, prefer when App cannot be functional without this permission. */
    DIALOG_FORCE_DENIED_FOREVER;

    /**
     * True for both dialog modes, so only REQUEST_INSTANTLY skips the rationale. When this is true
     * and a denied action is set, a denial runs that action instead of showing another dialog.
     */
    public boolean isRationaleShownBeforeRequest() {
        return this == DIALOG_SKIP_DENIED_FOREVER || this == DIALOG_FORCE_DENIED_FOREVER;
    }
}
