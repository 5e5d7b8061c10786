/*
 * Builds the edit row for a date or time custom field: a label, the current value, a clear button,
 * and an edit button whose icon and action come from subclasses. Clearing writes null to the data
 * holder and asks the activity to rebuild its UI, so the row is recreated from the new state.
 * Editing first saves the other fields' input, then hands over to the subclass's onEdit.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public abstract class BaseDateTimeCustomField extends CustomField {
    public BaseDateTimeCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public View createEditUiImpl(final EditCustomFieldsActivity activity, ViewGroup parent) {
        final View view = activity.getLayoutInflaterWrapper()
                .inflate(R.layout.component_custom_field_date_time, parent, false);
        final TextView label = view.findViewById(R.id.custom_field_date_time_label);
        final TextView value = view.findViewById(R.id.custom_field_date_time_value);
        final View clearButton = view.findViewById(R.id.custom_field_date_time_clear);
        final ImageButton editButton = view.findViewById(R.id.custom_field_date_time_edit);

        final String displayableName = getDataHolder().getMetaData().getDisplayableName();
        final String uiValue = activity.getString(getDataHolder().getUiValue());
        // With no value, the field name moves into the value line in hint style and the label is
        // blanked. With a value, the name sits in the label and the value is shown in standard
        // style.
        final boolean emptyValue = Tools.isEmpty(uiValue);
        label.setText(emptyValue ? null : displayableName);
        value.setText(emptyValue ? displayableName : uiValue);
        TextViewCompat.setTextAppearance(
                value,
                emptyValue ? R.style.H3_clrHint : R.style.H3_clrStandard
        );
        // There is nothing to clear when the value is empty, so the button is taken out of the
        // layout.
        clearButton.setVisibility(emptyValue ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                getDataHolder().setServerValueOrNull(null);
                activity.rebuildUI();
            }
        });
        editButton.setImageDrawable(ContextCompat.getDrawable(activity, getEditButtonIconResId()));
        editButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // Keep the values entered so far before opening the editor
                activity.fillDataHolder();
                BaseDateTimeCustomField.this.onEdit(activity);
            }
        });
        return view;
    }

    /**
     * Opens the subclass's own date or time editor after the current input has been saved.
     */
    abstract public void onEdit(EditCustomFieldsActivity activity);

    public abstract int getEditButtonIconResId();
}
