/*
 * Lists the work-order timeline steps, each with a numeric step id, a title string resource and a
 * tint color resource. fromInt maps ids from JSON to steps and falls back to Unknown.
 * getAllEnabledStepTypesSorted builds the ordered list of steps the theme allows, and isLastStep
 * works from that same list.
 */
package com.mibetro.customerportal.ui.wo;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public enum WoTimelineStepType implements Displayable {
    Unknown(0, R.string.Cmn_Value_Unknown, R.color.clrStandard),
    Submitted(1, R.string.Enum_WoTimelineStepType_Submitted, R.color.clrSubmittedUi),
    Acknowledged(2, R.string.Enum_WoTimelineStepType_Acknowledged, R.color.clrAcknowledgedUi),
    WorkStarted(3, R.string.Enum_WoTimelineStepType_WorkStarted, R.color.clrWorkStartedUi),
    WorkDone(4, R.string.Enum_WoTimelineStepType_WorkCompleted, R.color.clrWorkDoneUi),
    Verified(5, R.string.Enum_WoTimelineStepType_Verified, R.color.clrVerifiedUi),
    InvoiceApproved(6, R.string.Enum_WoTimelineStepType_InvoiceApproved, R.color.clrInvoiceApprovedUi);

    private final int _stepId;
    private final int _titleResId;
    private final int _tintColorResId;

    WoTimelineStepType(int stepId, @StringRes int titleResId, @ColorRes int tintColorResId) {
        _stepId = stepId;
        _titleResId = titleResId;
        _tintColorResId = tintColorResId;
    }

    /**
     * A linear search over the constants. An id with no match, for example 9, returns Unknown.
     */
    public static WoTimelineStepType fromInt(int stepId) {
        for (WoTimelineStepType item : values())
            if (item._stepId == stepId)
                return item;

        return Unknown;
    }

    public int getStepId() {
        return this._stepId;
    }

    /**
     * The four fixed steps always come first, in order. Verified and InvoiceApproved are appended
     * only when the theme enables them, and Unknown is never included.
     */
    public static List<WoTimelineStepType> getAllEnabledStepTypesSorted(ThemeSettings themeSettings) {
        List<WoTimelineStepType> woTimelineStepTypes = new ArrayList<>();
        woTimelineStepTypes.add(Submitted);
        woTimelineStepTypes.add(Acknowledged);
        woTimelineStepTypes.add(WorkStarted);
        woTimelineStepTypes.add(WorkDone);
        if (themeSettings.isVerificationRatingEnabled())
            woTimelineStepTypes.add(Verified);
        if (themeSettings.isInvoiceApprovalEnabled())
            woTimelineStepTypes.add(InvoiceApproved);
        return woTimelineStepTypes;
    }

    /**
     * Returns true for the final enabled step and also for any step missing from the list. For
     * example, with verification enabled and invoice approval disabled the list has 5 entries:
     * Verified has index 4, and 4 + 1 == 5 gives true. InvoiceApproved and Unknown return true
     * because they are not in the list.
     */
    public boolean isLastStep(ThemeSettings themeSettings) {
        List<WoTimelineStepType> allWoTimelineStepData = getAllEnabledStepTypesSorted(themeSettings);
        return !allWoTimelineStepData.contains(this)
                || allWoTimelineStepData.indexOf(this) + 1 == allWoTimelineStepData.size();
    }

    public int getTintColorResId() {
        return _tintColorResId;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }
}
