/*
 * Opens the WoCustomFieldsStep of the create-Wo wizard when the user taps edit, following the same
 * flow as the contact variant but with its own step and result handler classes. An async task's
 * background job calls AbstractStep.startStep with those classes, the wizard data stored by fillUi
 * and the default handler, and returns the resulting UI action.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wizard.AbstractStep;
import com.mibetro.corrigonet.wizard.StepResultHandler;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.steps.WoCustomFieldsStep;

public class CreateWoCustomFieldsViewHelper extends BaseCreateWoCustomFieldsViewHelper {
    public CreateWoCustomFieldsViewHelper(View rootView, TextView labelTextView, View editButton, ViewGroup container) {
        super(rootView, labelTextView, editButton, container);
    }

    @Override
    public void onEditImpl(final BaseActivity activity, final CreateWoDataHolder wizardData,
                           final StepResultHandler<?, CreateWoDataHolder> defaultHandler) {
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                // The wizard data and default handler are the ones captured by the last fillUi
                // call.
                return AbstractStep.startStep(
                        loadingContext,
                        WoCustomFieldsStep.class,
                        WoCustomFieldsStep.ResultHandler.class,
                        wizardData,
                        defaultHandler);
            }
        });
    }
}
