/*
 * Work order attachment upload handler for the timeline screen. After an upload it makes
 * WoTimelineActivity reload with its current step collapsed again.
 */
package com.mibetro.customerportal.ui.attachment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

public class WoTimelineAttachmentUploadHandler extends BaseWoAttachmentUploadHandler {

    public WoTimelineAttachmentUploadHandler(int woId) {
        super(woId);
    }

    //Deserialize constructor
    @SuppressWarnings("UnusedDeclaration")
    private WoTimelineAttachmentUploadHandler(ParcelReader in) {
        super(in);
    }

    @Override
    public DelegatedUIAction<BaseActivity> getResultAction() {
        return activity -> {
            // Throws ClassCastException if the action runs on any activity other than
            // WoTimelineActivity.
            WoTimelineActivity timelineActivity = (WoTimelineActivity) activity;

            // The flag is set on a clone that is then installed, not on the activity's live
            // holder.
            WoTimelineActivity.UIDataHolder dataHolderClone = timelineActivity.getUiDataHolderClone();
            dataHolderClone.setResetCurrentStepCollapsed(true);
            timelineActivity.setDataHolder(dataHolderClone);

            // The holder is replaced and the first-fill state reset before loadDataAndUpdateUI, so
            // the reload sees both.
            timelineActivity.resetFirstFillUIPersistent();
            timelineActivity.loadDataAndUpdateUI();
        };
    }
}
