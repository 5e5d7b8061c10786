/*
 * A text field for integer values. It limits input to signed whole numbers and selects all text on
 * focus so that typing replaces the old number.
 */
package com.mibetro.customerportal.ui.customfields;

import android.text.InputFilter;
import android.text.InputType;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.inputfilters.IntegerFilter;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class IntegerCustomField extends BaseTextCustomField {
    public IntegerCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public void createUIImpl(BaseActivity activity, EditText editText) {
        super.createUIImpl(activity, editText);
        // The bounds are the full int range. setFilters replaces any filters the superclass set
        // rather than adding to them.
        editText.setFilters(new InputFilter[]{new IntegerFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setSelectAllOnFocus(true);
    }

    @Override
    public void fillDataHolderImpl(EditText editText) {
        // Passes both the raw text and the parsed int, formatted with String.valueOf, to
        // setServerValueOrNull.
        getDataHolder().setServerValueOrNull(editText.getStringValue(), String.valueOf(editText.getIntValue()));
    }
}
