/*
 * Shows a material time picker opened at the hour and minute of the initial value in its time
 * zone, and reports that value's day with the picked hour and minute through onSaveDateTime.
 * Cancellation goes to the caller's listener, and fillTimePickerDialog lets subclasses change the
 * picker after the defaults are set.
 */
package com.mibetro.common.ui.dialogs.datetime;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class PersistentTimeDialog<ActivityT extends BaseActivity> extends PersistentDateTimeDialog<ActivityT> {

  public PersistentTimeDialog(LS title, DateWithTimezone initDateTime, boolean isRemovable, DateSetListener<ActivityT> dateSetListener) {
    super(title, initDateTime, isRemovable, dateSetListener);
  }

  public PersistentTimeDialog(ParcelReader reader) {
    super(reader);
  }

  @Override
  public DialogFragment createDialogFragment(final MibetroContext context, final DialogInterface.OnCancelListener onCancelListener) {

    // Hour and minute come from the initial Calendar, so they are read in the stored time zone,
    // not the device zone.
    Calendar calendar = getInitialCalendar();

    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

      @Override
      public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {

        // Built fresh from the initial value so its day and time zone stay: an initial 10:30 with
        // a picked 14:15 gives 14:15:00.000 of that day; the picked second is not used.
        Calendar calendarWithInitDate = getInitialCalendar();
        calendarWithInitDate.set(Calendar.HOUR_OF_DAY, hour);
        calendarWithInitDate.set(Calendar.MINUTE, minute);
        calendarWithInitDate.set(Calendar.SECOND, 0);
        calendarWithInitDate.set(Calendar.MILLISECOND, 0);

        final long timeInToMills = calendarWithInitDate.getTimeInMillis();
        onSaveDateTime(view, timeInToMills);
      }
    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
    timePickerDialog.setCancelable(true);
    timePickerDialog.setTitle(context.getString(getTitle()));
    timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        onCancelListener.onCancel(dialog);
      }
    });
    timePickerDialog.setLocale(context.getFormatLocale());
    fillTimePickerDialog(timePickerDialog);
    return timePickerDialog;
  }

  public void fillTimePickerDialog(TimePickerDialog timePickerDialog) {
    //override if you need
  }
}
