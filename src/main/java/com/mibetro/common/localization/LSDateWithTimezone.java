/*
 * Holds a DateWithTimezone and passes the whole object, not just its UTC instant, to the
 * application formatter's formatDate together with the chosen KnownDateFormat.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.locale.KnownDateFormat;

class LSDateWithTimezone extends LS {

    private static final long serialVersionUID = -6191329760481943085L;

    private final DateWithTimezone _date;
    private final KnownDateFormat _format;

    public LSDateWithTimezone(DateWithTimezone date, KnownDateFormat format) {
        _date = date;
        _format = format;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Empty when there is no date object or when its UTC instant is 0; checking null first
        // keeps getDateUtc from being called on null.
        return _date == null || _date.getDateUtc() == 0;
    }

    @Override
    public String toDebugString() {
        // The debug form shows the UTC instant and the zone separately, for example (`date:...,
        // timezone: ...`).
        return "(`date:" + DateTools.formatDateTime_Debug(_date.getDateUtc()) + ", timezone: " + _date.getTimeZone() + "`)";
    }

    @Override
    public String toString(Context context) {
        // The application context must be a MibetroContext for this cast to succeed.
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatDate(_format, _date);
    }
}
