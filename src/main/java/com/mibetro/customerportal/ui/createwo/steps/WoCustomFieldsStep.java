/*
 * Wizard step that lets the user edit the work order's custom fields and stores the edited values
 * back in the wizard data. start opens the edit screen with the current fields. ResultHandler
 * writes the returned fields into a clone and passes it to the parent handler.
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

public class WoCustomFieldsStep extends AbstractStep<CreateWoDataHolder, CustomFieldsResult> {

    public WoCustomFieldsStep() {
    }

    private WoCustomFieldsStep(ParcelReader reader) {
        super(reader);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(final DataSourceLoadingContext loadingContext) {
        return new DelegatedUIAction<BaseActivity>() {
            public void showUI(BaseActivity baseActivity) {
                // The screen gets a localized title and the fields currently held by the wizard.
                // SimpleWizardActivityResultHandler, built around this step, routes the edited
                // result back into the wizard.
                EditCustomFieldsActivity.show(baseActivity,
                        new CustomFieldsData(LS.fromResId(R.string.CreateWo_ScrTitle_EditAdditionalInfo),
                                getWizardData().getWoCustomFields()),
                        new SimpleWizardActivityResultHandler<CustomFieldsResult>(WoCustomFieldsStep.this));
            }
        };
    }

    public static class ResultHandler extends AbstractStepResultHandler<CreateWoDataHolder, CustomFieldsResult> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader reader) {
            super(reader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(
                DataSourceLoadingContext loadingContext, CustomFieldsResult result, boolean forward) {
            // The clone is updated and sent to the parent with forward set to false, so control
            // returns to the parent flow instead of starting another step.
            final CreateWoDataHolder dataHolder = getWizardDataClone();
            dataHolder.setWoCustomFields(result.getCustomFields());
            return getParentHandler().handleResult(loadingContext, dataHolder, false);
        }

    }

}
