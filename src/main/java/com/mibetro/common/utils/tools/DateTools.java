/*
 * Static helpers for calendar arithmetic, day-boundary conversion, parsing and formatting of
 * millisecond timestamps. Two kinds of values meet here. Instants have calendar fields that depend
 * on the zone used to read them. "Dates without time" are stored as UTC midnight of a calendar
 * day, and convertDateToDateWithoutTime and convertDateWithoutTimeToDate move between the two.
 * Methods without a zone argument use the default zone, through Calendar.getInstance() or
 * TimeZone.getDefault(). The value 0 (EMPTY_DATE_VALUE) stands for "no date", and several methods
 * pass it through or return it for empty input. User-facing text is delegated to LS with a
 * KnownDateFormat or KnownDurationFormat, while the debug and internal UTC strings are built here.
 */
package com.mibetro.common.utils.tools;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.corrigonet.locale.KnownDateFormat;
import com.mibetro.corrigonet.locale.KnownDurationFormat;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTools {


    public static final String UTC_TIME_ZONE_NAME = "UTC";
    /**
     * Used wherever calendar fields must be read or written as UTC, such as the UTC-midnight form
     * of dates without time.
     */
    public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone(UTC_TIME_ZONE_NAME);

    private DateTools() {
    }

    /**
     * Calendar.add on DATE keeps the wall-clock time in the default zone, so across a
     * daylight-saving change the result differs from value by 23 or 25 hours rather than 24.
     */
    public static long addDaysToDate(long value, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        cal.add(Calendar.DATE, days);
        return cal.getTimeInMillis();
    }

    public static long addMinutesToDate(long valueUtc, int minutes) {
        // Wraps the raw instant so the zone-aware overload does the arithmetic, then unwraps the
        // resulting instant.
        return addMinutesToDate(new DateWithTimezone(valueUtc), minutes).getDateUtc();
    }

    public static DateWithTimezone addMinutesToDate(DateWithTimezone value, int minutes) {
        // The calendar uses the value's own zone, and the result is built from the new instant
        // together with the original value.
        final Calendar cal = Calendar.getInstance(value.getTimeZone());
        cal.setTimeInMillis(value.getDateUtc());
        cal.add(Calendar.MINUTE, minutes);
        return new DateWithTimezone(cal.getTimeInMillis(), value);
    }

    public static long addYearsToDate(long value, int years) {
        // Uses the default zone; Calendar.add clamps a 29 February start moved by one year to 28
        // February.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        cal.add(Calendar.YEAR, years);
        return cal.getTimeInMillis();
    }

    public static void assertValueIsDateWithoutTime(long dateUtc) {
        if (dateUtc == EMPTY_DATE_VALUE) {
            return;
        }
        // Fields are read in UTC because dates without time are stored as UTC midnight. Any
        // non-zero hour, minute, second or millisecond fails, so a value of 1000 (one second past
        // midnight) throws AssertionError.
        final Calendar cal = Calendar.getInstance(UTC_TIME_ZONE);

        cal.setTimeInMillis(dateUtc);
        if (cal.get(Calendar.HOUR_OF_DAY) != 0
                || cal.get(Calendar.MINUTE) != 0
                || cal.get(Calendar.SECOND) != 0
                || cal.get(Calendar.MILLISECOND) != 0) {
            throw new AssertionError(String.format(Locale.ROOT, "The value %d is not a date without time.", dateUtc));
        }
    }

    /**
     * Converts a date with time to a date without time (UTC date without time).
     * The day is taken in the specified time zone.
     *
     * @param date       The date to process
     * @param timeZone   The timezone to use for calculations
     * @return The processed date
     */
    public static long convertDateToDateWithoutTime(long date, TimeZone timeZone) {
        // The empty value 0 is returned unchanged instead of being mapped to the day that contains
        // the epoch.
        if (date == EMPTY_DATE_VALUE) {
            return date;
        }

        // Reads the calendar day in the caller's zone. For example, 02:00 UTC on the 5th read in a
        // zone five hours behind UTC is 21:00 on the 4th, so the result is UTC midnight of the
        // 4th.
        final Calendar calSrc = Calendar.getInstance(timeZone);
        calSrc.setTimeInMillis(date);

        final int year = calSrc.get(Calendar.YEAR);
        final int month = calSrc.get(Calendar.MONTH);
        final int day = calSrc.get(Calendar.DAY_OF_MONTH);

        final Calendar calDst = Calendar.getInstance(UTC_TIME_ZONE);
        // clear() zeroes every field, including the time fields getInstance filled from the
        // current time, so set(year, month, day) yields exactly UTC midnight.
        calDst.clear();
        calDst.set(year, month, day);
        return calDst.getTimeInMillis();
    }

    public static long convertDateWithoutTimeToDate(long dateWithoutTimeUtc, TimeZone timeZone) {
        // Values that are not UTC midnight are rejected before conversion; 0 passes the assertion
        // and is returned unchanged.
        assertValueIsDateWithoutTime(dateWithoutTimeUtc);
        if (dateWithoutTimeUtc == EMPTY_DATE_VALUE) {
            return dateWithoutTimeUtc;
        }

        // Reverse of convertDateToDateWithoutTime: the day is read in UTC and rebuilt as midnight
        // in timeZone. UTC midnight of the 4th becomes 05:00 UTC on the 4th for a zone five hours
        // behind UTC.
        final Calendar calSrc = Calendar.getInstance(UTC_TIME_ZONE);
        calSrc.setTimeInMillis(dateWithoutTimeUtc);

        final int year = calSrc.get(Calendar.YEAR);
        final int month = calSrc.get(Calendar.MONTH);
        final int day = calSrc.get(Calendar.DAY_OF_MONTH);

        final Calendar calDst = Calendar.getInstance(timeZone);
        calDst.clear();
        calDst.set(year, month, day);
        return calDst.getTimeInMillis();
    }

    /**
     * Puts the input string and the failing index into the message, and stores the same index as
     * the exception's error offset.
     */
    private static ParseException createParseException(String dateTimeUtcString, int errorIndex) {
        final String message = String.format(
                Locale.ROOT,
                "DateTools.parseInternalDateTimeUtc: The string to parse has an incorrect format. dateTimeUtcString: \"%1$s\". errorIndex: %2$d.",
                dateTimeUtcString,
                errorIndex);
        return new ParseException(message, errorIndex);
    }

    public static int daysBetween(long start, long stop) {
        return daysBetween(start, stop, TimeZone.getDefault());
    }

    /**
     * Counts the whole-day steps from start needed to reach stop.
     */
    public static int daysBetween(final long startMillis, long stopMillis, TimeZone tz) {

        // Both calendars share tz, so each day step follows that zone's wall clock, including
        // daylight-saving shifts.
        Calendar c1 = Calendar.getInstance(tz);
        c1.setTimeInMillis(startMillis);
        Calendar c2 = Calendar.getInstance(tz);
        c2.setTimeInMillis(stopMillis);

        int days = 0;

        // Counts steps while the moved start is still strictly before stop, so a partial day
        // counts as whole. Start 10:00 on day 1 and stop 09:00 on day 3 give 2, and a stop at or
        // before start gives 0. The loop runs once per day of the span.
        while (c1.before(c2)) {
            days++;
            c1.add(Calendar.DATE, 1);
        }

        return days;
    }

    public static LS formatDate(final long dateUtc) {
        return LS.fromDate(dateUtc, KnownDateFormat.Date);
    }

    public static LS formatDate(DateWithTimezone date) {
        return LS.fromDate(date, KnownDateFormat.Date);
    }

    public static LS formatDateFull(DateWithTimezone date) {
        return LS.fromDate(date, KnownDateFormat.DateFull);
    }

    public static LS formatDateFullTimeShort(DateWithTimezone date) {
        return LS.fromDate(date, KnownDateFormat.DateFullTimeShort);
    }

    public static LS formatDateTime(final DateWithTimezone date) {
        return LS.fromDate(date, KnownDateFormat.DateTime);
    }

    public static LS formatDateTimeRelative(DateWithTimezone date) {
        return LS.fromDate(date, KnownDateFormat.DateTimeRelative);
    }

    public static String formatDateTime_Debug(long datetime) {
        // Formats in the device's default zone, unlike formatUtcDateTime_Debug, which prints the
        // same pattern in UTC.
        return android.text.format.DateFormat.format("yyyy/MM/dd HH:mm:ss", datetime).toString();
    }

    public static LS formatDateWithoutTime(long dateWithoutTimeUtc) {
        return LS.fromDateWithoutTime(dateWithoutTimeUtc, KnownDateFormat.Date);
    }

    public static LS formatDateWithoutTimeFull(long dateWithoutTimeUtc) {
        return LS.fromDateWithoutTime(dateWithoutTimeUtc, KnownDateFormat.DateFull);
    }

    public static String formatDateWithoutTime_Debug(long dateWithoutTimeUtc) {
        // Formats in UTC because dates without time are UTC midnights; a zone behind UTC would
        // show the previous day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        sdf.setTimeZone(UTC_TIME_ZONE);
        return sdf.format(dateWithoutTimeUtc);
    }

    public static LS formatDuration(int durationMinutes) {
        return LS.fromDuration(durationMinutes, KnownDurationFormat.Duration);
    }

    public static LS formatDurationUnrolled(int durationMinutes) {
        return LS.fromDuration(durationMinutes, KnownDurationFormat.DurationUnrolled);
    }

    public static String formatInternalDateTimeUtc(long value) {
        // 0 is the empty date and becomes an empty string, which parseInternalDateTimeUtc maps
        // back to 0.
        if (value == 0L) {
            return "";
        }
        // 2012-10-03T22:43:29.337Z
        SimpleDateFormat utcSimpleDateFormat = new SimpleDateFormat(INTERNAL_DATE_TIME_UTC_FORMAT, Locale.ROOT);
        // The trailing Z in the pattern is a quoted literal, so the UTC zone must be set here for
        // the digits to match it.
        utcSimpleDateFormat.setTimeZone(DateTools.UTC_TIME_ZONE);

        return utcSimpleDateFormat.format(new Date(value));
    }

    public static LS formatTime(long dateUtc) {
        return LS.fromDate(dateUtc, KnownDateFormat.Time);
    }

    public static LS formatTime(DateWithTimezone date) {
        return LS.fromDate(date, KnownDateFormat.Time);
    }

    public static LS formatTimeInterval(DateWithTimezone startDateOrNull, DateWithTimezone endDateOrNull, boolean showDateForSameDay) {
        return LS.fromTimeInterval(
                startDateOrNull,
                endDateOrNull,
                KnownDateFormat.DateTime,
                KnownDateFormat.Time,
                showDateForSameDay);
    }

    public static String formatTimeIntervalDbg(long ms) {
        // Below 2000 ms the raw count is shown, such as "1500ms". Below 120000 ms seconds are
        // shown with three decimals, such as "90.000 s" for 90000. Otherwise minutes are shown
        // with two decimals, such as "2.50 m" for 150000.
        long limitMs = 2000L;
        if (ms < limitMs) {
            return ms + "ms";
        }
        limitMs *= 60L;
        // Switch to minutes
        if (ms < limitMs) {
            return String.format(Locale.ROOT, "%.3f s", ms / (1000.0d));
        } else {
            return String.format(Locale.ROOT, "%.2f m", ms / (1000.0d * 60d));
        }
    }

    public static String formatTimePeriodSeconds(MibetroContext mibetroContext, long timeSeconds) {
        // Minutes are not wrapped into hours, so 3725 seconds formats as "62:05" and 125 as
        // "02:05"; digits follow the context's format locale.
        final long min = timeSeconds / 60L;
        final long sec = timeSeconds % 60L;

        return String.format(
                mibetroContext.getFormatLocale(),
                "%02d:%02d",
                min,
                sec);
    }

    public static String formatUtcDateTime_Debug(long utcDateTime) {
        final Calendar cal = Calendar.getInstance(UTC_TIME_ZONE);
        cal.setTimeInMillis(utcDateTime);
        // Passing a Calendar set to UTC makes the fields print in UTC rather than in the default
        // zone.
        return android.text.format.DateFormat.format("yyyy/MM/dd HH:mm:ss", cal).toString();
    }

    public static long getCurrentDateWithoutTime(TimeZone timeZone) {
        // Today's calendar day in timeZone, as a UTC-midnight date without time.
        return DateTools.convertDateToDateWithoutTime(CurrentTimeProvider.currentLocalTime(), timeZone);
    }

    public static long getDatePart(long date) {
        // Midnight of the day containing date in the default zone, the same computation as
        // getStartOfDay.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    private static int getDiffIndex(final String s1, final String s2) {
        // Returns the first index where the strings differ, the shorter length when one is a
        // prefix of the other, or -1 when they are equal. Both "abc" versus "abd" and "ab" versus
        // "abc" give 2.
        final String v1 = Tools.nvl(s1);
        final String v2 = Tools.nvl(s2);

        for (int index = 0; ; index++) {
            final boolean has1 = index < v1.length(), has2 = index < v2.length();
            if (!has1 && !has2) break;
            if (index >= v1.length() || index >= v2.length()) return index;
            if (v1.charAt(index) == v2.charAt(index)) continue;
            return index;
        }

        return -1;
    }

    public static long getNextDate(long value) {
        return addDaysToDate(value, 1);
    }

    /**
     * @return Previous date(date - 1)
     */
    public static long getPrevDate(long value) {
        return addDaysToDate(value, -1);
    }

    /**
     * @return Date with zero time
     */
    public static long getStartOfDay(long dateUtc) {
        // Uses the default zone, so the result is local midnight as an instant, not a UTC-midnight
        // date without time.
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(dateUtc);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static long getTimeInsideDate(long date) {
        return getTimeInsideDate(TimeZone.getDefault(), date);
    }

    public static long getTimeInsideDate(TimeZone timeZone, long date) {
        // Projects the wall-clock time of date in timeZone onto the calendar day containing the
        // epoch in that zone, so mergeDateAndTime can later put it on another day. In UTC,
        // 14:30:15.250 on any day yields 52215250.
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(new Date(date));

        final Calendar calZeroTime = Calendar.getInstance(timeZone);
        calZeroTime.setTime(new Date(0L));
        calZeroTime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        calZeroTime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        calZeroTime.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        calZeroTime.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
        return calZeroTime.getTime().getTime();
    }

    public static long getTimeInsideDateWithoutSeconds(long date) {
        // Same projection as getTimeInsideDate in the default zone, with seconds and milliseconds
        // dropped.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        Calendar calZeroTime = Calendar.getInstance();
        calZeroTime.setTime(new Date(0L));
        calZeroTime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        calZeroTime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        calZeroTime.set(Calendar.SECOND, 0);
        calZeroTime.set(Calendar.MILLISECOND, 0);
        return calZeroTime.getTime().getTime();
    }

    public static long getTimeWithoutSeconds(long timeUtcMs) {
        // Only seconds and milliseconds are cleared; hour and minute stay as read in the default
        // zone.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeUtcMs);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getToday() {
        // Local midnight of the current day in the default zone, unlike getCurrentDateWithoutTime,
        // which returns UTC midnight.
        return DateTools.getDatePart(CurrentTimeProvider.currentLocalTime());
    }

    public static boolean isBefore(long a, long b) {
        // Strictly before, so equal values give false.
        return new Date(a).before(new Date(b));
    }

    public static boolean isSameDay(long a, long b, TimeZone tz) {
        Calendar c1 = Calendar.getInstance(tz);
        Calendar c2 = Calendar.getInstance(tz);

        c1.setTimeInMillis(a);
        c2.setTimeInMillis(b);

        // Year plus day-of-year identifies one calendar day in tz; day-of-year alone would match
        // the same day in different years.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(DateWithTimezone aDate, DateWithTimezone bDate) {
        // The day is read only in aDate's zone, so both zones must have the same rules for the
        // comparison to hold.
        Tools.assertTrue("Only dates/times from the same timezones may be compared",
                aDate.getTimeZone().hasSameRules(bDate.getTimeZone()));
        return DateTools.isSameDay(aDate.getDateUtc(), bDate.getDateUtc(), aDate.getTimeZone());
    }

    public static long mergeDateAndTime(long dateUtc, long timeUtc) {
        return mergeDateAndTime(TimeZone.getDefault(), dateUtc, timeUtc);
    }

    public static long mergeDateAndTime(TimeZone timeZone, long date, long time) {
        // Takes the calendar day from date and the hour, minute, second and millisecond from time,
        // both read in timeZone; time values from getTimeInsideDate in the same zone fit here.
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(new Date(date));

        final Calendar calTime = Calendar.getInstance(timeZone);
        calTime.setTime(new Date(time));

        cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));

        return cal.getTime().getTime();
    }

    public static long parseInternalDateTimeUtc(String dateTimeUtcString) throws ParseException {
        // Empty input returns EMPTY_DATE_VALUE instead of throwing.
        if (Tools.isEmpty(dateTimeUtcString)) {
            return EMPTY_DATE_VALUE;
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(
                INTERNAL_DATE_TIME_UTC_FORMAT, Locale.ROOT);
        sdf.setTimeZone(UTC_TIME_ZONE);
        // Non-lenient parsing rejects out-of-range fields instead of rolling them into the next
        // month or day.
        sdf.setLenient(false);

        // This form of parse returns null on failure instead of throwing, and records where
        // parsing stopped, which the checks below turn into error offsets.
        final ParsePosition parsePosition = new ParsePosition(0);
        final Date result = sdf.parse(dateTimeUtcString, parsePosition);
        // Parsing failed
        if (result == null) {
            throw createParseException(dateTimeUtcString, parsePosition.getErrorIndex());
        }
        // Not all characters were parsed.
        if (parsePosition.getIndex() != dateTimeUtcString.length()) {
            throw createParseException(dateTimeUtcString, parsePosition.getIndex());
        }
        // Some characters don't match the format, for example, "2012-13-01T00:00:00.000Z".
        final long resutlLong = result.getTime();
        // Round trip: the parsed instant is formatted back and compared character by character
        // with the input. A difference, such as a month written as 1 rather than 01, is reported
        // at its first index.
        final String resultString = formatInternalDateTimeUtc(resutlLong);
        int diffIndex = getDiffIndex(dateTimeUtcString, resultString);
        if (diffIndex != -1) {
            throw createParseException(dateTimeUtcString, diffIndex);
        }
        return result.getTime();
    }

    public static long roundCeilingMillisecondsToSeconds(final long millis) {
        // Ceiling for non-negative input: 1001 becomes 2000, while 1000 stays 1000 and 0 stays 0.
        long seconds = (millis + 999) / MILLISECONDS_IN_SECOND;
        return seconds * MILLISECONDS_IN_SECOND;
    }

    public static long setTimeInsideDate(long date, int hour, int minutes) {
        // Keeps the day in the default zone and sets the wall-clock time to hour:minutes with zero
        // seconds and milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static YearsDays yearsDaysBetween(long start, long stop) {
        return yearsDaysBetween(start, stop, TimeZone.getDefault());
    }

    public static YearsDays yearsDaysBetween(long start, long stop, TimeZone tz) {
        // Whole years are counted while the next anniversary is not after stop, and the rest is
        // counted by daysBetween from the last anniversary. Midnight on 1 March to midnight on 10
        // March two years later gives 2 years and 9 days. A stop before start gives 0 and 0.
        Calendar c1 = Calendar.getInstance(tz);
        c1.setTimeInMillis(start);

        Calendar c2 = Calendar.getInstance(tz);
        c2.setTimeInMillis(stop);

        int yearCount = 0;
        int dayCount;
        while (true) {
            // The clone lets the loop test the next anniversary without moving c1 past stop.
            Calendar cNext = (Calendar) c1.clone();
            cNext.add(Calendar.YEAR, 1);
            if (cNext.after(c2)) {
                dayCount = daysBetween(c1.getTimeInMillis(), stop, tz);
                break;
            }
            yearCount++;
            c1 = cNext;
        }
        return new YearsDays(yearCount, dayCount);
    }

    /**
     * Unit constants; MILLISECONDS_IN_DAY is 86400000, which fits in an int.
     */
    public static final int HOURS_IN_DAY = 24;
    public static final int MINUTES_IN_HOUR = 60;
    public static final int SECONDS_IN_MINUTE = 60;
    public static final int MILLISECONDS_IN_SECOND = 1000;
    public static final int MILLISECONDS_IN_MINUTE = MILLISECONDS_IN_SECOND * SECONDS_IN_MINUTE;
    public static final int MILLISECONDS_IN_HOUR = MILLISECONDS_IN_MINUTE * MINUTES_IN_HOUR;
    public static final int MILLISECONDS_IN_DAY = MILLISECONDS_IN_HOUR * HOURS_IN_DAY;
    public static final long EMPTY_DATE_VALUE = 0L;
    /**
     * The Z is quoted, so it is matched literally and carries no zone; both the formatter and the
     * parser set UTC on it.
     */
    private static final String INTERNAL_DATE_TIME_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";


    /**
     * Immutable pair returned by yearsDaysBetween.
     */
    public static class YearsDays {
        private final int _days;
        private final int _years;

        public YearsDays(int years, int days) {
            _years = years;
            _days = days;
        }

        public int getDays() {
            return this._days;
        }

        public int getYears() {
            return this._years;
        }
    }
}
