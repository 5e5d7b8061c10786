/*
 * Chooses which search sub-step to start for picking a work order item, based on what the
 * connected server supports. Newer servers get the issue search, and others fall back to task
 * search. Each branch builds its own kind of data holder.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;

public class SearchWoItemStep extends BaseWoItemStep {

    public SearchWoItemStep() {
    }

    private SearchWoItemStep(ParcelReader reader) {
        super(reader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) {
        WoItemDataHolder woItemDataHolder;
        Class stepClass;
        Class resultHandlerClass;
        // The check uses the logged-in user's data, so the choice can differ per server the user
        // is connected to.
        if (ServerVersionHelper.isIssueSearchSupported(loadingContext.getUserData())) {
            woItemDataHolder = getWizardData().createIssueSearchWoItemDataHolder();
            stepClass = IssueSearchStep.class;
            resultHandlerClass = IssueSearchStep.ResultHandler.class;
        } else {
            woItemDataHolder = getWizardData().createSearchWoItemDataHolder();
            stepClass = TaskSearchStep.class;
            resultHandlerClass = TaskSearchStep.ResultHandler.class;
        }
        // The step class, its result handler class and the prepared holder are started together as
        // a child step, so they must stay paired as chosen above.
        return startChildStep(loadingContext, stepClass, resultHandlerClass, woItemDataHolder);
    }

}
