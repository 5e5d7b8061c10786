/*
 * Looks up self-help content for the selected task and either shows it or skips straight ahead.
 * start sends a lookup request. If the server reports no self-help, it calls its own handler at
 * once. Otherwise it navigates to the self-help screen. The handler always continues to the
 * duplicates step, so both paths end at the same place.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.selfhelp.EmptyResult;
import com.mibetro.customerportal.ui.createwo.selfhelp.FindSelfHelpDataMessage;
import com.mibetro.customerportal.ui.createwo.selfhelp.SelfHelpType;
import com.mibetro.customerportal.ui.createwo.selfhelp.ShowSelfHelpNavigation;

public class SelfHelpStep extends AbstractStep<WoItemDataHolder, EmptyResult> {

    public SelfHelpStep() {
    }

    private SelfHelpStep(ParcelReader reader) {
        super(reader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) {
        final FindSelfHelpDataMessage findSelfHelpDataMessage = new FindSelfHelpDataMessage(
                getWizardData().getTaskId());
        // The request is sent synchronously on the loading thread, and its result is read on the
        // next line.
        loadingContext.getContext().getHttpClient().sendMessage(findSelfHelpDataMessage);
        if (findSelfHelpDataMessage.getSelfHelpData().getSelfHelpType() == SelfHelpType.NONE) {
            // With no self-help to show, the handler is called directly with a null result and
            // forward set to true. This is possible because ResultHandler ignores the result.
            return getHandler().handleResult(loadingContext, null, true);
        }
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity baseActivity) {
                // The step itself and the fetched data are passed to the navigation, so the
                // self-help screen can report back through this step.
                baseActivity.applyCompoundNavigation(
                        new ShowSelfHelpNavigation(SelfHelpStep.this, findSelfHelpDataMessage.getSelfHelpData()));
            }
        };
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, EmptyResult> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(
                DataSourceLoadingContext loadingContext, EmptyResult result, boolean forward) {
            // Hands a clone of the item data to the duplicates step, whatever result arrived.
            return startNextStep(loadingContext, DuplicatesStep.class, DuplicatesStep.ResultHandler.class,
                    getWizardDataClone());
        }

    }

}
