/*
 * Starts the item part of the wizard as an asset drill-down. start opens AssetDrillDownStep as a
 * child step, with that step's result handler and a drill-down item data holder built from the
 * current wizard data.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public class DrillDownWoItemStep extends BaseWoItemStep {
  public DrillDownWoItemStep() {
  }

  private DrillDownWoItemStep(ParcelReader pr) {
    super(pr);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return startChildStep(ctx, AssetDrillDownStep.class, AssetDrillDownStep.ResultHandler.class,
        getWizardData().createDrillDownWoItemDataHolder());
  }
}
