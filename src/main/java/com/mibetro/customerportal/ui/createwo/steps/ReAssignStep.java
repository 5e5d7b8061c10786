/*
 * Wizard step that lets the user pick a new assignee for the work order being created, then sends
 * the choice to the server and folds the result back into the shared wizard data. start launches
 * the reassign wizard with a copy of the current data, and ResultHandler receives the chosen
 * assignee. ResultHandler either shows an error or returns control to the parent handler with the
 * updated data.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.review.CreateWoReviewActivity;
import com.mibetro.customerportal.ui.wo.assignee.AssigneeHelper;
import com.mibetro.customerportal.ui.wo.assignee.CreateWoReAssignData;
import com.mibetro.customerportal.ui.wo.assignee.CreateWoReAssignMessage;
import com.mibetro.customerportal.ui.wo.assignee.CreateWoReAssignResultHandler;
import com.mibetro.customerportal.ui.wo.assignee.ReAssignResult;
import com.mibetro.customerportal.ui.wo.assignee.ReAssignWizard;

public class ReAssignStep extends AbstractStep<CreateWoDataHolder, ReAssignResult> {

    public ReAssignStep() {
    }

    private ReAssignStep(ParcelReader reader) {
        super(reader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(final DataSourceLoadingContext loadingContext) {
        // The reassign wizard returns to the review screen class given here, and
        // CreateWoReAssignResultHandler wraps this step so the pick is routed back through it.
        return ReAssignWizard.startWizard(CreateWoReviewActivity.class,
                loadingContext, new CreateWoReAssignData(getWizardData()), new CreateWoReAssignResultHandler(this));
    }

    public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, ReAssignResult> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(
                final DataSourceLoadingContext loadingContext, final ReAssignResult result, boolean forward) {
            // Works on a clone, so if the assignee check fails below, the wizard's stored data is
            // left unchanged.
            final CreateWoDataHolder dataHolder = getWizardDataClone();
            final CreateWoReAssignMessage message =
                    new CreateWoReAssignMessage(dataHolder, result.getAssignee().getServerId());
            // The send is online and completes before isCoiMissing is read, so that flag comes
            // from the server response.
            loadingContext.sendMessageOnline(message);
            // When the server reports a missing COI, only an error alert is returned and the
            // wizard does not advance or update its state.
            if (message.isCoiMissing()) {
                return new DelegatedUIAction<BaseActivity>() {
                    public void showUI(BaseActivity baseActivity) {
                        baseActivity.alert(LS.fromResId(R.string.Cmn_DlgTitle_Error),
                                AssigneeHelper.getAssigneeMissingCOIErrorMessage(result.getAssignee()));
                    }
                };
            }
            dataHolder.updateWoWizardState(message.getWoWizardState(), message.getUiState());
            // The updated clone goes to the parent with forward set to false, handing control back
            // instead of starting a further step.
            return getParentHandler().handleResult(loadingContext, dataHolder, false);
        }

    }

}
