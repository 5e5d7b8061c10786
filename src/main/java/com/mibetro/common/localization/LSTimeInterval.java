/*
 * Holds a start and an end DateWithTimezone with separate date and time formats. Rendering passes
 * them and the showDateForSameDay flag to the application formatter's formatTimeInterval, which
 * builds the text.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.locale.KnownDateFormat;

class LSTimeInterval extends LS {

    private static final long serialVersionUID = 6085042861157345136L;

    private final DateWithTimezone _start;
    private final DateWithTimezone _end;
    private final KnownDateFormat _dateFormat;
    private final KnownDateFormat _timeFormat;
    /**
     * Stored only to be passed unchanged to formatTimeInterval.
     */
    private final boolean _showDateForSameDay;

    public LSTimeInterval(DateWithTimezone start, DateWithTimezone end, KnownDateFormat dateFormat, KnownDateFormat timeFormat, boolean showDateForSameDay) {
        _start = start;
        _end = end;
        _dateFormat = dateFormat;
        _timeFormat = timeFormat;
        _showDateForSameDay = showDateForSameDay;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Emptiness depends only on the start, so an interval with a non-empty start counts as
        // non-empty whatever its end holds.
        return _start.isEmpty();
    }

    @Override
    public String toDebugString() {
        // Prints both ends as their UTC instants with their zones, separated by a semicolon.
        return "(`start date:" + DateTools.formatDateTime_Debug(_start.getDateUtc()) + ", timezone: " + _start.getTimeZone()
                + "; end date:" + DateTools.formatDateTime_Debug(_end.getDateUtc()) + ", timezone: " + _end.getTimeZone() + "`)";
    }

    @Override
    public String toString(Context context) {
        // The application context must be a MibetroContext; the cast fails otherwise.
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatTimeInterval(_dateFormat, _timeFormat, _start, _end, _showDateForSameDay);
    }
}
