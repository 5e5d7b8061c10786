/*
 * Holds a date-time as a long and renders it with the application formatter's formatDate using the
 * chosen KnownDateFormat.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.KnownDateFormat;

class LSDate extends LS {

    private static final long serialVersionUID = -6191329760481943085L;

    private final long _date;
    private final KnownDateFormat _format;

    public LSDate(long date, KnownDateFormat format) {
        _date = date;
        _format = format;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Only exactly 0 counts as empty; any other value, negative ones included, is treated as a
        // date.
        return _date == 0;
    }

    @Override
    public String toDebugString() {
        return "(`" + DateTools.formatDateTime_Debug(_date) + "`)";
    }

    @Override
    public String toString(Context context) {
        // The application context must be a MibetroContext, otherwise the cast throws
        // ClassCastException.
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatDate(_format, _date);
    }
}
