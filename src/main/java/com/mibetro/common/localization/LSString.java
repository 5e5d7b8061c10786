/*
 * Wraps a fixed string and returns it unchanged, ignoring the Context.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.Tools;

class LSString extends LS {

    private static final long serialVersionUID = 3986822718906060492L;

    private final String _string;

    public LSString(String string) {
        _string = string;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Emptiness is decided by Tools.isEmpty on the raw string.
        return Tools.isEmpty(_string);
    }

    @Override
    public String toDebugString() {
        // A null string prints as (`null`).
        return "(`" + _string + "`)";
    }

    @Override
    public String toString(Context context) {
        return _string;
    }
}
