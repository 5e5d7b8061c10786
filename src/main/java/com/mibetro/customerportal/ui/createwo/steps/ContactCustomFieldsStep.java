/*
 * Lets the requestor edit the contact's custom fields while a work order is being created. start
 * opens the custom fields editor, titled for requestor details, with the current contact fields.
 * SimpleWizardActivityResultHandler routes the edited result back to this step. ResultHandler then
 * stores the fields on a clone of the wizard data and returns to the parent handler.
 */
package com.mibetro.customerportal.ui.createwo.steps;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.AbstractStepResultHandler;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.SimpleWizardActivityResultHandler;
import com.mibetro.customerportal.ui.customfields.CustomFieldsData;
import com.mibetro.customerportal.ui.customfields.CustomFieldsResult;
import com.mibetro.customerportal.ui.customfields.EditCustomFieldsActivity;

public class ContactCustomFieldsStep extends AbstractStep<CreateWoDataHolder, CustomFieldsResult> {
  public ContactCustomFieldsStep() {
  }

  private ContactCustomFieldsStep(ParcelReader pr) {
    super(pr);
  }

  public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, CustomFieldsResult> {
    public ResultHandler() {
    }

    private ResultHandler(ParcelReader pr) {
      super(pr);
    }

    public DelegatedUIAction<BaseActivity> handleResult(
        DataSourceLoadingContext ctx, CustomFieldsResult customFieldsResult, boolean totalCancel) {
      CreateWoDataHolder clone = getWizardDataClone();
      // The result is dereferenced without a check, so this handler expects a non-null
      // CustomFieldsResult.
      clone.setContactCustomFields(customFieldsResult.getCustomFields());
      // The parent always gets totalCancel false here, whatever value this handler received.
      return getParentHandler().handleResult(ctx, clone, false);
    }
  }

  public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext ctx) {
    return new DelegatedUIAction<BaseActivity>() {
      public void showUI(BaseActivity activity) {
        EditCustomFieldsActivity.show(activity, new CustomFieldsData(LS.fromResId(R.string.CreateWo_ScrTitle_EditRequestorDetails),
            getWizardData().getContactCustomFields()),
            new SimpleWizardActivityResultHandler<>(ContactCustomFieldsStep.this));
      }
    };
  }
}
