/*
 * Edits the NTE value of a new work order and syncs it with the server. When shown, start's action
 * opens EditNteActivity with the current NTE, currency context and contact id. A
 * SimpleWizardActivityResultHandler bound to this step receives the edit. The ResultHandler sends
 * UpdateWoNteMessage online with the new value. It then applies the wizard state and UI state that
 * come back to a clone, and returns to the parent handler.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.BaseUpdateWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.SimpleWizardActivityResultHandler;
import com.mibetro.customerportal.ui.createwo.WoUiState;
import com.mibetro.customerportal.ui.wo.nte.CreateWoNteData;
import com.mibetro.customerportal.ui.wo.nte.EditNteActivity;
import com.mibetro.customerportal.ui.wo.nte.NteResult;

import java.math.BigDecimal;

public class NteStep extends AbstractStep<CreateWoDataHolder, NteResult> {
  public NteStep() {
    // empty
  }

  private NteStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        WoUiState uiState = ((CreateWoDataHolder) getWizardData()).getUiState();

        // The wizard data must be a CreateWoDataHolder; the UI state and the contact id both come
        // from it.
        CreateWoNteData data = new CreateWoNteData(uiState.getNte(), uiState.getCurrencyContext(), ((CreateWoDataHolder) getWizardData()).getContactId());
        EditNteActivity.show(activity, data, new SimpleWizardActivityResultHandler<>(NteStep.this));
      }
    };
  }

  /**
   * The request goes to the EditNewWorkOrderNte web method. Its body is whatever the base message
   * writes, plus an "nte" field.
   */
  public static class UpdateWoNteMessage extends BaseUpdateWizardStateMessage {
    private BigDecimal _nte;

    public UpdateWoNteMessage(CreateWoDataHolder wizardData, BigDecimal nte) {
      super(wizardData);
      _nte = nte;
    }

    public String getWebMethodName() {
      return "EditNewWorkOrderNte";
    }

    public void fillRequest(JsonNodeWriter rootNode) {
      // The superclass fills the shared wizard-state fields first, and the NTE value is added
      // after them.
      super.fillRequest(rootNode);
      rootNode.put("nte", _nte);
    }
  }

  public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, NteResult> {
    public ResultHandler() {
      // empty
    }

    private ResultHandler(ParcelReader in) {
      super(in);
    }

    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, NteResult result, boolean isAutoCompleted) {
      CreateWoDataHolder clonedWizardData = getWizardDataClone();

      // The result is dereferenced directly, so a null result fails here.
      BaseUpdateWizardStateMessage serverMessage = new UpdateWoNteMessage(clonedWizardData, result.getNte());
      // The message must be sent before its wizard state is read on the next line, because that
      // state is only available once the reply has been processed.
      ctx.sendMessageOnline(serverMessage);

      // The server's reply replaces the clone's wizard state and UI state, rather than the value
      // being set locally.
      clonedWizardData.updateWoWizardState(serverMessage.getWoWizardState(), serverMessage.getUiState());
      // isAutoCompleted is passed through unchanged to the parent handler.
      return getParentHandler().handleResult(ctx, clonedWizardData, isAutoCompleted);
    }
  }
}
