/*
 * A create-work-order wizard step that lets the user choose a new priority. Its start returns a
 * deferred UI action that reads the current priority from the wizard's UI state when it is shown.
 * It then pairs that priority with a result handler bound to this step, in CREATE_WO mode, and
 * opens the priority list in forward mode.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.mibetro.customerportal.ui.wo.priority.ChangePriorityActionData;
import com.mibetro.customerportal.ui.wo.priority.WoPriorityListActivity;

public class EditPriorityStep extends ChangePriorityStep {
  public EditPriorityStep() {
    // empty
  }

  /**
   * Rebuilds the step from a parcel through the superclass; the class has no fields of its own to
   * read.
   */
  private EditPriorityStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        // The cast requires the wizard data to be a CreateWoDataHolder, otherwise a
        // ClassCastException is thrown when the UI is shown.
        WoUiState woUiState = ((CreateWoDataHolder) getWizardData()).getUiState();

        CreateWoChangePriorityResultHandler handler = new CreateWoChangePriorityResultHandler(EditPriorityStep.this);
        // The current priority is passed as the starting value.
        ChangePriorityActionData changePriorityActionData = new ChangePriorityActionData(ChangePriorityActionData.ActionMode.CREATE_WO, handler, 0, 0, woUiState.getPriority());
        
        WoPriorityListActivity.showInForwardMode(activity, changePriorityActionData);
      }
    };
  }
}
