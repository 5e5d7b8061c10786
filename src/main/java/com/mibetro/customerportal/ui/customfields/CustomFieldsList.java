/*
 * Holds one CustomField wrapper per record, in input order, and fans each screen operation out to
 * them. It is built from records, either directly or from a parcel. Parcelling writes only the
 * records, so the wrappers are recreated through CustomField.getInstance on every restore.
 * Validation combines the per-field answers with AND and result handling combines them with OR.
 * Both still visit every field.
 */
package com.mibetro.customerportal.ui.customfields;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsList implements MibetroParcelable {
    private final List<CustomField> _customFields = new ArrayList<CustomField>();

    public CustomFieldsList(List<CustomFieldData> customFieldsDataList) {
        createCustomFields(customFieldsDataList);
    }

    private CustomFieldsList(ParcelReader reader) {
        final List<CustomFieldData> dataList = reader.readTypedList();
        createCustomFields(dataList);
    }

    /**
     * A record whose type the factory rejects aborts construction with the factory's exception.
     */
    private void createCustomFields(List<CustomFieldData> dataList) {
        for (CustomFieldData data : dataList) {
            _customFields.add(CustomField.getInstance(data));
        }
    }

    public void createEditUi(EditCustomFieldsActivity activity, ViewGroup container) {
        for (CustomField customField : _customFields) {
            View view = customField.createEditUi(activity, container);
            // Only editors whose layout contains the shared-icon view are adjusted; the others are
            // added unchanged.
            View sharedIcon = view.findViewById(R.id.custom_field_shared_icon);
            if (sharedIcon != null) {
                sharedIcon.setVisibility(customField.getDataHolder().getMetaData().isShared() ? View.VISIBLE : View.GONE);
            }
            container.addView(view);
        }
    }

    public List<View> createLabelValueViews(BaseActivity activity,
                                            ViewGroup parent,
                                            boolean boldLabel) {
        List<View> result = new ArrayList<View>();
        for (CustomField customField : _customFields) {
            // Records with an empty holder produce no row, so the result can be empty even when
            // fields exist.
            if (!customField.getDataHolder().isEmpty()) {
                result.add(customField.createLabelValueView(activity, parent, boldLabel));
            }
        }
        return result;
    }

    public void fillDataHolder() {
        for (CustomField customField : _customFields) {
            customField.fillDataHolder();
        }
    }

    public boolean fillValidationMessageBuilder(BaseActivity activity, ValidationMessageBuilder builder) {
        boolean result = true;
        for (CustomField customField : _customFields) {
            // The non-short-circuit &= keeps calling fields after a failure, so every field adds
            // its messages. For example, true, false, true makes three calls and gives false.
            result &= customField.fillValidationMessageBuilder(activity, builder);
        }
        return result;
    }

    public List<CustomFieldData> getDataHolders() {
        List<CustomFieldData> result = new ArrayList<CustomFieldData>();
        for (CustomField item : _customFields) {
            result.add(item.getDataHolder());
        }
        return result;
    }

    public boolean isEmpty() {
        return _customFields.isEmpty();
    }

    public void onBeforeSave(BaseActivity activity) {
        for (CustomField item : _customFields) {
            item.onBeforeSave(activity);
        }
    }

    public boolean onOkResult(int requestCode, Intent data) {
        boolean result = false;
        for (CustomField item : _customFields) {
            // The non-short-circuit |= lets every field see the result, not only the first one
            // that claims it.
            result |= item.onOkResult(requestCode, data);
        }
        return result;
    }

    /**
     * Updates every field with that server id and does nothing when none match. Views are not
     * rebuilt here; the caller must do that.
     */
    public void updateCustomFieldValue(int configID, String newValue) {
        for (CustomField customField : _customFields) {
            if (customField.getDataHolder().getServerId() == configID) {
                customField.getDataHolder().setServerValueOrNull(newValue);
            }
        }
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // Only the records are written, so any wrapper state that is not stored in a record is
        // lost across a parcel.
        dest.writeTypedList(getDataHolders());
    }
}
