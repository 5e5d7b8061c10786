/*
 * Resolves the work zone for a new work order without showing a screen of its own. start reuses a
 * work zone wrapper already stored on the wizard data. If there is none, it loads a best-location
 * data source and wraps its data holder. In both cases it passes the wrapper straight to
 * handleResult as auto-completed. The ResultHandler stores the wrapper on a cloned copy of the
 * wizard data and starts ConfirmLocationStep.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.locations.SimpleBestLocationDataSource;

public class GetLocationStep extends AbstractStep<CreateWoDataHolder, WorkZoneWrapper> {
  public GetLocationStep() {
    // empty
  }

  private GetLocationStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    final CreateWoDataHolder wizardData = getWizardData();
    final WorkZoneWrapper workZoneWrapper;

    // A wrapper stored earlier is reused as it is, so the location is loaded only when none has
    // been stored yet.
    if (wizardData.getWorkZoneWrapper() == null) {
      // The data source is told whether location permission is currently granted in this Android
      // context.
      boolean hasLocationPermission = Permission.LOCATION.isGranted(ctx.getAndroidContext());
      SimpleBestLocationDataSource ds = new SimpleBestLocationDataSource();
      ds.setHasLocationPermission(hasLocationPermission);
      // The data holder is read right after this call, so the location result is taken from this
      // load.
      ctx.loadDataSource(ds, true);

      workZoneWrapper = new WorkZoneWrapper(ds.getDataHolder());
    } else {
      workZoneWrapper = wizardData.getWorkZoneWrapper();
    }

    // The step completes itself at once; the true flag marks the result as auto-completed.
    return handleResult(ctx, workZoneWrapper, true);
  }

  public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, WorkZoneWrapper> {
    public ResultHandler() {
      // empty
    }

    private ResultHandler(ParcelReader in) {
      super(in);
    }

    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, WorkZoneWrapper result, boolean isAutoCompleted) {
      // Changes go to a clone, and the clone is what gets passed to the next step.
      CreateWoDataHolder clonedWizardData = getWizardDataClone();
      clonedWizardData.setWorkZoneWrapper(result);

      // The location always goes through ConfirmLocationStep next.
      return startNextStep(ctx, ConfirmLocationStep.class, ConfirmLocationStep.ResultHandler.class, clonedWizardData);
    }
  }
}
