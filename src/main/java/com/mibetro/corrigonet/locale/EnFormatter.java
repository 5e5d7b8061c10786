/*
 * English Formatter that renders a date on a nearby day as a fixed word plus the time; if
 * formatTime gives 9:30 AM, the today case returns "Today, 9:30 AM".
 */
package com.mibetro.corrigonet.locale;

import com.mibetro.corrigonet.MibetroContext;

public class EnFormatter extends Formatter {

    public EnFormatter(MibetroContext context, int winLocaleId) {
        super(context, winLocaleId);
    }

    @Override
    public String formatTodayDateTime(DateWithTimezone dateUtc) {
        // The prefixes are fixed English text, not looked up from localized strings.
        return "Today, " + formatTime(dateUtc);
    }

    @Override
    public String formatTomorrowDateTime(DateWithTimezone dateUtc) {
        return "Tomorrow, " + formatTime(dateUtc);
    }

    @Override
    public String formatYesterdayDateTime(DateWithTimezone dateUtc) {
        return "Yesterday, " + formatTime(dateUtc);
    }
}
