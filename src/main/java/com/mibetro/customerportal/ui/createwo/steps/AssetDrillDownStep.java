/*
 * Runs the asset drill-down step for one work order item. start flags the item's wizard config as
 * a drill-down wizard and opens AssetDrillDownActivity with this step as the receiver.
 * ResultHandler copies the work zone, task, asset and emergency-warning dismissal from the
 * AssetDrillDownResult into a clone of the item data, then starts SelfHelpStep with it.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.drilldown.AssetDrillDownActivity;
import com.mibetro.customerportal.ui.createwo.drilldown.AssetDrillDownResult;
import com.mibetro.customerportal.ui.createwo.drilldown.DrillDownWoItemDataHolder;

public class AssetDrillDownStep extends AbstractStep<WoItemDataHolder, AssetDrillDownResult> {

    public AssetDrillDownStep() {
    }

    private AssetDrillDownStep(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext context) {
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity activity) {
                // The flag is set on the step's wizard data when the UI is shown. BaseWoItemStep
                // later reads it from the item config to raise the same flag on the whole work
                // order's config.
                getWizardData().getConfig().setDrillDownWizard(true);
                AssetDrillDownActivity.show(
                        activity,
                        AssetDrillDownStep.this);
            }
        };
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, AssetDrillDownResult> {

        public ResultHandler() {
        }

        public ResultHandler(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, AssetDrillDownResult result, boolean isAutoCompleted) {
            // The cast requires the wizard data to be a DrillDownWoItemDataHolder.
            final DrillDownWoItemDataHolder woItemDataHolder = (DrillDownWoItemDataHolder) getWizardDataClone();

            woItemDataHolder.setWorkZoneWrapper(result.getWorkZoneWrapper());
            // Keeps the user's dismissal of the emergency warning in the item config for the later
            // steps.
            woItemDataHolder.getConfig().setEmergencyWarningDismissedByUser(result.isEmergencyWarningDismissedByUser());
            woItemDataHolder.setTask(result.getTask());
            woItemDataHolder.setAsset(result.getAsset());

            return startNextStep(
                    ctx,
                    SelfHelpStep.class,
                    SelfHelpStep.ResultHandler.class,
                    woItemDataHolder
            );
        }
    }
}
