/*
 * Lists the choices offered after a work order is created, each with a numeric id and a string
 * resource for its label.
 */
package com.mibetro.customerportal.ui.createwo.confirmation;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public enum PostCreationAction implements Displayable {
    ESTIMATE(1, R.string.Enum_PostCreationAction_Estimate),
    QUOTE(2, R.string.Enum_PostCreationAction_Quote),
    DEFER(3, R.string.Enum_PostCreationAction_Defer),
    /**
     * Ids are explicit and don't follow declaration order: WORK_DONE is fourth but has id 0, so
     * use getId, not ordinal.
     */
    WORK_DONE(0, R.string.Enum_PostCreationAction_WorkDone),
    REQUEST_APPROVAL(4, R.string.Enum_PostCreationAction_RequestApproval),
    REQUEST_APPROVAL_ON_BEHALF(5, R.string.Enum_PostCreationAction_RequestApprovalOnBehalf);

    private final int _id;
    private final int _titleResId;

    private PostCreationAction(int id, int titleResId) {
        _id = id;
        _titleResId = titleResId;
    }

    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    public int getId() {
        return _id;
    }
}
