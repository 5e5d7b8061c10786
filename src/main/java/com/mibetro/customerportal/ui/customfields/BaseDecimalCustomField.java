/*
 * Turns a text custom field into a numeric one by adding a decimal input filter chosen by the
 * subclass, and by saving both the typed text and its decimal form.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.math.BigDecimal;

public abstract class BaseDecimalCustomField extends BaseTextCustomField {

    public BaseDecimalCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    public abstract DecimalInputFilter getDecimalInputFilter(MibetroContext mibetroContext);

    @Override
    public void createUIImpl(BaseActivity activity, EditText input) {
        super.createUIImpl(activity, input);
        // Runs after the base class has put the stored value into the input; select-all on focus
        // lets one tap replace the whole number.
        input.setDecimalInputFilter(getDecimalInputFilter(activity.getContext()));
        input.setSelectAllOnFocus(true);
    }

    @Override
    public void fillDataHolderImpl(EditText input) {
        final String value = input.getStringValue();
        final BigDecimal decimalValue = input.getBigDecimalValue();
        // toPlainString avoids exponent notation, so a value such as 1E+3 is sent as 1000.
        getDataHolder().setServerValueOrNull(value, decimalValue.toPlainString());
    }
}
