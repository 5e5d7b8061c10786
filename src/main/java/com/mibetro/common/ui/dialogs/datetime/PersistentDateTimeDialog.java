/*
 * Holds the state shared by the persistent date and time pickers: the initial value with its time
 * zone, the listener to call and a required flag, all written to and read back from a parcel. A
 * pick dismisses the dialog and passes epoch milliseconds to the listener with the hosting
 * activity. For date plus time, a date dialog's listener opens a time dialog, whose listener
 * merges the day and time for the caller.
 */
package com.mibetro.common.ui.dialogs.datetime;

import androidx.fragment.app.DialogFragment;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.R;

import java.io.Serializable;
import java.util.Calendar;

public abstract class PersistentDateTimeDialog<ActivityT extends BaseActivity> extends AbstractPersistentDialog<ActivityT> {

  private final DateWithTimezone _initDateTime;
  private final DateSetListener<ActivityT> _dateSetListener;
  private final boolean _isRequired;

  public PersistentDateTimeDialog(LS title, DateWithTimezone initDateTime, final DateSetListener<ActivityT> dateSetListener) {
    this(title, initDateTime, false, dateSetListener);
  }

  public PersistentDateTimeDialog(LS title, DateWithTimezone initDateTime, boolean isRequired, final DateSetListener<ActivityT> dateSetListener) {
    super(title);
    // A zero date is replaced by the current local time, built with initDateTime as the second
    // argument, so the pickers never open at the zero instant.
    _initDateTime = initDateTime.getDateUtc() == 0 ? new DateWithTimezone(CurrentTimeProvider.currentLocalTime(), initDateTime) : initDateTime;
    _dateSetListener = dateSetListener;
    _isRequired = isRequired;
  }

  public PersistentDateTimeDialog(ParcelReader reader) {
    super(reader);
    // Fields are read in the same order writeToParcel writes them, after the base class's own;
    // changing one order without the other breaks restoring.
    _initDateTime = (DateWithTimezone) reader.readSerializable();
    //noinspection unchecked
    _dateSetListener = (DateSetListener<ActivityT>) reader.readSerializable();
    _isRequired = reader.readBool();
  }

  //Use always getInitialCalendar(), never construct Calendar manually, or you will not have right timezone
  public DateWithTimezone getInitDateTime() {
    return _initDateTime;
  }

  public final Calendar getInitialCalendar() {
    final Calendar calendar = Calendar.getInstance();
    // The time zone is set after the instant, so field reads such as HOUR_OF_DAY give the
    // wall-clock time in that zone while the instant stays the same.
    calendar.setTimeInMillis(_initDateTime.getDateUtc());
    calendar.setTimeZone(_initDateTime.getTimeZone());
    return calendar;
  }

  public static <ActivityT extends BaseActivity> PersistentDateDialog<ActivityT> createDateAndTimeDialogs(
      DateWithTimezone initTime,
      boolean isRequired,
      final DateSetListener<ActivityT> dateSetListener) {

    // Wraps the caller's listener so that picking a date opens the time dialog; the caller's
    // listener runs only after a time is picked.
    DateSetListener<ActivityT> dateListener = new GetTimeAfterDateListener<ActivityT>(initTime, isRequired, dateSetListener);

    return PersistentDateTimeDialog.createDateDialog(initTime, isRequired, dateListener);
  }

  public static <ActivityT extends BaseActivity> PersistentDateDialog<ActivityT> createDateDialog(
      DateWithTimezone initTime,
      boolean isRequired,
      DateSetListener<ActivityT> dateSetListener) {

    return new PersistentDateDialog<ActivityT>(LS.fromResId(R.string.Cmn_DlgTitle_SetDate), initTime, isRequired, dateSetListener);

  }

  public static <ActivityT extends BaseActivity> PersistentTimeDialog<ActivityT> createTimeDialog(
      DateWithTimezone initTime,
      boolean isRequired,
      DateSetListener<ActivityT> dateSetListener) {

    return new PersistentTimeDialog<ActivityT>(LS.fromResId(R.string.Cmn_DlgTitle_SetTime), initTime, isRequired, dateSetListener);

  }

  public final void onSaveDateTime(DialogFragment dialogFragment, long dateTime) {
    // The dialog is dismissed before the listener runs; requireActivity throws if the fragment is
    // no longer attached.
    dismissPersistentDialog(dialogFragment);
    @SuppressWarnings("unchecked")
    ActivityT activity = (ActivityT) dialogFragment.requireActivity();
    _dateSetListener.onDateSet(activity, dateTime);
  }

  @Override
  public void writeToParcel(ParcelWriter writer) {
    super.writeToParcel(writer);
    writer.writeSerializable(_initDateTime);
    writer.writeSerializable(_dateSetListener);
    writer.writeBool(_isRequired);
  }

  public interface DateSetListener<ActivityT extends MibetroActivity> extends Serializable {
    void onDateSet(ActivityT activity, long dateTime);
  }

  /**
   * Last step of the chain: passes the date part of its initial value and the picked value to
   * DateTools.mergeDateAndTime in its initial time zone, then hands the result on.
   */
  public static class TimeSetListener<ActivityT extends MibetroActivity> implements DateSetListener<ActivityT> {
    private final DateSetListener<ActivityT> _listener;
    private final DateWithTimezone _initialDateTime;

    public TimeSetListener(DateWithTimezone initialDateTime, DateSetListener<ActivityT> lastChainListener) {
      _initialDateTime = initialDateTime;
      _listener = lastChainListener;
    }

    @Override
    public void onDateSet(ActivityT activity, long dateTime) {
      final long mergedDate = DateTools.mergeDateAndTime(
          _initialDateTime.getTimeZone(), DateTools.getDatePart(_initialDateTime.getDateUtc()), dateTime);
      _listener.onDateSet(activity, mergedDate);
    }
  }

  /**
   * First step of the chain: a picked date opens the time dialog instead of reporting a result.
   */
  public static class GetTimeAfterDateListener<ActivityT extends BaseActivity> implements DateSetListener<ActivityT> {
    private final DateSetListener<ActivityT> _listener;
    private final DateWithTimezone _initialDateTime;
    private final boolean _isRequired;

    public GetTimeAfterDateListener(DateWithTimezone initialDateTime, boolean isRequired, DateSetListener<ActivityT> lastChainListener) {
      _initialDateTime = initialDateTime;
      _isRequired = isRequired;
      _listener = lastChainListener;
    }

    @Override
    public void onDateSet(final ActivityT activity, long dateTime) {
      // Carries the initial time of day onto the picked day: an initial value at 10:30 and a
      // picked day at midnight give 10:30 on the picked day.
      final long timeInsideDate = DateTools.getTimeInsideDate(_initialDateTime.getTimeZone(), _initialDateTime.getDateUtc());
      final long mergedDate = DateTools.mergeDateAndTime(_initialDateTime.getTimeZone(), dateTime, timeInsideDate);
      DateWithTimezone dateWithTimezone = new DateWithTimezone(mergedDate, _initialDateTime);
      // The time dialog and its TimeSetListener share the merged value, so picking 14:15 yields
      // 14:15 on the picked day for the caller's listener.
      PersistentTimeDialog<ActivityT> timeDialog = PersistentDateTimeDialog.createTimeDialog(dateWithTimezone, _isRequired, new TimeSetListener<ActivityT>(dateWithTimezone, _listener));
      activity.showDialog(timeDialog);
    }
  }
}
