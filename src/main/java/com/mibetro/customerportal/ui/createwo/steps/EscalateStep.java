/*
 * An escalation variant of the priority step for a new work order. When shown, its deferred UI
 * action reads both the wizard config and the UI state. It builds CREATE_WO action data that holds
 * the current priority and, as the updated priority, the configured default escalation priority.
 * It then opens the emergency category list in forward escalate mode, with a result handler bound
 * to this step.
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
import com.mibetro.customerportal.ui.wo.priority.EmergencyCategoryListActivity;

public class EscalateStep extends ChangePriorityStep {
  public EscalateStep() {
    // empty
  }

  private EscalateStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        // The data is read once and cast to CreateWoDataHolder, because both the config and the UI
        // state come from it.
        CreateWoDataHolder wizardData = (CreateWoDataHolder) getWizardData();

        CreateWoWizard.Config config = wizardData.getConfig();
        WoUiState woUiState = wizardData.getUiState();

        CreateWoChangePriorityResultHandler handler = new CreateWoChangePriorityResultHandler(EscalateStep.this);
        ChangePriorityActionData changePriorityActionData = new ChangePriorityActionData(ChangePriorityActionData.ActionMode.CREATE_WO, handler, 0, 0, woUiState.getPriority());
        // The action data now carries two values: the current priority from the constructor and
        // the configured escalation target as the updated priority.
        changePriorityActionData.setUpdatedPriority(config.getDefaultEscalationPriority());

        EmergencyCategoryListActivity.showInForwardEscalateMode(activity, changePriorityActionData);
      }
    };
  }
}
