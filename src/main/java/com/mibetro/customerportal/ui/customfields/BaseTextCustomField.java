/*
 * Builds a single-line text input for a custom field, preloaded with the data holder's edit value,
 * and copies the text back into the data holder when asked. Subclasses refine it through three
 * hooks. createUIImpl runs after the value is set, fillDataHolderImpl(EditText) converts the
 * input, and the layout-taking fillValidationMessageBuilderImpl validates it, passing by default.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public abstract class BaseTextCustomField extends CustomField {

    /**
     * Both stay null until createEditUiImpl has built the view.
     */
    private EditText _input;
    private TextInputLayout _inputLayout;

    public BaseTextCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    public void createUIImpl(BaseActivity activity, EditText input) {
        // empty implementation can be overriden in subclasses
    }

    @Override
    public final View createEditUiImpl(EditCustomFieldsActivity activity, ViewGroup parent) {
        final View rootView = activity.getLayoutInflaterWrapper().inflate(R.layout.component_custom_field_single_line_text, parent, false);
        _inputLayout = rootView.findViewById(R.id.custom_field_single_line_text_layout);
        _input = rootView.findViewById(R.id.custom_field_single_line_text_input);
        _inputLayout.setLabelAndHint(
                LS.fromString(getDataHolder().getMetaData().getDisplayableName()),
                null
        );
        _input.setStringValue(getDataHolder().getUiEditValue(activity.getContext()));
        createUIImpl(activity, _input);
        return rootView;
    }

    @Override
    public final void fillDataHolderImpl() {
        // Before the edit UI exists there is no input to read, so the data holder is left
        // unchanged.
        if (_input != null) {
            fillDataHolderImpl(_input);
        }
    }

    public void fillDataHolderImpl(EditText input) {
        getDataHolder().setServerValueOrNull(input.getStringValue());
    }

    @Override
    public final boolean fillValidationMessageBuilderImpl(BaseActivity activity, ValidationMessageBuilder validationMessageBuilder) {
        // Passes the input layout, which is null if createEditUiImpl has not run.
        return fillValidationMessageBuilderImpl(activity, _inputLayout, validationMessageBuilder);
    }

    public boolean fillValidationMessageBuilderImpl(BaseActivity activity, TextInputLayout inputLayout, ValidationMessageBuilder validationMessageBuilder) {
        return true;
    }
}
