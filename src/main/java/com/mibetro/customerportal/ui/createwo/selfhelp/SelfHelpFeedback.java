/*
 * Lists the answers a user can give after self-help. Each answer has a label resource, the
 * feedback code reported for it, and whether it is offered when the request has one item or
 * several. The two cancel answers share code 0 and differ only in which case shows them.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.customerportal.R;

public enum SelfHelpFeedback {

    NO_SELECTION(-1, -1, false, false),
    POSITIVE_CANCEL_REQUEST_CREATION(R.string.Enum_SelfHelpFeedback_PositiveCancelRequestCreation, 0, true, false),
    POSITIVE_CANCEL_ADDING_ITEM(R.string.Enum_SelfHelpFeedback_PositiveCancelAddingItem, 0, false, true),
    POSITIVE_CONTINUE(R.string.Enum_SelfHelpFeedback_PositiveContinue, 1, true, true),
    NEGATIVE(R.string.Enum_SelfHelpFeedback_Negative, 2, true, true);

    private final int _stringResourceId;
    private final int _feedback;
    private final boolean _isForMultipleItems;
    private final boolean _isForSingleItem;

    private SelfHelpFeedback(int stringResourceId, int feedback, boolean isForSingleItem, boolean isForMultipleItems) {
        _stringResourceId = stringResourceId;
        _feedback = feedback;
        _isForSingleItem = isForSingleItem;
        _isForMultipleItems = isForMultipleItems;
    }

    /**
     * Matches on the label resource id, not the feedback code. Any id that matches no label yields
     * NO_SELECTION, and so does -1.
     */
    public static SelfHelpFeedback getSelectionFromInt(int labelId)  {
        SelfHelpFeedback result = NO_SELECTION;
        for  (SelfHelpFeedback selection: values()) {
            if  (selection.getLabelId() == labelId) {
                result  = selection;
                break;
            }
        }
        return  result;
    }

    public int getFeedback() { return _feedback; }

    public int getLabelId() { return _stringResourceId; }

    /**
     * NO_SELECTION is hidden in both cases.
     */
    public boolean isVisible(boolean isMultipleItems) {
        return isMultipleItems ? _isForMultipleItems : _isForSingleItem;
    }
}
