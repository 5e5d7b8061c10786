/*
 * Renders a custom field as a labelled radio group whose options come from getValues, and keeps
 * the data holder's server value in step with the checked button. Each button carries its Value as
 * a tag, and checking it writes that Value's server value to the data holder. After the buttons
 * are added, the current holder value is matched against the options by server value alone to pick
 * the button to check. Subclasses supply the options and may restyle each button through
 * createRadioButtonView.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRadioGroupCustomField extends CustomField {

    private TextView _labelView;
    private RadioGroup _radioGroup;
    private final int _orientation;
    public BaseRadioGroupCustomField(CustomFieldData dataHolder, int orientation) {
        super(dataHolder);
        _orientation = orientation;
    }

    @Override
    public final View createEditUiImpl(EditCustomFieldsActivity activity, ViewGroup parent) {
        final View rootView = activity.getLayoutInflaterWrapper().inflate(R.layout.component_custom_field_radio_group, parent, false);
        _labelView = rootView.findViewById(R.id.custom_field_radio_group_label);
        _radioGroup = rootView.findViewById(R.id.custom_field_radio_group);

        _labelView.setText(getDataHolder().getMetaData().getDisplayableName());
        // Buttons are built in the same order as values, so an index into values is also an index
        // into buttons.
        final List<Value> values = getValues();
        final List<RadioButton> buttons = new ArrayList<>(values.size());
        final int radioButtonsCount = values.size();
        for (int i = 0; i < radioButtonsCount; i++) {
            final Value value = values.get(i);
            final boolean isLast = i == radioButtonsCount - 1;
            final RadioButton radioButton = createRadioButtonView(activity, isLast);
            radioButton.setText(activity.getString(value.getUiValue()));
            radioButton.setTag(value);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked button writes a value; an uncheck event is ignored.
                    if (isChecked)
                        getDataHolder().setServerValueOrNull(((Value)buttonView.getTag()).getServerValue());
                }
            });
            buttons.add(radioButton);
        }
        _radioGroup.setOrientation(_orientation);
        // Clears earlier buttons so that rebuilding the UI does not add duplicates.
        _radioGroup.removeAllViews();
        for(RadioButton radioButton : buttons){
            _radioGroup.addRadioButton(radioButton);
        }

        // The ui part of this Value plays no role in matching, since equals compares server values
        // only. A null server value matches an option whose server value is null.
        final Value curValue = new Value(getDataHolder().getUiValue(), getDataHolder().getServerValue());
        final int checkedIdx = values.indexOf(curValue);
        // When the stored server value is not among the options, -1 is passed instead of a button
        // id.
        if (checkedIdx == -1) {
            _radioGroup.check(-1);
        } else {
            _radioGroup.check(buttons.get(checkedIdx).getId());
        }

        return rootView;
    }

    public abstract List<Value> getValues();

    /**
     * The default inflates the plain radio button layout with no parent; isLast is unused here and
     * exists for subclasses.
     */
    public RadioButton createRadioButtonView(BaseActivity activity, boolean isLast){
        return (RadioButton) activity.getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
    }

    /**
     * Pairs a displayable label with the string sent to the server. equals and hashCode both use
     * only the server value, so two Values with different labels but the same server value are
     * equal.
     */
    public static final class Value {
        private final LS _uiValue;
        private final String _serverValue;

        public Value(LS uiValue, String serverValue) {
            _uiValue = uiValue;
            _serverValue = serverValue;
        }

        /**
         * For options whose shown text and server value are the same string.
         */
        public Value(String nameAndServerValue) {
            this(LS.fromString(nameAndServerValue), nameAndServerValue);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (object == null || Value.class != object.getClass())
                return false;

            Value other = (Value) object;
            if (_serverValue != null)
                return _serverValue.equals(other._serverValue);
            return other._serverValue == null;
        }

        public String getServerValue() {
            return _serverValue;
        }

        public LS getUiValue() {
            return _uiValue;
        }


        @Override
        public int hashCode() {
            return _serverValue != null ? _serverValue.hashCode() : 0;
        }
    }

}
