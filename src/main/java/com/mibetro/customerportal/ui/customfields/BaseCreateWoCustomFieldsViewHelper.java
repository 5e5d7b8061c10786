/*
 * Holds the wizard data and default step result handler handed over by fillUi so that a later edit
 * tap can pass them on to a subclass. fillUi stores both and then delegates rendering to
 * fillUiImpl. onEdit reads the stored pair and calls onEditImpl, so fillUi has to run before
 * onEdit or the subclass receives nulls.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.wizard.StepResultHandler;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;

public abstract class BaseCreateWoCustomFieldsViewHelper extends CustomFieldsViewHelper {
    private CreateWoDataHolder _wizardData;
    private StepResultHandler<?, CreateWoDataHolder> _defaultHandler;

    public BaseCreateWoCustomFieldsViewHelper(View rootView, TextView labelTextView, View editButton, ViewGroup container) {
        super(rootView, labelTextView, editButton, container);
    }

    /**
     * Final, so the pair is always stored before fillUiImpl renders the list.
     */
    public final void fillUi(BaseActivity activity, int titleResId, CreateWoDataHolder wizardData,
                             CustomFieldsList customFieldsList,
                             boolean canEdit,
                             final StepResultHandler<?, CreateWoDataHolder> defaultHandler) {
        _wizardData = wizardData;
        _defaultHandler = defaultHandler;
        fillUiImpl(activity, titleResId, customFieldsList, canEdit);
    }

    @Override
    public final void onEdit(BaseActivity activity) {
        // Uses the pair saved by the most recent fillUi call.
        onEditImpl(activity, _wizardData, _defaultHandler);
    }

    abstract public void onEditImpl(BaseActivity activity, CreateWoDataHolder wizardData,
                                    final StepResultHandler<?, CreateWoDataHolder> defaultHandler);
}
