/*
 * Hands the outcome of a reassignment to the work-order wizard's reassign step. The step's
 * handling runs as a background task on whichever activity is current when the result arrives. The
 * step is parcelled after the base handler's data so the handler can be rebuilt from a parcel.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.ui.createwo.steps.ReAssignStep;

public class CreateWoReAssignResultHandler extends ReAssignResultHandler {
    private final ReAssignStep _wizardStep;

    /**
     * Reads in the same order writeToParcel writes: base fields first, then the wizard step.
     */
    private CreateWoReAssignResultHandler(ParcelReader in) {
        super(in);
        _wizardStep = in.readMibetroParcelable();
    }

    public CreateWoReAssignResultHandler(ReAssignStep wizardStep) {
        _wizardStep = wizardStep;
    }

    @Override
    public void handleResult(BaseActivity currentActivity, final ReAssignResult assignResult) {
        // The step's handleResult runs inside the task's background job and returns the UI action
        // the task then delivers. The flag is false here, as in the providers list's click
        // handling.
        currentActivity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) {
                return _wizardStep.handleResult(context, assignResult, false);
            }
        });
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        // The step must follow the base data so that the private ParcelReader constructor reads it
        // back in the right position.
        super.writeToParcel(out);
        out.writeMibetroParcelable(_wizardStep);
    }
}
