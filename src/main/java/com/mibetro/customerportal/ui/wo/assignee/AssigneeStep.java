/*
 * Wizard step whose start opens AssigneeListActivity for itself, and whose result handler checks
 * the chosen assignee's error level. A missing-COI error stops the flow with an alert. Any other
 * level, warnings included, stores the assignee in a clone of the wizard data and passes that
 * clone to the parent handler.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.R;

public class AssigneeStep extends AbstractStep<ReAssignDataHolder, Assignee> {

    public AssigneeStep() {
        super();
    }

    private AssigneeStep(ParcelReader parcelIn) {
        super(parcelIn);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext context) {
        // The returned action runs later with an activity instance; the step passes itself so the
        // list screen can hand the chosen assignee back to it.
        return instance -> AssigneeListActivity.show(instance, this);
    }

    public static class ResultHandler extends AbstractStepResultHandler<ReAssignDataHolder, Assignee> {

        public ResultHandler() {
            super();
        }

        private ResultHandler(final ParcelReader parcelIn) {
            super(parcelIn);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext context,
                                                            final Assignee assignee,
                                                            boolean isRetry) {

            AssigneeErrorType errorInfo = assignee.getErrorInfo();
            // Only MISSING_COI_ERROR blocks; MISSING_COI_WARNING, EXPIRING_COI_WARNING and UNKNOWN
            // go on just as NO_ERROR does.
            if (AssigneeErrorType.MISSING_COI_ERROR == errorInfo) {
                return new DelegatedUIAction<BaseActivity>() {

                    @Override
                    public void showUI(BaseActivity instance) {
                        instance.alert(LS.fromResId(R.string.Cmn_DlgTitle_Error), AssigneeHelper.getAssigneeMissingCOIErrorMessage(assignee));
                    }
                };
            }
            else {
                // The assignee is set on a clone, not on the shared wizard data, before the parent
                // handler receives it with the same isRetry flag.
                final ReAssignDataHolder build = getWizardDataClone();
                build.setAssignee(assignee);

                return getParentHandler().handleResult(context, build, isRetry);
            }
        }
    }
}
