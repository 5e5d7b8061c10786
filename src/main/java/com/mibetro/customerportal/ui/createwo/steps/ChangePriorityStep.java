/*
 * Sends a changed priority for a work order that is still being created to the server, then folds
 * the reply back into the wizard. A subclass's screen returns ChangePriorityActionData through
 * CreateWoChangePriorityResultHandler, which runs the step's result handling as a background task.
 * ResultHandler builds an UpdatePriorityMessage from a clone of the wizard data and sends it
 * online. It then either alerts about blackout dates, or applies the returned wizard and UI state
 * and hands the clone to the parent handler. The message records the blackout error in a flag that
 * the handler reads after the send returns.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.BaseUpdateWizardStateMessage;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.wo.ChangePriorityResultHandler;
import com.mibetro.customerportal.ui.wo.priority.ChangePriorityActionData;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class ChangePriorityStep extends AbstractStep<CreateWoDataHolder, ChangePriorityActionData> {
  public ChangePriorityStep() {
  }

  public ChangePriorityStep(ParcelReader pr) {
    super(pr);
  }

  public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, ChangePriorityActionData> {
    public ResultHandler() {
    }

    private ResultHandler(ParcelReader pr) {
      super(pr);
    }

    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx,
                                                        ChangePriorityActionData changePriorityActionData, boolean totalCancel) {
      CreateWoDataHolder clone = getWizardDataClone();
      UpdatePriorityMessage message = new UpdatePriorityMessage(clone,
          changePriorityActionData.getUpdatedPriority().getServerId(),
          changePriorityActionData.getEmergencyCategoryId(), changePriorityActionData.getComment());
      // handleError below records the blackout error in a flag instead of passing it to the base
      // handling, so the flag has to be checked right after this send.
      ctx.sendMessageOnline(message);
      // On the blackout error the clone is dropped and the parent handler is not called, so the
      // wizard data keeps its previous state and the user only sees the alert.
      if (message.isWorkOrderDateMustNotBeBlackoutDateError()) {
        return new DelegatedUIAction<BaseActivity>() {
          @Override
          public void showUI(BaseActivity baseActivity) {
            baseActivity.alert(R.string.Wo_Validation_PriorityCannotBeChangedDueToBlackoutDates);
          }
        };
      } else {
        // The server's reply is applied to the clone before the parent sees it, so later steps
        // work from the updated state.
        clone.updateWoWizardState(message.getWoWizardState(), message.getUiState());
        return getParentHandler().handleResult(ctx, clone, totalCancel);
      }
    }
  }

  /**
   * Connects the priority screen back to the wizard step. Its only parcelled state is the step,
   * which is written and read back as a Mibetro parcelable.
   */
  public static class CreateWoChangePriorityResultHandler implements ChangePriorityResultHandler {
    private final ChangePriorityStep wizardStep;

    public CreateWoChangePriorityResultHandler(ParcelReader pr) {
      wizardStep = pr.readMibetroParcelable();

    }

    public CreateWoChangePriorityResultHandler(ChangePriorityStep wizardStep) {
      this.wizardStep = wizardStep;
    }

    public void handleResult(BaseActivity ui, final ChangePriorityActionData actionData) {
      ui.executeTask(new DelegatedUIActionAsyncTask() {
                       // The step's result handling, including the network send in ResultHandler,
                       // runs in the task's background job, and totalCancel is always false on
                       // this path.
                       public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext ctx) {
                         return wizardStep.handleResult(ctx, actionData, false);
                       }
                     }
      );
    }

    @Override
    public void writeToParcel(ParcelWriter pw) {
      pw.writeMibetroParcelable(wizardStep);
    }
  }
public static class UpdatePriorityMessage extends BaseUpdateWizardStateMessage {
    private final int priorityId;
    private final int emergencyCategoryId;
    private final String comment;

    private boolean isWorkOrderDateMustNotBeBlackoutDateError;

    public UpdatePriorityMessage(CreateWoDataHolder wizardData, int priorityId, int emergencyCategoryId, String comment) {
      super(wizardData);
      this.priorityId = priorityId;
      this.emergencyCategoryId = emergencyCategoryId;
      this.comment = comment;
    }

    public void fillRequest(JsonNodeWriter sw) {
      super.fillRequest(sw);
      sw.put("priorityId", priorityId);
      // The emergency category id goes out under the key emergencyReason.
      sw.put("emergencyReason", emergencyCategoryId);
      sw.put("comment", comment);
    }

    public String getWebMethodName() {
      return "EditNewWorkOrderPriority";
    }

    public void handleError(ServerException se, JsonNode errorNode) {
      // The blackout code is absorbed into the flag only when it is the sole listed error. A mix
      // with other errors falls through to the base handling.
      if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(se, ServerErrorCode.WORK_ORDER_DATE_MUST_NOT_BE_BLACKOUT_DATE)) {
        isWorkOrderDateMustNotBeBlackoutDateError = true;
      } 
      else super.handleError(se, errorNode);
    }

    public boolean isWorkOrderDateMustNotBeBlackoutDateError() {
      return isWorkOrderDateMustNotBeBlackoutDateError;
    }
  }
}
