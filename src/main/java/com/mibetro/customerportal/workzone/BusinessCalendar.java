/*
 * Answers two scheduling questions for one work zone: whether a given day is closed, and what its
 * opening and closing instants are. It holds weekday business hours keyed by Calendar.DAY_OF_WEEK,
 * a list of holiday dates and a list of blackout ranges, all supplied by the constructor or read
 * back from a parcel. Callers pass a Calendar set to the day in question, and that calendar's time
 * zone drives every date calculation. Opening times are rounded up to a multiple of a minute
 * increment.
 */
package com.mibetro.customerportal.workzone;

import android.util.Pair;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BusinessCalendar implements MibetroParcelable {
    /**
     * These formatters are shared, and parseBusinessHourTime re-zones them on each call, so they
     * keep the zone of the last calendar passed in.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    private final HashMap<Integer, BusinessHours> _businessHours;
    private final List<Long> _holidays;
    private final List<DateRange> _blackoutDateRanges;




    private BusinessCalendar(ParcelReader parcel) {
        _businessHours = parcel.readMibetroParcelableHashMap();
        _holidays = parcel.readSerializableList();
        _blackoutDateRanges = parcel.readTypedList();
    }

    public BusinessCalendar(HashMap<Integer, BusinessHours> businessHours, List<Long> holidays, List<DateRange> blackoutDateRanges) {
        _businessHours = businessHours;
        _holidays = holidays;
        _blackoutDateRanges = blackoutDateRanges;
    }

    private BusinessHours getBusinessHoursInner(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the map's dayId keys must
        // follow that numbering. A day with no entry yields null.
        int dayId = calendar.get(Calendar.DAY_OF_WEEK);
        return _businessHours.get(dayId);
    }

    private boolean isBlackoutDate(long dateWithoutTime) {
        for (DateRange range : _blackoutDateRanges) {
            // Both ends are inclusive. With no ranges the loop never runs and the method returns
            // false.
            if (dateWithoutTime >= range.getStartDate() && dateWithoutTime <= range.getEndDate()) {
                return true;
            }
        }

        return false;
    }

    private boolean isHoliday(long dateWithoutTime) {
        // Holidays are matched by exact equality, so they must be the same date-without-time
        // values that DateTools produces.
        return _holidays.contains(dateWithoutTime) || _blackoutDateRanges.contains(dateWithoutTime);
    }

    private long parseBusinessHourTime(Calendar calendar, String time) {
        DATE_FORMAT.setTimeZone(calendar.getTimeZone());
        DATE_TIME_FORMAT.setTimeZone(calendar.getTimeZone());
        // The calendar's date is formatted in its own zone and joined with the stored time text,
        // giving a yyyy-MM-dd HH:mm:ss string that is parsed back in the same zone. If the text
        // does not parse, parsedDate is null and the calendar's own instant is used instead.
        Date parsedDate = DATE_TIME_FORMAT.parse(DATE_FORMAT.format(calendar.getTime()) +
                " " + time, new ParsePosition(0));
        long parsedDateUtc = parsedDate != null ? parsedDate.getTime() : calendar.getTimeInMillis();
        return DateTools.mergeDateAndTime(calendar.getTimeZone(), calendar.getTimeInMillis(), parsedDateUtc);
    }

    private static long roundStartTime(long startTime, TimeZone timeZone, int roundingMinutes) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(startTime);
        int value = calendar.get(Calendar.MINUTE);
        // Rounds the minute up. With increment 15, minute 7 gives ceil(0.47)=1, so 15-7=8 minutes
        // are added. Minute 50 gives 4*15-50=10, which rolls into the next hour. A minute already
        // on a multiple is unchanged. Seconds and milliseconds are left as they are.
        int intTmp = (int)Math.ceil((double) value / roundingMinutes);
        calendar.add(Calendar.MINUTE, intTmp * roundingMinutes - value);
        return calendar.getTimeInMillis();
    }

    public static DateWithTimezone roundStartTime(DateWithTimezone startTime, int roundingMinutes) {
        return new DateWithTimezone(BusinessCalendar.roundStartTime(startTime.getDateUtc(),
                startTime.getTimeZone(), roundingMinutes), startTime);
    }

    /**
     * Returns UTC millisecond instants for the calendar's day: the rounded opening time and the
     * unrounded closing time. The weekday entry is read without a null check, whereas isClosed
     * treats a missing entry as closed.
     */
    public Pair<Long, Long> getBusinessHours(Calendar calendar, int startTimeRounding) {
        BusinessHours businessHours = getBusinessHoursInner(calendar);
        long longTimeUtc = roundStartTime(parseBusinessHourTime(calendar, businessHours.getStartTime()), calendar.getTimeZone(), startTimeRounding);
        long startTimeUtc = roundStartTime(longTimeUtc, calendar.getTimeZone(), startTimeRounding);
        long endTimeUtc = parseBusinessHourTime(calendar, businessHours.getEndTime());
        return new Pair<>(startTimeUtc, endTimeUtc);
    }

    public boolean isClosed(Calendar calendar) {
        // Reduces the instant to its date in the calendar's zone so it can be compared with
        // holidays and blackout ranges.
        long dateWithoutTime = DateTools.convertDateToDateWithoutTime(calendar.getTimeInMillis(), calendar.getTimeZone());
        BusinessHours businessHours = getBusinessHoursInner(calendar);
        // A weekday with no hours entry counts as closed. The checks short-circuit in order, so
        // blackout ranges are scanned only for open days that are not holidays.
        return businessHours == null || businessHours.isClosed() || isHoliday(dateWithoutTime) || isBlackoutDate(dateWithoutTime);
    }


    @Override
    public void writeToParcel(ParcelWriter parcel) {
        // Write order must match the reading order in the private parcel constructor: hours map,
        // then holiday list, then blackout ranges.
        parcel.writeMibetroParcelableHashMap(_businessHours);
        parcel.writeSerializableList(new ArrayList<>(_holidays));
        parcel.writeTypedList(new ArrayList<>(_blackoutDateRanges));
    }

    /**
     * Inclusive span of date-without-time values, compared against the result of
     * DateTools.convertDateToDateWithoutTime.
     */
    public static class DateRange implements MibetroParcelable {
        private final long _startDate;
        private final long _endDate;


        public DateRange(long _startDate, long _endDate) {
            this._startDate = _startDate;
            this._endDate = _endDate;
        }

        public DateRange(ParcelReader parcel) {
            _startDate = parcel.readLong();
            _endDate = parcel.readLong();
        }

        public long getEndDate() {
            return _endDate;
        }

        public long getStartDate() {
            return _startDate;
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            // Start is written before end, which is the order the parcel constructor reads them.
            parcel.writeLong(_startDate);
            parcel.writeLong(_endDate);
        }
    }
}
