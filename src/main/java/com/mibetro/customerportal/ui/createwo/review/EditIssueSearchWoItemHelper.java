/*
 * Edits or deletes an issue-search work order item from the review screen. Editing the asset
 * reopens asset disambiguation when the search result holds a user-chosen asset list item, and
 * otherwise restarts the issue search. Editing the task always restarts the issue search. Deletion
 * passes the item to a SearchWoItemStep set up with the delete handler. Every path runs inside a
 * background DelegatedUIActionAsyncTask and returns the delegated UI action produced by the step
 * it starts.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchResult;
import com.mibetro.customerportal.ui.createwo.search.IssueSearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.AssetDisambiguationStep;
import com.mibetro.customerportal.ui.createwo.steps.BaseWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.IssueSearchStep;
import com.mibetro.customerportal.ui.createwo.steps.SearchWoItemStep;

public class EditIssueSearchWoItemHelper extends EditWoItemHelper {
    public EditIssueSearchWoItemHelper(final BaseActivity activity, final CreateWoDataHolder wizardData, final WoItemDataHolder woItemDataHolder) {
        super(activity, wizardData, woItemDataHolder);
    }

    @Override
    public void onEditAsset() {
        _activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {

                // The cast requires the holder to be an IssueSearchWoItemDataHolder; another
                // holder type throws ClassCastException on the background side.
                final IssueSearchWoItemDataHolder woItemDataHolder = (IssueSearchWoItemDataHolder) _woItemDataHolder;
                final IssueSearchResult issueSearchResult = woItemDataHolder.getIssueSearchResult();
                // Disambiguation is reopened only for an asset list item that was not
                // auto-selected. If there is no asset list item, or it was auto-selected, the
                // issue search starts again. For example, an auto-selected asset item leads to
                // IssueSearchStep.
                final boolean shouldStartAnotherAssetSelection = issueSearchResult.getAssetListItem() != null &&
                        !issueSearchResult.isAssetListItemAutoSelected();
                final Class startStepClass;
                final Class resultHandlerClass;
                // The step and handler classes are held as raw types, which this suppression
                // covers.
                @SuppressWarnings("unchecked")
                final BaseWoItemStep.UpdateResultHandler abstractStepResultHandler;
                if (shouldStartAnotherAssetSelection) {
                    startStepClass = AssetDisambiguationStep.class;
                    resultHandlerClass = AssetDisambiguationStep.ResultHandler.class;
                    abstractStepResultHandler = _updateWoItemHandler;
                } else {
                    startStepClass = IssueSearchStep.class;
                    resultHandlerClass = IssueSearchStep.ResultHandler.class;
                    abstractStepResultHandler = _updateWoItemHandler;
                }
                // Each branch pairs a step class with that step's own ResultHandler class, and
                // both branches report through _updateWoItemHandler.
                return AbstractStep.startStep(dataSourceLoadingContext, startStepClass, resultHandlerClass, woItemDataHolder, abstractStepResultHandler);
            }
        });
    }

    @Override
    public void onEditTask() {
        _activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {
                @SuppressWarnings("unchecked")
                final BaseWoItemStep.UpdateResultHandler abstractStepResultHandler = _updateWoItemHandler;
                // Task editing ignores the asset state and restarts the issue search with the
                // current holder.
                return AbstractStep.startStep(dataSourceLoadingContext, IssueSearchStep.class, IssueSearchStep.ResultHandler.class, _woItemDataHolder, abstractStepResultHandler);
            }
        });
    }

    @Override
    public void onDeleteItem() {
        _activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {
                // Deletion uses SearchWoItemStep, initialised with the wizard data clone and the
                // delete handler. handleResult is called directly with the item and false instead
                // of starting the step.
                final AbstractStep<CreateWoDataHolder, WoItemDataHolder> step = new SearchWoItemStep();
                step.init(_wizardDataClone, _deleteWoItemHandler);
                return step.handleResult(dataSourceLoadingContext, _woItemDataHolder, false);
            }
        });
    }

}
