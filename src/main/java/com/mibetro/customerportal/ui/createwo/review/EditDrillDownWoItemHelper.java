/*
 * Edits or deletes a drill-down work order item from the review screen. Both edit paths adjust the
 * item holder on the UI thread, then start the asset drill-down step from a background task with
 * the update handler. Deletion instead runs a DrillDownWoItemStep's result handling with the
 * delete handler.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.drilldown.DrillDownWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.drilldown.ParentAsset;
import com.mibetro.customerportal.ui.createwo.steps.AssetDrillDownStep;
import com.mibetro.customerportal.ui.createwo.steps.DrillDownWoItemStep;

public class EditDrillDownWoItemHelper extends EditWoItemHelper {
    public EditDrillDownWoItemHelper(final BaseActivity activity, final CreateWoDataHolder wizardData, final WoItemDataHolder woItemDataHolder) {
        super(activity, wizardData, woItemDataHolder);
    }

    @Override
    public void onEditAsset() {
        // The cast requires the holder to be a DrillDownWoItemDataHolder; any other holder type
        // throws ClassCastException here.
        final DrillDownWoItemDataHolder woItemDataHolder = (DrillDownWoItemDataHolder) this._woItemDataHolder;
        woItemDataHolder.getConfig().setCanCancelItem(true);

        final ParentAsset parentAsset = woItemDataHolder.getAsset().getParentAsset();
        // An asset with no parent skips this call and keeps its current selection; otherwise the
        // parent asset is selected before the step is re-entered.
        if (parentAsset != null) {
            woItemDataHolder.getAsset().onSelectParentAsset(parentAsset);
        }
        woItemDataHolder.markAllParentsAutoSelected();

        startDrillDownStep(woItemDataHolder);
    }

    @Override
    public void onEditTask() {
        final DrillDownWoItemDataHolder woItemDataHolder = (DrillDownWoItemDataHolder) this._woItemDataHolder;
        woItemDataHolder.getConfig().setCanCancelItem(true);
        woItemDataHolder.markAllParentsAutoSelected();
        // Only the task edit turns off single-task auto-selection, so a lone task is not picked
        // again automatically when the step reopens.
        woItemDataHolder.getAsset().setAutoSelectSingleTask(false);
        startDrillDownStep(woItemDataHolder);
    }

    /**
     * Both edit paths share this start, and the result goes to _updateWoItemHandler.
     */
    private void startDrillDownStep(final DrillDownWoItemDataHolder woItemDataHolder) {
        this._activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext dataSourceLoadingContext) {
                return AbstractStep.startStep(dataSourceLoadingContext, AssetDrillDownStep.class, AssetDrillDownStep.ResultHandler.class, woItemDataHolder, _updateWoItemHandler);
            }
        });
    }

    @Override
    public void onDeleteItem() {
        _activity.executeTask(new DelegatedUIActionAsyncTask() {
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) {
                final AbstractStep<CreateWoDataHolder, WoItemDataHolder> step = new DrillDownWoItemStep();
                // Rather than starting a step, a fresh DrillDownWoItemStep is initialised with the
                // wizard data clone and the delete handler. Its handleResult is then called
                // directly with the item and false.
                step.init(_wizardDataClone, _deleteWoItemHandler);
                return step.handleResult(dataSourceLoadingContext, _woItemDataHolder, false);
            }
        });
    }
}
