/*
 * Opens the priority editor to lower a new work order's priority, with the configured default
 * de-escalation priority preselected. The editor starts from the current UI priority. It returns
 * its result through CreateWoChangePriorityResultHandler to this step, where the inherited
 * ChangePriorityStep handling submits it to the server.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.mibetro.customerportal.ui.wo.priority.ChangePriorityActionData;
import com.mibetro.customerportal.ui.wo.priority.EditWoPriorityActivity;

public class DeEscalateStep extends ChangePriorityStep {

  public DeEscalateStep() {
  }

  private DeEscalateStep(ParcelReader ps) {
    super(ps);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity baseActivity) {
        CreateWoDataHolder clone = (CreateWoDataHolder) getWizardData();
        CreateWoWizard.Config config = clone.getConfig();
        WoUiState updatedWoUiState = clone.getUiState();
        ChangePriorityActionData data = new ChangePriorityActionData(ChangePriorityActionData.ActionMode.CREATE_WO,
                new CreateWoChangePriorityResultHandler(DeEscalateStep.this),
                0, 0, updatedWoUiState.getPriority());
        // Preselects the config's default de-escalation priority as the updated priority. The
        // current UI priority is passed separately to the constructor above.
        data.setUpdatedPriority(config.getDefaultDeEscalationPriority());
        EditWoPriorityActivity.show(baseActivity, data);
      }
    };
  }
}
