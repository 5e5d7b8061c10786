/*
 * Restarts the asset drill-down step using the asset found for a scanned tag. It holds the current
 * step, the work zone and the tag lookup result, and parcels them after the base fields in a fixed
 * order. On forward navigation it queues a background task that marks the config as a drill-down
 * wizard. The task then builds a new DrillDownWoItemDataHolder that reuses the config, wizard id
 * and work order key and carries the tag's asset and media type. Finally it starts
 * AssetDrillDownStep under the old step's parent handler.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.StepResultHandler;
import com.mibetro.customerportal.ui.createwo.drilldown.DrillDownWoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.AssetDrillDownStep;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;

/**
 * Used for rescan tag on drill-down step: restarts the drill-down step with the asset found for the tag.
 */
public class ReStartDrillDownWithTagNavigation<T extends BaseInitialStepResult> extends BaseReStartNavigation<T> {
    private final AbstractStep<WoItemDataHolder, ?> _wizardStep;
    private final CreateWoTagLookupResult _lookupResult;

    public ReStartDrillDownWithTagNavigation(AbstractStep<WoItemDataHolder, ?> wizardStep, WorkZoneWrapper workZoneWrapper, CreateWoTagLookupResult lookupResult) {
        // The config comes from the current step's wizard data, so the restarted step shares the
        // same config object.
        super(wizardStep.getWizardData().getConfig(), workZoneWrapper, true);
        _wizardStep = wizardStep;
        _lookupResult = lookupResult;
    }

    public ReStartDrillDownWithTagNavigation(ParcelReader parcel) {
        super(parcel);
        // The read order must match writeToParcel: base fields first, then the step, then the
        // lookup result.
        _wizardStep = parcel.readMibetroParcelable();
        _lookupResult = parcel.readMibetroParcelable();
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(final BaseActivity activity) {
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                final WoItemDataHolder wizardData = _wizardStep.getWizardData();
                // The new step is attached to the old step's parent handler, not to the old step's
                // own handler.
                final StepResultHandler<?, WoItemDataHolder> parentHandler = _wizardStep.getHandler().getParentHandler();
                // The flag is set on the shared config before that config is handed to the new
                // data holder.
                wizardData.getConfig().setDrillDownWizard(true);
                DrillDownWoItemDataHolder dynamicWizardData = new DrillDownWoItemDataHolder(wizardData.getConfig(),
                        wizardData.getLocalWizardId());
                dynamicWizardData.setWorkZoneWrapper(_workZoneWrapper);
                dynamicWizardData.setWoKey(wizardData.getWoKey());
                dynamicWizardData.setAsset(_lookupResult.getCurrentAsset());
                dynamicWizardData.setTagMediaType(_lookupResult.getTagData().getTagType());

                return AbstractStep.startStep(loadingContext, AssetDrillDownStep.class, AssetDrillDownStep.ResultHandler.class, dynamicWizardData, parentHandler);
            }
        });
        // Returns ForwardNavigationDone as soon as the task is queued, because the step itself is
        // started later by the background job.
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_wizardStep);
        parcel.writeMibetroParcelable(_lookupResult);
    }
}
