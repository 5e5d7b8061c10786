/*
 * Shows existing work orders that may duplicate the item being created, before moving on to
 * instructions. start skips when the item has no task, when the theme hides the step, or when the
 * duplicates data source loads no records. Otherwise it shows the duplicates list. ResultHandler
 * ignores the selection and the cancel flag and always starts InstructionsStep with a clone of the
 * wizard data.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.duplicates.DuplicatesListActivity;
import com.mibetro.customerportal.ui.createwo.duplicates.ShowDuplicatesNavigation;
import com.mibetro.customerportal.ui.wo.WoListItem;

public class DuplicatesStep extends AbstractStep<WoItemDataHolder, WoListItem> {
  public DuplicatesStep() {
  }

  private DuplicatesStep(ParcelReader pr) {
    super(pr);
  }

  public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, WoListItem> {
    public ResultHandler() {
    }

    private ResultHandler(ParcelReader pr) {
      super(pr);
    }

    public DelegatedUIAction<BaseActivity> handleResult(
        DataSourceLoadingContext ctx, WoListItem result, boolean totalCancel) {
      return startNextStep(ctx, InstructionsStep.class, InstructionsStep.ResultHandler.class, (WoItemDataHolder) getWizardDataClone());
    }
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    if (!getWizardData().hasTask())
      return getHandler().handleResult(ctx, null, true);

    DuplicatesListActivity.DataSource dataSource = new DuplicatesListActivity.DataSource(getWizardData());
    // The data source is loaded before any UI is built. Its record count then decides whether to
    // skip, and the same loaded source is handed to the navigation.
    ctx.loadDataSource(dataSource, true);

    if (!ctx.getThemeSettings().isDisplayDuplicateWosStep() || dataSource.getRecords().size() == 0)
      return getHandler().handleResult(ctx, null, true);

    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity ui) {
        ui.applyCompoundNavigation(new ShowDuplicatesNavigation(DuplicatesStep.this, dataSource));
      }
    };
  }
}
