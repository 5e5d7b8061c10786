/*
 * A phone-number text field. The editor uses the phone input type and stops typing at 25
 * characters. Validation rejects a stored value longer than 25 before running the base checks.
 * Just before saving, the value is replaced by the output of the context formatter's phone
 * formatting.
 */
package com.mibetro.customerportal.ui.customfields;

import android.text.InputType;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.locale.Formatter;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class PhoneCustomField extends BaseTextCustomField {
    private static final int PHONE_FIELD_MAX_LENGTH = 25;

    public PhoneCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public void createUIImpl(BaseActivity currentActivity, EditText addressPartEditText) {
        super.createUIImpl(currentActivity, addressPartEditText);
        addressPartEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        addressPartEditText.setMaxLengthFilter(PHONE_FIELD_MAX_LENGTH);
    }

    @Override
    public boolean fillValidationMessageBuilderImpl(BaseActivity currentActivity,
            TextInputLayout layoutContainer, ValidationMessageBuilder validationMessageBuilder) {
        final String value = getDataHolder().getServerValue();

        // Because of the short-circuit &&, the base validation is reached only when this length
        // check returns true. A null value never trips the length condition; a 30-character value
        // does.
        return ValidationMessageBuilder.checkInputLayoutValid(layoutContainer,
                currentActivity.getStringFromResId(R.string.Cmn_Validation_LengthLimitExceeded_1, LS.formatInteger(PHONE_FIELD_MAX_LENGTH)),
                value != null && value.length() > PHONE_FIELD_MAX_LENGTH)
                && super.fillValidationMessageBuilderImpl(currentActivity, layoutContainer, validationMessageBuilder);
    }

    @Override
    public void onBeforeSave(BaseActivity parentActivity) {
        super.onBeforeSave(parentActivity);
        final Formatter formatter = parentActivity.getContext().getFormatter();
        // Formatting runs after the base save hook. Its result is stored through
        // setServerValueOrNull, so the saved value is the formatter's output, not the typed text.
        getDataHolder().setServerValueOrNull(formatter.formatPhoneNumber(getDataHolder().getServerValue()));
    }
}
