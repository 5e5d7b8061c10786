/*
 * Turns dates, times, decimals, money amounts, durations and phone numbers into display strings
 * for one format locale, which is held as an id and resolved to a Locale through
 * Tools.getFormatLocale at each formatting call. The enum-driven entry points (formatDate,
 * formatDecimal, formatDuration and formatMoney) switch on a Known*Format constant, hand off to a
 * specific public method, and throw IllegalArgumentException for any constant they do not handle.
 * Each date or number method builds a fresh java.text DateFormat or NumberFormat, so no format
 * object is shared between calls. The MibetroContext supplies currency data and localized string
 * resources, and phone formatting is passed to UsCountryFormatterHelper.
 */
package com.mibetro.corrigonet.locale;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.currency.CurrencyDataHolder;
import com.mibetro.corrigonet.locale.currency.CurrencyValue;
import com.mibetro.customerportal.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Used for formatting data (such as dates, numbers, etc.) according to the current locale.
 */
public class Formatter {

    /**
     * Supplies string resources for day and year durations and the currency data used by
     * formatMoney; the locale itself does not come from here.
     */
    private final MibetroContext _context;
    /**
     * Resolved to a Locale by getFormatLocale each time a value is formatted, rather than once
     * when the object is constructed.
     */
    private final int _formatLocaleId;

    // Money value that "formatMoney" displays as positive infinity.
    public static final BigDecimal MONEY_POSITIVE_INFINITY = new BigDecimal("922337203685477.5807");
  
    public Formatter(MibetroContext context, int formatLocaleId) {
        _context = context;
        _formatLocaleId = formatLocaleId;
    }

    /**
     * Shared by the public overloads. A null or empty date yields defaultValue instead of being
     * formatted, and every other constant picks one specific formatter method.
     */
    private String formatDate(KnownDateFormat dateFormat, DateWithTimezone date, String defaultValue) {
        // The Time format skips the emptiness check, so for Time the date is passed on to
        // formatTime as given.
        if ((date == null || date.isEmpty()) && KnownDateFormat.Time != dateFormat) {
            return defaultValue;
        }

        switch (dateFormat) {
        case DateFull:
            return formatDateFull(date);
        case Date:
            return formatDateShort(date);
        case Time:
            return formatTime(date);
        case DateTime:
            return formatDateTime(date);
        case DateFullTimeShort:
            return formatDateFullTimeShort(date);
        case DateTimeRelative:
            return formatDateTimeRelative(date);
        default:
            throw new IllegalArgumentException("Formatter.formatDate: The \"dateFormat\" parameter has an incorrect value.");
        }
    }

    /**
     * Wraps the raw millisecond value with the one-argument DateWithTimezone constructor, so the
     * time zone used is whatever that constructor assigns.
     */
    public final String formatDate(KnownDateFormat dateFormat, long dateUtc) {
        return formatDate(dateFormat, new DateWithTimezone(dateUtc), DEFAULT_EMPTY_DATE_VALUE);
    }

    public final String formatDate(KnownDateFormat dateFormat, DateWithTimezone date) {
        return formatDate(dateFormat, date, DEFAULT_EMPTY_DATE_VALUE);
    }

    public String formatDateFull(DateWithTimezone date) {
        // Setting the zone from the date means one UTC instant can show different calendar dates.
        // For example, 02:00 UTC is still the previous day in a zone five hours behind UTC.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, getFormatLocale());
        dateFormat.setTimeZone(date.getTimeZone());
        return dateFormat.format(date.getDateUtc());
    }

    public String formatDateFullTimeShort(DateWithTimezone date) {
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, getFormatLocale());
        dateTimeFormat.setTimeZone(date.getTimeZone());
        return dateTimeFormat.format(date.getDateUtc());
    }

    public String formatDateShort(DateWithTimezone date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getFormatLocale());
        dateFormat.setTimeZone(date.getTimeZone());
        return dateFormat.format(date.getDateUtc());
    }

    public String formatDateTime(DateWithTimezone date) {
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getFormatLocale());
        dateTimeFormat.setTimeZone(date.getTimeZone());
        return dateTimeFormat.format(date.getDateUtc());
    }

    public String formatDateTimeRelative(DateWithTimezone date) {
        // Today, yesterday and tomorrow are tested against the UTC calendar, not the date's own
        // zone. Yesterday and tomorrow are found by adding -1 and +1 calendar days to the current
        // UTC instant.
        long nowDate = CurrentTimeProvider.currentLocalUtcTime();

        // set yesterday
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.setTimeZone(DateTools.UTC_TIME_ZONE);
        yesterdayCalendar.setTimeInMillis(nowDate);
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = yesterdayCalendar.getTimeInMillis();

        // set tomorrow
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.setTimeZone(DateTools.UTC_TIME_ZONE);
        tomorrowCalendar.setTimeInMillis(nowDate);
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = tomorrowCalendar.getTimeInMillis();

        // The three relative branches go through public, non-final methods that subclasses can
        // override. In this class all of them return the same text as formatDateFullTimeShort.
        if (DateTools.isSameDay(date.getDateUtc(), nowDate, DateTools.UTC_TIME_ZONE)) {
            return formatTodayDateTime(date);
        } else if (DateTools.isSameDay(date.getDateUtc(), yesterday, DateTools.UTC_TIME_ZONE)) {
            return formatYesterdayDateTime(date);
        } else if (DateTools.isSameDay(date.getDateUtc(), tomorrow, DateTools.UTC_TIME_ZONE)) {
            return formatTomorrowDateTime(date);
        } else {
            return formatDateFullTimeShort(date);
        }
    }

    /**
     * Date without time value must be always UTC date and time
     */
    private String formatDateWithoutTime(KnownDateFormat dateFormat, long dateUtc, String defaultValue) {
        // Runs the DateTools assertion before the zero check. A value of 0 then yields
        // defaultValue.
        DateTools.assertValueIsDateWithoutTime(dateUtc);
        if (dateUtc == 0) {
            return defaultValue;
        }
        switch (dateFormat) {
        case DateFull:
            // Formatting in UTC keeps a UTC-midnight value on its own calendar day. A zone west of
            // UTC would show the previous date.
            return formatDateFull(new DateWithTimezone(dateUtc, "UTC"));
        case Date:
            return formatDateShort(new DateWithTimezone(dateUtc, "UTC"));
        default:
            throw new IllegalArgumentException("Formatter.formatDateWithoutTime: The \"dateFormat\" parameter has an incorrect value.");
        }
    }

    /**
     * Date without time value must be always UTC date and time
     */
    public final String formatDateWithoutTime(KnownDateFormat dateFormat, long dateUtc) {
        return formatDateWithoutTime(dateFormat, dateUtc, DEFAULT_EMPTY_DATE_VALUE);
    }

    /**
     * Each KnownNumberFormat constant maps to one public method. The method fixes the fraction
     * digits, and the locale supplies the separators.
     */
    public final String formatDecimal(KnownNumberFormat format, BigDecimal value) {
        switch (format) {
        case Money:
            return formatDecimalMoney(value);
        case Rate:
            return formatDecimalRate(value);
        case DecimalQuantity:
            return formatDecimalQuantity(value);
        case DecimalQuantityPercentage:
            return formatDecimalQuantityPercentage(value);
        case DecimalCustomField:
            return formatDecimalCustomField(value);
        default:
            throw new IllegalArgumentException("Unsupported decimal format");
        }
    }

    public char getMinusSign() {
        // Built fresh for the current format locale. If the symbols throw
        // UnsupportedOperationException, an ASCII hyphen is returned instead.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(getFormatLocale());
        char minusSign;
        try {
            minusSign = symbols.getMinusSign();
        } catch (UnsupportedOperationException e) {
            minusSign = '-';
        }
        return minusSign;
    }

    public String formatDecimalCustomField(BigDecimal value) {
        NumberFormat format = NumberFormat.getNumberInstance(getFormatLocale());
        // Allows up to six decimals with no minimum, and NumberFormat's default HALF_EVEN rounding
        // applies. For example, 1.2345678 becomes 1.234568 and 2.50 becomes 2.5.
        format.setMaximumFractionDigits(6);
        return format.format(value);
    }
    
    public String formatDecimalMoney(BigDecimal value) {
        NumberFormat format = NumberFormat.getNumberInstance(getFormatLocale());
        // Exactly two decimals, so 3 prints as 3.00 and 1.239 as 1.24, with locale separators.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
    
    public String formatDecimalQuantity(BigDecimal value) {
        NumberFormat format = NumberFormat.getNumberInstance(getFormatLocale());
        // Allows up to five decimals and drops trailing zeros, so 2.50000 prints as 2.5.
        format.setMaximumFractionDigits(5);
        return format.format(value);
    }
    
    public String formatDecimalQuantityPercentage(BigDecimal value) {
        // A percent instance multiplies by 100, so 0.125 prints as 12.5% in an English locale. Up
        // to five decimals are kept after scaling.
        NumberFormat format = NumberFormat.getPercentInstance(getFormatLocale());
        format.setMaximumFractionDigits(5);    
        return format.format(value);
    }
    
    public String formatDecimalRate(BigDecimal value) {
        NumberFormat format = NumberFormat.getNumberInstance(getFormatLocale());
        // Uses between two and four decimals, so 1.5 prints as 1.50 and 1.23456 as 1.2346.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(4);
        return format.format(value);
    }

    public String formatDuration(int durationInMinutes) {
        // Splits the minutes with integer division. For example, 1505 minutes gives 1 day, a
        // remainder of 65, then 1 hour and 5 minutes, which prints as 1:01:05.
        int days = durationInMinutes / (24 * 60);
        durationInMinutes %= 24 * 60;
        int hours = durationInMinutes / 60;
        durationInMinutes %= 60;
        int minutes = durationInMinutes;
        // Durations under one day drop the day field, so 125 minutes prints as 2:05, the same as
        // the unrolled format.
        if (days != 0) {
            return formatString(getDurationFormat(),
                    formatString("%d", days),
                    formatString("%02d", hours),
                    formatString("%02d", minutes));
        } else {
            return formatString(getDurationUnrolledFormat(),
                    formatString("%d", hours),
                    formatString("%02d", minutes));
        }
    }

    public final String formatDuration(KnownDurationFormat durationFormat, int durationInMinutes) {
        switch (durationFormat) {
        case Duration:
            return formatDuration(durationInMinutes);
        case DurationUnrolled:
            return formatDurationUnrolled(durationInMinutes);
        default:
            throw new IllegalArgumentException("Unsupported duration format");
        }
    }

    private String formatDurationInDays(int days) {
        // Only a count of exactly 1 uses the singular resource. Zero and all other counts take the
        // plural one.
        return _context.getStringFromResId(days == 1 ? R.string.Cmn_Duration_Day_1 : R.string.Cmn_Duration_Days_1, formatInteger(days));
    }

    private String formatDurationInYears(int years) {
        return _context.getStringFromResId(years == 1 ? R.string.Cmn_Duration_Year_1 : R.string.Cmn_Duration_Years_1, formatInteger(years));
    }

    public String formatDurationInYearsDays(long startDateUtcMillis, long endDateUtcMillis) {
        DateTools.YearsDays yearsDays = DateTools.yearsDaysBetween(startDateUtcMillis, endDateUtcMillis);
        int years = yearsDays.getYears();
        int days = yearsDays.getDays();
        // With no whole years only the days are shown, even 0 days. With whole years and no
        // leftover days only the years are shown. Otherwise both parts are joined with a space,
        // for example 2 years followed by 3 days.
        if (years == 0) {
            return formatDurationInDays(days);
        } else if (days == 0) {
            return formatDurationInYears(years);
        } else {
            return formatString("%1$s %2$s", formatDurationInYears(years), formatDurationInDays(days));
        }
    }

    public String formatDurationUnrolled(int durationInMinutes) {
        // Hours are not capped at 24, so 1505 minutes prints as 25:05.
        int hours = durationInMinutes / 60;
        durationInMinutes %= 60;
        int minutes = durationInMinutes;
        return formatString(getDurationUnrolledFormat(), formatString("%d", hours), formatString("%02d", minutes));
    }

    public String formatInteger(long value) {
        // Uses %d with the format locale, which gives locale digits but no grouping separators.
        return formatString("%d", value);
    }

    public String formatMoney(KnownCurrencyFormat format, CurrencyValue currencyValue) {
        // The currency data supplies the symbol and the number of decimals for the Money format.
        CurrencyDataHolder currencyDataHolder = currencyValue.getCurrencyContext().getCurrencyDataHolder(_context);
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance(getFormatLocale());
        DecimalFormatSymbols formatterSymbols = formatter.getDecimalFormatSymbols();
        // Only the symbol is replaced, so the symbol's position, the separators and the negative
        // pattern still come from the format locale.
        formatterSymbols.setCurrencySymbol(currencyDataHolder.getSymbol());
        formatter.setDecimalFormatSymbols(formatterSymbols);
        // UP rounds away from zero. With two decimals, 1.231 prints as 1.24 and -1.231 as -1.24,
        // so amounts are never shown smaller in magnitude.
        formatter.setRoundingMode(RoundingMode.UP);

        int minFractionDigits;
        int maxFractionDigits;
        // Money uses exactly the currency's own decimal count, while Rate uses between two and
        // four decimals regardless of the currency.
        switch (format) {
        case Money:
            minFractionDigits = currencyDataHolder.getDecimalDigits();
            maxFractionDigits = currencyDataHolder.getDecimalDigits();
            break;
        case Rate:
            minFractionDigits = 2;
            maxFractionDigits = 4;
            break;
        default:
            throw new IllegalArgumentException("Unsupported currency format");
        }
        formatter.setMinimumFractionDigits(minFractionDigits);
        formatter.setMaximumFractionDigits(maxFractionDigits);

        // compareTo ignores scale, so any scale of this exact value matches. The value is then
        // printed through DecimalFormat's infinity symbol instead of as digits.
        if(MONEY_POSITIVE_INFINITY.compareTo(currencyValue.getValue()) == 0) {
            return formatter.format(Double.POSITIVE_INFINITY);
        } else {
            return formatter.format(currencyValue.getValue());
        }
    }

    /**
     * Returns the hint for phone numbers editing, or null if phone formatting is disabled.
     */
    public final String getPhoneNumberHint() {
        return isUsCountryPhoneFormattingEnabled() ? UsCountryFormatterHelper.PHONE_NUMBER_HINT : null;
    }

    public final String formatPhoneNumber(String value) {
        if (isUsCountryPhoneFormattingEnabled()) {
            return UsCountryFormatterHelper.formatPhoneNumber(value);
        } else {
            return value;
        }
    }

    public final String formatPhoneNumberForEditing(String value) {
        if (isUsCountryPhoneFormattingEnabled()) {
            return UsCountryFormatterHelper.formatPhoneNumberForEditing(value);
        } else {
            return value;
        }        
    }

    public String formatTime(DateWithTimezone date) {
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, getFormatLocale());
        timeFormat.setTimeZone(date.getTimeZone());
        return timeFormat.format(date.getDateUtc());
    }

    public String formatTimeInterval(KnownDateFormat startDateFormat, KnownDateFormat endDateFormat, DateWithTimezone startDate, DateWithTimezone endDate, boolean useStartDateFormat) {
        // Returns an empty string only when both ends are empty. If only one end is empty, it
        // still goes through the branches below.
        if (startDate.isEmpty() && endDate.isEmpty()) {
            return "";
        }
        // Equal instants collapse to a single value. The flag picks which format is applied to the
        // start date.
        if (startDate.getDateUtc() == endDate.getDateUtc()) {
            return (useStartDateFormat ? formatDate(startDateFormat, startDate) : formatDate(endDateFormat, startDate));
        } else if (DateTools.isSameDay(startDate, endDate)) {
            // On the same day, the start date uses the chosen format and the end date uses
            // endDateFormat. For example, with a full date-time start and a Time end, this gives a
            // full date and start time, a dash, then only the end time.
            String from = useStartDateFormat ? formatDate(startDateFormat, startDate) : formatDate(endDateFormat, startDate);
            // An empty end date leaves the right-hand side blank after the dash.
            String to = endDate.isEmpty() ? "" : formatDate(endDateFormat, endDate);
            return formatString(getTimeIntervalPattern(), from, to);
        } else {
            // Dates on different days ignore both format arguments and use the relative format for
            // both ends.
            return formatString(getTimeIntervalPattern(), formatDateTimeRelative(startDate), formatDateTimeRelative(endDate));
        }
    }

    public String formatTodayDateTime(DateWithTimezone date) {
        return formatDateFullTimeShort(date);
    }

    public String formatTomorrowDateTime(DateWithTimezone date) {
        return formatDateFullTimeShort(date);
    }

    public String formatYesterdayDateTime(DateWithTimezone date) {
        return formatDateFullTimeShort(date);
    }

    public int getFormatLocaleId() {
        return _formatLocaleId;
    }

    public Locale getFormatLocale() {
        return Tools.getFormatLocale(_formatLocaleId);
    }

    private String formatString(String formatString, Object... args) {
        // Passes the format locale so that %d and similar conversions follow its digits.
        return String.format(getFormatLocale(), formatString, args);
    }

    private String getDurationFormat() {
        return "%1$s:%2$s:%3$s";
    }

    private String getDurationUnrolledFormat() {
        return "%1$s:%2$s";
    }

    private String getTimeIntervalPattern() {
        // The separator is an en dash with a space on each side.
        return "%1$s \u2013 %2$s";
    }

    // Phone formatting is always enabled.
    private boolean isUsCountryPhoneFormattingEnabled() {
        return true;         
    }
    
    private static final String DEFAULT_EMPTY_DATE_VALUE = "";
}
