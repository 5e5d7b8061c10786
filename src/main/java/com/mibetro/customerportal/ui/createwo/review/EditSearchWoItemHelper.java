/*
 * Edits or deletes a search-based work order item from the review screen. Editing the asset either
 * reopens legacy asset disambiguation or restarts the task search, depending on the item's asset.
 * Every path runs in a background DelegatedUIActionAsyncTask and returns the delegated UI action
 * from the step it starts. Edits report through _updateWoItemHandler and deletion through
 * _deleteWoItemHandler.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.search.SearchWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.BaseWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.LegacyAssetDisambiguationStep;
import com.mibetro.customerportal.ui.createwo.steps.SearchWoItemStep;
import com.mibetro.customerportal.ui.createwo.steps.TaskSearchStep;

public class EditSearchWoItemHelper extends EditWoItemHelper {
    public EditSearchWoItemHelper(final BaseActivity activity, final CreateWoDataHolder wizardData, final WoItemDataHolder woItemDataHolder) {
        super(activity, wizardData, woItemDataHolder);
    }

    @Override
    public void onEditAsset() {
        this._activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {
                // The cast requires the holder to be a SearchWoItemDataHolder; another type throws
                // ClassCastException on the background side.
                final SearchWoItemDataHolder woItemDataHolder = (SearchWoItemDataHolder) _woItemDataHolder;

                // A new task search starts when the item has no asset. It also starts when the
                // item's asset is the work zone's own asset and either the disambiguation results
                // are empty or the item is flagged to edit the task instead. In every other case
                // the asset choice is reopened, so an asset different from the work zone's asset
                // always leads to disambiguation.
                final boolean shouldStartAnotherSearch = !woItemDataHolder.hasAsset() ||
                        (woItemDataHolder.getAssetId() == _wizardDataClone.getWorkZoneWrapper().getWorkZone().getAssetId()
                                && (woItemDataHolder.isAssetDisambiguationResultsEmpty() || woItemDataHolder.isEditTaskInsteadOfOtherAsset()));
                final Class startStepClass;
                final Class resultHandlerClass;
                @SuppressWarnings("unchecked")
                final BaseWoItemStep.UpdateResultHandler abstractStepResultHandler;
                if (!shouldStartAnotherSearch) {
                    // Before the step starts, auto-disambiguation is switched off and the last
                    // disambiguation result is removed. This keeps the previous pick from being
                    // applied again as it stands.
                    woItemDataHolder.getConfig().setAutoDisambiguateAsset(false);
                    woItemDataHolder.removeLastAssetDisambiguationResult();
                    startStepClass = LegacyAssetDisambiguationStep.class;
                    resultHandlerClass = LegacyAssetDisambiguationStep.ResultHandler.class;
                    abstractStepResultHandler = _updateWoItemHandler;
                } else {
                    startStepClass = TaskSearchStep.class;
                    resultHandlerClass = TaskSearchStep.ResultHandler.class;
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
        this._activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {
                @SuppressWarnings("unchecked")
                final BaseWoItemStep.UpdateResultHandler abstractStepResultHandler = _updateWoItemHandler;
                // Task editing always restarts the task search with the current holder, whatever
                // the asset state.
                return AbstractStep.startStep(dataSourceLoadingContext,
                        TaskSearchStep.class, TaskSearchStep.ResultHandler.class, _woItemDataHolder, abstractStepResultHandler);
            }
        });
    }

    @Override
    public void onDeleteItem() {
        _activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {
                // Deletion runs SearchWoItemStep.handleResult directly, with the wizard data
                // clone, the delete handler, the item and false.
                final AbstractStep<CreateWoDataHolder, WoItemDataHolder> step = new SearchWoItemStep();
                step.init(_wizardDataClone, _deleteWoItemHandler);
                return step.handleResult(dataSourceLoadingContext, _woItemDataHolder, false);
            }
        });
    }
}
