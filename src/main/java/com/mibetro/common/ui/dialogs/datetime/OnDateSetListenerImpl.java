/*
 * Turns a picked year, month and day into a Calendar for the subclass's onDateSetImpl.
 */
package com.mibetro.common.ui.dialogs.datetime;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

abstract class OnDateSetListenerImpl implements DatePickerDialog.OnDateSetListener {

  public OnDateSetListenerImpl() {
  }

  @Override
  public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    // Starts from now in the default time zone, so the time of day is the current one.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, monthOfYear);
    //noinspection MagicConstant
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

    onDateSetImpl(calendar);
  }

  public abstract void onDateSetImpl(Calendar calendar);
}
