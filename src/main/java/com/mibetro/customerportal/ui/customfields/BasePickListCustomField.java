/*
 * Builds a read-only row for a pick list custom field. The row shows the chosen value, or the
 * field name as a hint when nothing is chosen, and opens the subclass's edit screen when tapped.
 * The layout and display rules are final here; subclasses only supply showEditScreen.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public abstract class BasePickListCustomField extends CustomField {
    public BasePickListCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    public abstract void showEditScreen(ActivityWithDataHolder<?, ?, ?> activity);

    @Override
    public final View createEditUiImpl(final EditCustomFieldsActivity activity, ViewGroup parent) {
        final View view = activity.getLayoutInflaterWrapper()
                .inflate(R.layout.component_custom_field_pick_list, parent, false);
        final TextView label = view.findViewById(R.id.custom_field_pick_list_label);
        final TextView value = view.findViewById(R.id.custom_field_pick_list_value);

        final String displayableName = getDataHolder().getMetaData().getDisplayableName();
        final String uiValue = activity.getString(getDataHolder().getUiValue());
        // For an empty value, the name becomes the hint-styled value and the label is cleared.
        // Otherwise the name goes to the label above the standard-styled value.
        final boolean emptyValue = Tools.isEmpty(uiValue);
        label.setText(emptyValue ? null : displayableName);
        value.setText(emptyValue ? displayableName : uiValue);
        TextViewCompat.setTextAppearance(
                value,
                emptyValue ? R.style.H3_clrHint : R.style.H3_clrStandard
        );
        // The whole row, not a separate button, is the tap target.
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                showEditScreen(activity);
            }
        });
        return view;
    }
}
