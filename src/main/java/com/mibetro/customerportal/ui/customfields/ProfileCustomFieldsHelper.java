/*
 * Shows a profile's custom fields through the shared CustomFieldsViewHelper logic and opens the
 * editor for them. fillUi and onEdit each wrap the list given at construction in a new
 * CustomFieldsList, so both work from that same list. The edit screen's outcome goes to the result
 * handler supplied to the constructor.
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

public class ProfileCustomFieldsHelper extends CustomFieldsViewHelper {
    private List<CustomFieldData> _customFields;
    private ActivityResultHandler<CustomFieldsResult> _resultHandler;

    public ProfileCustomFieldsHelper(List<CustomFieldData> customFields,
                                     ActivityResultHandler<CustomFieldsResult> resultHandler,
                                     View parentView,
                                     TextView caption,
                                     View addView,
                                     ViewGroup parentPanel) {
        super(parentView, caption, addView, parentPanel);
        _customFields = customFields;
        _resultHandler = resultHandler;
    }

    public final void fillUi(BaseActivity context, int titleResId, boolean canEdit) {
        // The title and edit flag are passed through unchanged to the shared fill logic.
        fillUiImpl(context, titleResId, new CustomFieldsList(_customFields), canEdit);
    }

    @Override
    public void onEdit(BaseActivity parentActivity) {
        // The editor gets a fixed localized title and the stored fields; its outcome reaches
        // _resultHandler as a CustomFieldsResult instead of returning here.
        EditCustomFieldsActivity.show(parentActivity,
                new CustomFieldsData(
                        LS.fromResId(R.string.Preferences_ScrTitle_EditCustomFields), new CustomFieldsList(_customFields)),
                _resultHandler);
    }
}
