/*
 * Decides whether creating a work order without an assignee is allowed, warned about or forbidden,
 * as a static test over the data holder and the theme settings.
 */
package com.mibetro.customerportal.ui.createwo.warning;

import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;

public final class UnassignedWoCheckHelper {
    private UnassignedWoCheckHelper() {
    }

    public enum CheckResult {
        OK,
        WARNING,
        ERROR
    }

    public static CheckResult check(CreateWoDataHolder dataHolder, ThemeSettings settings) {
        // An assignee id of 0 means none is set; limited-access asset mode skips the test
        // entirely.
        if (dataHolder.getUiState().getAssigneeId() == 0
                && !dataHolder.isLimitedAccessAssetMode()) {
            if (settings.getAssignmentMode().isAssisted()) {
                // Any other creation mode, or a non-assisted assignment mode, falls through to OK;
                // e.g. assignee 0, assisted mode and FORBIDDEN give ERROR.
                switch (settings.getUnassignedWoCreationMode()) {
                    case FORBIDDEN:
                        return CheckResult.ERROR;
                    case ALLOWED_WITH_WARNING:
                        return CheckResult.WARNING;
                }
            }
        }
        return CheckResult.OK;
    }
}
