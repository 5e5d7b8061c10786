/*
 * Holds a whole number and renders it with the application formatter's formatInteger; the value
 * never counts as empty.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.corrigonet.MibetroContext;

class LSInteger extends LS {

    private static final long serialVersionUID = -623737260471687459L;

    private final long _value;

    public LSInteger(long value) {
        _value = value;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Always false, so 0 is treated as a real value, not as a missing one.
        return false;
    }

    @Override
    public String toDebugString() {
        // The debug form shows raw digits without locale grouping, for example (`1500`).
        return "(`" + String.valueOf(_value) + "`)";
    }

    @Override
    public String toString(Context context) {
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatInteger(_value);
    }
}
