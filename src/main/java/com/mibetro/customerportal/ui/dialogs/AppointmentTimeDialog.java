/*
 * Limits the appointment time picker to slots within the business hours of the chosen day, spaced
 * by a rounding step in minutes. When the picker is filled, the business calendar gives the day's
 * hours as a pair of millisecond bounds. These bounds are expanded into Timepoints, and on the day
 * of the earliest possible start a minimum time is also set. The calendar, the step and the
 * closest start are written to a parcel and read back in the same order.
 */
package com.mibetro.customerportal.ui.dialogs;

import android.util.Pair;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.dialogs.datetime.PersistentDateTimeDialog;
import com.mibetro.common.ui.dialogs.datetime.PersistentTimeDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentTimeActivity;
import com.mibetro.customerportal.workzone.BusinessCalendar;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AppointmentTimeDialog extends PersistentTimeDialog<WoAppointmentTimeActivity> {
    private final BusinessCalendar _businessCalendar;
    private final int _roundingStep;
    private final DateWithTimezone _closestStart;

    public AppointmentTimeDialog(LS message, DateWithTimezone initDateTime, BusinessCalendar businessCalendar, int timeStepInMinutes, DateWithTimezone closestStart, PersistentDateTimeDialog.DateSetListener<WoAppointmentTimeActivity> onDateTimeSet) {
        super(message, initDateTime, false, onDateTimeSet);
        _businessCalendar = businessCalendar;
        _roundingStep = timeStepInMinutes;
        _closestStart = closestStart;
    }

    /**
     * Superclass state is read first, then the calendar, the step and the closest start, in the
     * same order writeToParcel writes them.
     */
    private AppointmentTimeDialog(ParcelReader reader) {
        super(reader);
        _businessCalendar = reader.readMibetroParcelable();
        _roundingStep = reader.readInt();
        _closestStart = (DateWithTimezone) reader.readSerializable();
    }

    /**
     * The clone keeps the zone of the initial calendar, so hours and minutes are read in that
     * zone. Both bounds are inclusive: 9:00 to 10:00 with a step of 30 gives 9:00, 9:30 and 10:00.
     * A start after the end gives an empty array. The step must be positive, or the loop never
     * gets past the end.
     */
    private Timepoint[] getSelectableTimepoints(Calendar initCalendar, long start, long end, int timeStepInMinutes) {
        Calendar timePointCal = (Calendar) initCalendar.clone();
        List<Timepoint> result = new ArrayList<>();
        timePointCal.setTimeInMillis(start);
        while (timePointCal.getTimeInMillis() <= end) {
            result.add(new Timepoint(timePointCal.get(Calendar.HOUR_OF_DAY), timePointCal.get(Calendar.MINUTE)));
            timePointCal.add(Calendar.MINUTE, timeStepInMinutes);
        }
        Timepoint[] timepoints = new Timepoint[result.size()];
        result.toArray(timepoints);
        return timepoints;
    }

    @Override
    public void fillTimePickerDialog(TimePickerDialog result) {
        super.fillTimePickerDialog(result);
        TimeZone tz = getInitDateTime().getTimeZone();
        Calendar initCal = getInitialCalendar();

        Calendar timeNow = Calendar.getInstance(tz);
        Calendar start = Calendar.getInstance(tz);
        start.setTimeInMillis(_closestStart.getDateUtc());
        // The earliest start is whichever is later, the closest start or the current time.
        start = start.after(timeNow) ? start : timeNow;


        // The same rounding step is passed to the business calendar and to the slot expansion, so
        // the bounds and the spacing agree.
        Pair<Long,Long> times = _businessCalendar.getBusinessHours(initCal, _roundingStep);
        result.setSelectableTimes(getSelectableTimepoints(initCal, times.first, times.second, _roundingStep));
        // The minimum time applies only when the chosen day is the same day as the earliest start
        // in the dialog's zone. Other days keep every business-hour slot.
        if (DateTools.isSameDay(start.getTimeInMillis(), initCal.getTimeInMillis(), tz)) {
            result.setMinTime(new Timepoint(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
        }
    }


    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_businessCalendar);
        dest.writeInt(_roundingStep);
        dest.writeSerializable(_closestStart);
    }
}
