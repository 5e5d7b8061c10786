/*
 * A text custom field in single-line or multi-line mode. The mode picks one length limit, used
 * both by the editor's input filter and by validation. createUIImpl applies the line settings and
 * the filter after the base setup. Validation checks the stored value's length before the base
 * checks.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class PlainTextCustomField extends BaseTextCustomField {
    private final boolean _isMultiLine;

    public PlainTextCustomField(CustomFieldData dataHolder) {
        this(dataHolder, false);
    }

    /**
     * isMultiLine selects multi-line mode, which also raises the length limit.
     */
    public PlainTextCustomField(CustomFieldData dataHolder, boolean isMultiLine) {
        super(dataHolder);
        _isMultiLine = isMultiLine;
    }

    /**
     * This is the single source of the limit, so the input filter and the validation message
     * always agree on the same number.
     */
    private int getMaxLength() {
        return _isMultiLine ? CfTools.TEXT_FIELD_MAX_LENGTH : CfTools.STRING_FIELD_MAX_LENGTH;
    }

    @Override
    public void createUIImpl(BaseActivity currentActivity, EditText addressPartEditText) {
        super.createUIImpl(currentActivity, addressPartEditText);
        if (_isMultiLine) {
            addressPartEditText.setSingleLine(false);
        } else {
            // Single-line mode also caps the view at one visible line, while multi-line mode only
            // lifts the single-line restriction.
            addressPartEditText.setSingleLine(true);
            addressPartEditText.setMaxLines(1);
        }

        addressPartEditText.setMaxLengthFilter(getMaxLength());
    }

    @Override
    public boolean fillValidationMessageBuilderImpl(BaseActivity currentActivity,
                                                    TextInputLayout layoutContainer, ValidationMessageBuilder validationMessageBuilder) {
        final String value = getDataHolder().getServerValue();
        final int maxLength = getMaxLength();
        // Length is counted with StringTools.newLineAwareLength rather than String.length, and a
        // null value passes. The base validation runs only when this check returns true.
        return ValidationMessageBuilder.checkInputLayoutValid(layoutContainer,
                currentActivity.getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(maxLength)),
                value != null && StringTools.newLineAwareLength(value) > maxLength)
                && super.fillValidationMessageBuilderImpl(currentActivity, layoutContainer, validationMessageBuilder);
    }
}
