/*
 * Load task that asks the server whether past work orders must be rated before the wizard starts.
 * The background job sends an IsBulkVerifyPromptNecessary message online, then returns a UI
 * action. That action either shows BulkVerifyDialog for the held work zone or applies the
 * navigation that the subclass supplies through getStartWizardNavigation.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public abstract class CheckBulkVerificationTask extends DelegatedUIActionAsyncTask {

    private final WorkZoneWrapper _workZoneWrapper;

    public CheckBulkVerificationTask(final WorkZoneWrapper workZoneWrapper) {
        super(AsyncTaskKind.LOAD);
        _workZoneWrapper = workZoneWrapper;
    }

    public abstract CompoundNavigation getStartWizardNavigation();

    @Override
    public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext loadingContext) {
        final CheckBulkVerifyRequiredMessage checkBulkVerifyMsg = new CheckBulkVerifyRequiredMessage();
        loadingContext.sendMessageOnline(checkBulkVerifyMsg);

        // The flag is read inside the returned action, after sendMessageOnline has finished. If no
        // response set it, it stays false and the user goes straight to the wizard.
        return activity -> {
            if (checkBulkVerifyMsg.isBulkVerificationRequired()) {
                activity.showDialog(new BulkVerifyDialog(_workZoneWrapper));
            } else {
                activity.applyCompoundNavigation(getStartWizardNavigation());
            }
        };
    }
}
