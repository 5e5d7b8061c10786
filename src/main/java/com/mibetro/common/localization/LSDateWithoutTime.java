/*
 * Holds a day value whose time part must be zero. The value is checked when the object is
 * constructed and rendered with formatDateWithoutTime, not formatDate.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.KnownDateFormat;

class LSDateWithoutTime extends LS {

    private static final long serialVersionUID = 8569167218575023120L;

    private final long _dateWithoutTime;
    private final KnownDateFormat _format;

    /**
     * @param dateWithoutTime date which has zero time part
     */
    public LSDateWithoutTime(long dateWithoutTime, KnownDateFormat format) {
        // Runs before any field is assigned, so the check applies to every instance, whichever
        // factory or caller creates it.
        DateTools.assertValueIsDateWithoutTime(dateWithoutTime);
        _dateWithoutTime = dateWithoutTime;
        _format = format;
    }

    @Override
    public boolean isEmpty(Context context) {
        // A value of 0 counts as empty, the same as in LSDate.
        return _dateWithoutTime == 0;
    }

    @Override
    public String toDebugString() {
        return "(`" + DateTools.formatDateWithoutTime_Debug(_dateWithoutTime) + "`)";
    }

    @Override
    public String toString(Context context) {
        // formatDateWithoutTime receives the value as a day, so the formatter treats it
        // differently from the instants that LSDate passes.
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatDateWithoutTime(_format, _dateWithoutTime);
    }
}
