/*
 * Passes a result returned by another activity on to a wizard step. handleResult starts an async
 * task on the activity. Its background job converts the raw result through the subclass's
 * convertResult and passes it to the step's handleResult. The UI action the step returns becomes
 * the job's result. The step is written after the base handler state, so the handler can be
 * restored together with the step.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.ui.ActivityResultHandler;

public abstract class BaseWizardActivityResultHandler<T extends MibetroParcelable, ResultT extends MibetroParcelable> extends ActivityResultHandler<T> {

    private final AbstractStep<?, ResultT> _wizardStep;

    public BaseWizardActivityResultHandler(final ParcelReader in) {
        super(in);
        _wizardStep = in.readMibetroParcelable();
    }

    public BaseWizardActivityResultHandler(final AbstractStep<?, ResultT> wizardStep) {
        _wizardStep = wizardStep;
    }

    /**
     * Called inside makeBackgroundJob, so the conversion runs as part of the task's job and not
     * when handleResult is called.
     */
    public abstract ResultT convertResult(final T result);

    @Override
    public void handleResult(final BaseActivity activity, final T result) {
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext loadingContext) {
                // The result captured here is the one passed to handleResult; the false argument
                // goes to the step's handleResult unchanged.
                return _wizardStep.handleResult(loadingContext, convertResult(result), false);
            }
        });
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_wizardStep);
    }
}
