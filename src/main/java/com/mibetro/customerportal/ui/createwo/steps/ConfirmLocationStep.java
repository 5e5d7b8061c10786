/*
 * Decides whether the user must confirm the work zone location, then starts the item step that
 * fits the wizard's configuration. start either skips, by passing a null result with totalCancel
 * true, or shows the confirm location screen. ResultHandler stores any chosen work zone on a clone
 * of the wizard data and starts either the drill-down or the search item step.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.location.CreateWoConfirmLocationActivity;

public class ConfirmLocationStep extends AbstractStep<CreateWoDataHolder, WorkZoneWrapper> {
  public ConfirmLocationStep() {
  }

  private ConfirmLocationStep(ParcelReader pr) {
    super(pr);
  }

  public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, WorkZoneWrapper> {
    public ResultHandler() {
    }

    private ResultHandler(ParcelReader pr) {
      super(pr);
    }

    public DelegatedUIAction<BaseActivity> handleResult(
        DataSourceLoadingContext ctx, WorkZoneWrapper workZoneWrapper, boolean totalCancel) {
      CreateWoDataHolder clone = getWizardDataClone();
      // A null wrapper comes from the skip paths in start, and in that case the current work zone
      // is kept.
      if (workZoneWrapper != null) {
        clone.setWorkZoneWrapper(workZoneWrapper);
      }
      // Drill-down configs go to DrillDownWoItemStep and all others go to SearchWoItemStep. Both
      // are started with the shared BaseWoItemStep result handler.
      Class<? extends BaseWoItemStep> startStep = clone.getConfig().isDrillDownWizard() ? DrillDownWoItemStep.class : SearchWoItemStep.class;

      return startNextStep(ctx, startStep, BaseWoItemStep.ResultHandler.class, clone);
    }
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    // Each of the three checks below skips the screen: a server that does not support location
    // confirmation; a work zone that cannot be changed or is not set to show confirmation; and
    // contact preferences that do not ask to always confirm.
    if (!ServerVersionHelper.isConfirmLocationSupported(ctx.getUserData()))
      return handleResult(ctx, null, true);

    if (!this.getWizardData().getWorkZoneWrapper().canChangeWorkZone(ctx.getThemeSettings()) ||
        this.getWizardData().getWorkZoneWrapper().isShowConfirmLocationOnCreateWo() == false)
      return handleResult(ctx, null, true);

    if (!ctx.getStaticData().getContactPreferences().isAlwaysConfirmLocation())
      return handleResult(ctx, null, true);

    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity ui) {
        CreateWoConfirmLocationActivity.show(ui, ConfirmLocationStep.this);
      }
    };
  }
}
