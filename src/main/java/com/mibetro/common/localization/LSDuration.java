/*
 * Holds a duration in minutes, as LS.fromDuration's totalMin, and renders it with the application
 * formatter's formatDuration using a KnownDurationFormat.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.KnownDurationFormat;

class LSDuration extends LS {

    private static final long serialVersionUID = 3506841503585847195L;

    private final KnownDurationFormat _format;
    /**
     * Boxed so that null can mean no value. LS.fromDuration passes a primitive int, so instances
     * it creates never hold null.
     */
    private final Integer _value;

    public LSDuration(Integer value, KnownDurationFormat format) {
        _value = value;
        _format = format;
    }

    @Override
    public boolean isEmpty(Context context) {
        return _value == null;
    }

    @Override
    public String toDebugString() {
        return "('Format=" + _format + "'  value='" + _value + "')";
    }

    @Override
    public String toString(Context context) {
        // A null value returns "" before the context is cast.
        if(_value == null) {
            return "";
        }
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatDuration(_format, _value);
    }
}
