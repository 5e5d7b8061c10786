/*
 * A decimal custom field for FLOAT values. The only difference from the money field is that it
 * uses the float precision filter from DecimalInputFilter.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class FloatCustomField extends BaseDecimalCustomField {

    public FloatCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public DecimalInputFilter getDecimalInputFilter(MibetroContext context) {
        return DecimalInputFilter.create7xFloatCustomFieldPrecisionFilter(context);
    }
}
