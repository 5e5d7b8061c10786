/*
 * Holds a BigDecimal and renders it with the application formatter's formatDecimal using a
 * KnownNumberFormat. A null value is empty and renders as "".
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.KnownNumberFormat;

import java.math.BigDecimal;

class LSDecimal extends LS {

    private static final long serialVersionUID = 5798639659671956948L;

    private final KnownNumberFormat _format;
    private final BigDecimal _value;

    public LSDecimal(BigDecimal value, KnownNumberFormat format) {
        _format = format;
        _value = value;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Only null counts as empty; a value of 0 is still shown.
        return _value == null;
    }

    @Override
    public String toDebugString() {
        return "('Format=" + _format + "'  value='" + _value + "')";
    }

    @Override
    public String toString(Context context) {
        // Checks for null before the MibetroContext cast, so a null value renders "" without using
        // the context at all.
        if(_value == null) {
            return "";
        }
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatDecimal(_format, _value);
    }
}
