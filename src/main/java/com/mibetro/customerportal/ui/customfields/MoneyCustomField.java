/*
 * A decimal custom field for MONEY values. The only difference from the float field is that it
 * uses the money precision filter from DecimalInputFilter.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class MoneyCustomField extends BaseDecimalCustomField {
    public MoneyCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public DecimalInputFilter getDecimalInputFilter(MibetroContext context) {
        return DecimalInputFilter.create7xMoneyCustomFieldPrecisionFilter(context);
    }
}
