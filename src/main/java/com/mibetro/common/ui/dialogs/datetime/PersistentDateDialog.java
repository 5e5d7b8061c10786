/*
 * Shows a material date picker opened on the initial value held by the base class, and reports the
 * picked day at midnight of the initial time zone through onSaveDateTime. The week start and
 * labels follow the format locale, cancellation goes to the caller's listener, and subclasses
 * adjust the picker last through fillDatePickerDialog.
 */
package com.mibetro.common.ui.dialogs.datetime;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class PersistentDateDialog<ActivityT extends BaseActivity> extends PersistentDateTimeDialog<ActivityT> {
  public PersistentDateDialog(LS title, DateWithTimezone initDateTime, boolean isRemovable, DateSetListener<ActivityT> dateSetListener) {
    super(title, initDateTime, isRemovable, dateSetListener);
  }

  public PersistentDateDialog(ParcelReader reader) {
    super(reader);
  }

  @Override
  public DialogFragment createDialogFragment(final MibetroContext context, final DialogInterface.OnCancelListener onCancelListener) {

    // Read from the format locale, not the device default, so the first column of the grid follows
    // that locale.
    int firstDayOfWeek = Calendar.getInstance(context.getFormatLocale()).getFirstDayOfWeek();
    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // A fresh Calendar on each pick leaves the initial value unchanged and carries its time
        // zone, so the midnight below is computed in that zone.
        Calendar calendarWithInitDate = getInitialCalendar();
        calendarWithInitDate.set(Calendar.YEAR, year);
        calendarWithInitDate.set(Calendar.MONTH, monthOfYear);
        calendarWithInitDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Clearing every field below the day makes the result the start of the picked day in that
        // zone.
        calendarWithInitDate.set(Calendar.HOUR_OF_DAY, 0);
        calendarWithInitDate.set(Calendar.MINUTE, 0);
        calendarWithInitDate.set(Calendar.SECOND, 0);
        calendarWithInitDate.set(Calendar.MILLISECOND, 0);

        final long timeInToMills = calendarWithInitDate.getTimeInMillis();
        onSaveDateTime(view, timeInToMills);
      }
    }, getInitialCalendar());
    datePickerDialog.setFirstDayOfWeek(firstDayOfWeek);
    datePickerDialog.setCancelable(true);
    datePickerDialog.setTitle(context.getString(getTitle()));
    datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        onCancelListener.onCancel(dialog);
      }
    });
    datePickerDialog.setLocale(context.getFormatLocale());
    // Runs after all the settings above, so an override can replace any of them.
    fillDatePickerDialog(datePickerDialog);
    return datePickerDialog;
  }

  public void fillDatePickerDialog(DatePickerDialog datePickerDialog) {
    //override if you need
  }
}
