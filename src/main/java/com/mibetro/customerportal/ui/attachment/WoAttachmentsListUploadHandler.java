/*
 * Work order attachment upload handler whose result action reloads the current activity's data and
 * refreshes its UI, so the list shows the new attachment.
 */
package com.mibetro.customerportal.ui.attachment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public class WoAttachmentsListUploadHandler extends BaseWoAttachmentUploadHandler {

    public WoAttachmentsListUploadHandler(int woId) {
        super(woId);
    }

    //Deserialize constructor
    @SuppressWarnings("UnusedDeclaration")
    private WoAttachmentsListUploadHandler(ParcelReader in) {
        super(in);
    }

    @Override
    public DelegatedUIAction<BaseActivity> getResultAction() {
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity activity) {
                ((ActivityWithDataSource<?, ?>)activity).loadDataAndUpdateUI();
            }
        };
    }
}
