/*
 * Restricts the appointment date picker to days a customer may book. The dialog holds a business
 * calendar and the earliest allowed start, and each time the picker is filled it attaches a range
 * limiter built from those two values and the initial date-time. The limiter rejects any day
 * before the later of today and the closest-start day, any day after the last day of MAX_YEAR, and
 * any day the business calendar reports as closed. The dialog and the limiter each write their
 * values to a parcel in a fixed order that their reading constructors repeat, so the write and
 * read sequences must be changed together.
 */
package com.mibetro.customerportal.ui.dialogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelAdapter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.dialogs.datetime.PersistentDateDialog;
import com.mibetro.common.ui.dialogs.datetime.PersistentDateTimeDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTimeActivity;
import com.mibetro.customerportal.workzone.BusinessCalendar;
import com.wdullaer.materialdatetimepicker.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;

import java.util.Calendar;
import java.util.TimeZone;

public class AppointmentDateDialog extends PersistentDateDialog<WoAppointmentTimeActivity> {
    private final BusinessCalendar _businessCalendar;
    private final DateWithTimezone _closestStart;

    public AppointmentDateDialog(LS title, DateWithTimezone initDateTime, BusinessCalendar businessCalendar, DateWithTimezone closestStart, PersistentDateTimeDialog.DateSetListener<WoAppointmentTimeActivity> dateSetListener) {
        super(title, initDateTime, false, dateSetListener);
        _businessCalendar = businessCalendar;
        _closestStart = closestStart;
    }

    /**
     * Superclass state is read first, then the calendar and the closest start, in the same order
     * writeToParcel writes them.
     */
    private AppointmentDateDialog(ParcelReader reader) {
        super(reader);
        _businessCalendar = reader.readMibetroParcelable();
        _closestStart = (DateWithTimezone) reader.readSerializable();
    }

    @Override
    public void fillDatePickerDialog(DatePickerDialog result) {
        super.fillDatePickerDialog(result);
        // The initial date-time is passed so that the limiter can take its time zone from it; a
        // new limiter is built on every fill.
        result.setDateRangeLimiter(new AppointmentDateRangeLimiter(getInitDateTime(), _businessCalendar, _closestStart));
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_businessCalendar);
        dest.writeSerializable(_closestStart);
    }

    /**
     * Every calendar the limiter builds uses the time zone of the initial date-time. It implements
     * the picker library's parcelling contract through CREATOR, describeContents and
     * writeToParcel.
     */
    public static class AppointmentDateRangeLimiter implements DateRangeLimiter {
        /**
         * Together with getEndDate, this makes 31 December of this year the last day that can be
         * selected.
         */
        private static final int MAX_YEAR = 2100;
        private final DateWithTimezone _initDateTime;
        private final BusinessCalendar _businessCalendar;
        private final DateWithTimezone _closestStart;

        public static final Parcelable.Creator<AppointmentDateRangeLimiter> CREATOR = new Parcelable.Creator<AppointmentDateRangeLimiter>() {
            @Override
            public AppointmentDateRangeLimiter createFromParcel(Parcel parcel) {
                return new AppointmentDateRangeLimiter(parcel);
            }

            @Override
            public AppointmentDateRangeLimiter[] newArray(int i) {
                return new AppointmentDateRangeLimiter[i];
            }
        };

        /**
         * Wraps the raw Parcel in the adapter and reads the initial date-time, the calendar and
         * the closest start, in the order writeToParcel writes them.
         */
        public AppointmentDateRangeLimiter(Parcel source) {
            ParcelReader reader = new ParcelAdapter(source);
            _initDateTime = (DateWithTimezone) reader.readSerializable();
            _businessCalendar = reader.readMibetroParcelable();
            _closestStart = (DateWithTimezone) reader.readSerializable();
        }

        public AppointmentDateRangeLimiter(DateWithTimezone initDateTime, BusinessCalendar businessCalendar, DateWithTimezone closestStart) {
            _initDateTime = initDateTime;
            _businessCalendar = businessCalendar;
            _closestStart = closestStart;
        }

        private TimeZone getTimeZone() {
            return _initDateTime.getTimeZone();
        }

        private boolean isAfterEnd(Calendar c) {
            return c.after(getEndDate());
        }

        private boolean isBeforeStart(Calendar c) {
            return c.before(getStartDate());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public Calendar getEndDate() {
            // Only the year, month and day are set, so the returned calendar keeps the current
            // time of day.
            Calendar c = Calendar.getInstance(getTimeZone());
            c.set(Calendar.YEAR, MAX_YEAR);
            c.set(Calendar.DAY_OF_MONTH, 31);
            c.set(Calendar.MONTH, 11);
            return c;
        }

        @Override
        public Calendar getStartDate() {
            TimeZone tz = getTimeZone();
            // Today's midnight in the limiter's zone is the earliest start, even when the closest
            // start lies in the past.
            Calendar curTimeCalendar = Utils.trimToMidnight(Calendar.getInstance(tz));

            Calendar startCalendar = Calendar.getInstance(tz);
            // The closest start is first reduced to a date without time in its own zone, and that
            // date is then turned back into an instant in the limiter's zone.
            long closestDateWithoutTime = DateTools.convertDateToDateWithoutTime(_closestStart.getDateUtc(), _closestStart.getTimeZone());
            startCalendar.setTimeInMillis(DateTools.convertDateWithoutTimeToDate(closestDateWithoutTime, tz));
            // The later of the two wins. A closest start three days ahead gives that day, and a
            // closest start from yesterday gives today's midnight.
            return startCalendar.after(curTimeCalendar) ? startCalendar : curTimeCalendar;
        }

        @Override
        public boolean isOutOfRange(int year, int month, int day) {
            // The month is zero-based, as in Calendar. The time of day is not cleared, so c
            // carries the current clock time.
            Calendar c = Calendar.getInstance(getTimeZone());
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            // The range bounds are checked first, so the business calendar is asked only about
            // days inside the range.
            if (c.before(getStartDate()) || c.after(getEndDate())) {
                return true;
            }
            return _businessCalendar.isClosed(c);
        }


        @Override
        public Calendar setToNearestDate(Calendar candidate) {
            Calendar nearestCalendar;
            // A candidate outside the range is snapped to the nearest bound, and that bound is
            // trimmed to midnight further down.
            if (isBeforeStart(candidate)) {
                nearestCalendar = getStartDate();
            } else if (isAfterEnd(candidate)) {
                nearestCalendar = getEndDate();
            } else {
                // For a candidate inside the range, the search walks forward one day at a time,
                // changing the candidate in place, and stops at the first day that is not closed.
                // If all 30 days are closed, the candidate is returned 30 days later without being
                // trimmed to midnight and without a check against the end date.
                for (int i = 0; i < 30; i++) {
                    if (!_businessCalendar.isClosed(candidate)) {
                        return Utils.trimToMidnight(candidate);
                    }
                    candidate.add(Calendar.DAY_OF_MONTH, 1);
                }
                return candidate;//we use modified object to avoid creating calendar from scratch
            }
            nearestCalendar = Utils.trimToMidnight(nearestCalendar);
            return nearestCalendar;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor: initial date-time, business
            // calendar, closest start.
            ParcelWriter writer = new ParcelAdapter(dest);
            writer.writeSerializable(_initDateTime);
            writer.writeMibetroParcelable(_businessCalendar);
            writer.writeSerializable(_closestStart);
        }
    }
}
