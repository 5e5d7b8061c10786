/*
 * Shows a stored list of custom field records in a summary block and opens the edit screen for
 * them. Each fillUi call and each edit wraps the same records in a new CustomFieldsList. The edit
 * result goes to the given result handler, not back into this helper.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.List;

public class DetailWoCustomFieldsHelper extends CustomFieldsViewHelper {
    private List<CustomFieldData> _customFields;
    private ActivityResultHandler<CustomFieldsResult> _resultHandler;

    public DetailWoCustomFieldsHelper(List<CustomFieldData> customFields,
                                      ActivityResultHandler<CustomFieldsResult> resultHandler,
                                      View headerContainerView,
                                      TextView headerView,
                                      View editBtnView,
                                      ViewGroup listContainerView) {
        super(headerContainerView, headerView, editBtnView, listContainerView);
        _customFields = customFields;
        _resultHandler = resultHandler;
    }

    public final void fillUi(BaseActivity activity, int titleResId, boolean canEdit) {

        // A fresh wrapper list is built on each fill. The CustomFieldData objects are the same
        // ones held in _customFields.
        CustomFieldsList fields = new CustomFieldsList(_customFields);
        fillUiImpl(activity, titleResId, fields, canEdit);
    }

    @Override
    public void onEdit(BaseActivity activity) {
        // The title resource and a new wrapper list over the same records are packed into
        // CustomFieldsData for the edit screen.
        EditCustomFieldsActivity.show(activity, new CustomFieldsData(LS.fromResId(R.string.Wo_ScrTitle_EditCustomFields),
                new CustomFieldsList(_customFields)), _resultHandler);
    }

    @Override
    public boolean shouldUseStrongLabels() {
        return false;
    }
}
