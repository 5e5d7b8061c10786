/*
 * Opens the contact custom fields step of the create-Wo wizard when the user taps edit. The step
 * is started inside an async task. Its background job calls AbstractStep.startStep with the step
 * class, its result handler class, the shared wizard data and the default handler, and returns the
 * UI action that startStep produces.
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
import com.mibetro.customerportal.ui.createwo.steps.ContactCustomFieldsStep;

public class CreateWoContactCustomFieldsViewHelper extends BaseCreateWoCustomFieldsViewHelper {
    public CreateWoContactCustomFieldsViewHelper(View rootView, TextView labelTextView, View editButton, ViewGroup container) {
        super(rootView, labelTextView, editButton, container);
    }

    @Override
    public void onEditImpl(final BaseActivity activity, final CreateWoDataHolder wizardData,
                           final StepResultHandler<?, CreateWoDataHolder> defaultHandler) {
        // The loading context given to the background job is handed straight to startStep.
        activity.executeTask(new DelegatedUIActionAsyncTask() {
            @Override
            public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                return AbstractStep.startStep(
                        loadingContext,
                        ContactCustomFieldsStep.class,
                        ContactCustomFieldsStep.ResultHandler.class,
                        wizardData,
                        defaultHandler);
            }
        });
    }
}
