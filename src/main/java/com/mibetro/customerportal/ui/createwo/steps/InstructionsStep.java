/*
 * Shows the special instructions for the chosen task and work zone when the theme allows it, then
 * decides whether a description must still be asked for. start hands a null result straight to the
 * handler in two cases: when the theme disallows instructions, or when the server returns no
 * instructions JSON. Otherwise it returns an action that applies
 * ShowSpecialInstructionsNavigation. The ResultHandler copies any description and custom fields
 * onto a clone. It then either starts DescriptionStep or returns the clone to the parent handler.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.Tools;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;
import com.mibetro.customerportal.ui.createwo.selfhelp.ShowSpecialInstructionsNavigation;
import com.mibetro.customerportal.ui.createwo.specialinstructions.GetSpecialInstructionsMessage;
import com.mibetro.customerportal.ui.createwo.specialinstructions.SpecialInstructionsInitData;
import com.mibetro.customerportal.ui.createwo.specialinstructions.SpecialInstructionsResult;

public class InstructionsStep extends AbstractStep<WoItemDataHolder, SpecialInstructionsResult> {
  public InstructionsStep() {
    // empty
  }

  private InstructionsStep(ParcelReader in) {
    super(in);
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    if (!ctx.getContext().getThemeSettings().canShowSpecialInstructions()) {
      // A null result means nothing was supplied, so the handler only checks the description
      // rules.
      return getHandler().handleResult(ctx, null, true);
    }

    final WoItemDataHolder wizardData = getWizardData();
    // An earlier step must have stored a work zone wrapper, because getWorkZone is called on it
    // directly.
    BaseOnlineListDataObject workZone = wizardData.getWorkZoneWrapper().getWorkZone();

    GetSpecialInstructionsMessage message = new GetSpecialInstructionsMessage(wizardData.getTaskId(), workZone.getServerId());
    ctx.getHttpClient().sendMessage(message);

    // The data is read after sendMessage returns, so the message has been filled by then.
    final SpecialInstructionsInitData specialInstructionData = message.getSpecialInstructionData();
    // Without instructions JSON there is nothing to show, and the step is skipped as
    // auto-completed.
    if (specialInstructionData.getSpecialInstructionsJson() == null) {
      return getHandler().handleResult(ctx, null, true);
    }

    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        activity.applyCompoundNavigation(new ShowSpecialInstructionsNavigation(InstructionsStep.this, specialInstructionData));
      }
    };
  }

  public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, SpecialInstructionsResult> {
    public ResultHandler() {
      // empty
    }

    private ResultHandler(ParcelReader in) {
      super(in);
    }

    public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext ctx, SpecialInstructionsResult result, boolean isAutoCompleted) {
      WoItemDataHolder clonedWizardData = getWizardDataClone();
      boolean descriptionFilled = false;

      // On a null result the description and custom fields keep their current values.
      if (result != null) {
        if (!Tools.isEmpty(result.getDescription())) {
          descriptionFilled = true;
          clonedWizardData.setDescription(result.getDescription());
        }

        // Custom fields are replaced even when the result supplied no description.
        clonedWizardData.setWoItemCustomFields(result.getCustomFields());
      }

      // Without a description ask only when it is required; otherwise ask unless the instructions supplied it
      boolean needDescription = Tools.isEmpty(clonedWizardData.getDescription())
          ? clonedWizardData.isDescriptionRequired(ctx.getThemeSettings())
          : !descriptionFilled;
      // Examples: with an empty description that is not required, no description is asked for; if
      // the instructions supplied "Leak", none is asked for; if a description exists that the
      // instructions did not fill, DescriptionStep is started.
      if (needDescription) {
        return startNextStep(ctx, DescriptionStep.class, DescriptionStep.ResultHandler.class, clonedWizardData);
      } else {
        // The false flag is passed here whatever isAutoCompleted was.
        return getParentHandler().handleResult(ctx, clonedWizardData, false);
      }
    }
  }
}
