/*
 * Screen that lists appointment slots fetched from the server for one AppointmentData and returns
 * the slot the user picks. show puts the data and a result handler into the intent.
 * createDataSource wraps the data in a DataSource, which asks it for the request message. init
 * reads both extras into fields. Tapping a slot copies the stored data, writes the slot's date,
 * employee and window into the copy, and passes the copy to the handler. AppointmentSlot is the
 * row type parsed from the response.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.activities.lists.EmptyListViewHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.locale.DateWithTimezone;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.ActivityResultHandler;
import com.mibetro.customerportal.ui.BackButtonStyle;

public class WoAppointmentSlotsListActivity extends BaseFilteredListActivity<WoAppointmentSlotsListActivity.AppointmentSlot, WoAppointmentSlotsListActivity.DataSource, SimpleOnlineListDataHolder<WoAppointmentSlotsListActivity.AppointmentSlot>> {

  /**
   * Extra keys shared by show, createDataSource and init; all three must use the same strings.
   */
  private static final String INTENT_APPOINTMENT_DATA = "appointment";
  private static final String INTENT_RESULT_HANDLER = "resultHandler";

  /**
   * Both set in init from the intent extras; onClick needs both.
   */
  private ActivityResultHandler<AppointmentData> _resultHandler;
  private AppointmentData _appointment;

  /**
   * The result handler travels as an intent extra rather than a live reference, and the picked
   * slot goes back through it. No request code is used.
   */
  public static void show(BaseActivity activity, AppointmentData appointmentData, ActivityResultHandler<AppointmentData> appointmentResultHadler) {
    Intent intent = new Intent(activity, WoAppointmentSlotsListActivity.class);
    IntentHelper.putExtra(intent, INTENT_APPOINTMENT_DATA, appointmentData);
    IntentHelper.putExtra(intent, INTENT_RESULT_HANDLER, appointmentResultHadler);
    activity.startActivity(intent);
  }

  @Override
  public DataSource createDataSource(Intent intent) {
    AppointmentData appointmentData = IntentHelper.getParcelableExtra(intent, INTENT_APPOINTMENT_DATA);
    return new DataSource(appointmentData);
  }

  @Override
  public View createItemView(LayoutInflaterWrapper inflater) {
    return inflater.inflate(R.layout.activity_wo_appointement_list_item, null);
  }

  @Override
  public void fillItemView(View itemView, AppointmentSlot item) {
    TextView dateTextView = itemView.findViewById(R.id.wo_appointment_list_item_date);
    TextView windowTextView = itemView.findViewById(R.id.wo_appointment_list_item_window);
    // The date line shows the scheduled start; the second line shows the window from start to end.
    dateTextView.setText(getString(DateTools.formatDate(item.getScheduledStart())));
    windowTextView.setText(getString(DateTools.formatTimeInterval(item.getAppointmentWindowStart(), item.getAppointmentWindowEnd(), false)));
  }

  @Override
  public BackButtonStyle getBackButtonStyle() {
    return BackButtonStyle.BACK_CLOSE;
  }

  @Override
  public EmptyListViewHelper getEmptyListViewHelper() {
    return EmptyListViewHelper.getAppointmentsListHelper(this);
  }

  @Override
  public LS getInstructionText(SimpleOnlineListDataHolder<AppointmentSlot> dataHolder) {
    // The instruction shows only when slots were returned. Null on an empty list leaves the
    // empty-list helper as the only message.
    return dataHolder.getRecords().isEmpty() ? null : LS.fromResId(R.string.Wo_Value_InstructionSelectAppointment);
  }

  public TitleProvider<? super SimpleOnlineListDataHolder<AppointmentSlot>> getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SelectAppointment);
  }

  public void init(Intent intent) {
    super.init(intent);

    // Needs the extras written by show; missing extras leave these fields null and onClick would
    // fail.
    _appointment = IntentHelper.getParcelableExtra(intent, INTENT_APPOINTMENT_DATA);
    _resultHandler = IntentHelper.getParcelableExtra(intent, INTENT_RESULT_HANDLER);
  }

  @Override
  public void onClick(AppointmentSlot selectedSlot) {
    // Works on a parcel copy, so _appointment keeps its original values and a repeated tap starts
    // from the same data. The PTE type and time preference carry over unchanged.
    AppointmentData appointmentData = SerializationUtils.cloneViaParcel(_appointment);
    appointmentData.setScheduledDate(selectedSlot.getScheduledStart());
    appointmentData.setEmployeeId(selectedSlot.getEmployeeId());
    // The window goes from DateWithTimezone to UTC values, the form AppointmentData stores.
    appointmentData.setAppointmentWindowStartUtc(selectedSlot.getAppointmentWindowStart().getDateUtc());
    appointmentData.setAppointmentWindowEndUtc(selectedSlot.getAppointmentWindowEnd().getDateUtc());

    _resultHandler.handleResult(this, appointmentData);
  }

  /**
   * Loads the slot list by delegating message creation to the appointment data, so the subclass
   * picks the procedure and identifiers. The appointment is parceled after the base state, so a
   * restored source can still build the request.
   */
  public static class DataSource extends BaseOnlineListDataSource<AppointmentSlot, AppointmentSlotsListMessage, SimpleOnlineListDataHolder<AppointmentSlot>> {

    private final AppointmentData _appointment;

    public DataSource(AppointmentData appointment) {
      this._appointment = appointment;
    }

    public SimpleOnlineListDataHolder<AppointmentSlot> createEmptyDataHolder() {
      return new SimpleOnlineListDataHolder<>();
    }

    public AppointmentSlotsListMessage createMessage(BaseContext ctx) {
      // Each call builds a new message, including the time preference current on the stored data
      // at that moment.
      return _appointment.createSlotsListMessage();
    }

    @Override
    public void writeToParcelBeforeFilter(ParcelWriter parcelWriter) {
      super.writeToParcelBeforeFilter(parcelWriter);
      // Appended after the base fields; the reader constructor reads it back at the same position.
      parcelWriter.writeMibetroParcelable(_appointment);
    }

    private DataSource(ParcelReader reader) {
      super(reader);
      _appointment = reader.readMibetroParcelable();
    }
  }

  /**
   * One bookable slot: window start and end, scheduled start and employee. The empty constructor
   * leaves the dates null and the employee 0 until updateFromJson or the parcel constructor fills
   * them.
   */
  public static class AppointmentSlot implements OnlineListDataObject {

    private DateWithTimezone _appointmentWindowStart;
    private DateWithTimezone _appointmentWindowEnd;
    private DateWithTimezone _scheduledStart;
    private int _employeeId;

    public AppointmentSlot() {
    }

    public AppointmentSlot(ParcelReader parcelReader) {
      // Reads in the same order writeToParcel writes: three dates, then the employee id.
      _appointmentWindowStart = (DateWithTimezone) parcelReader.readSerializable();
      _appointmentWindowEnd = (DateWithTimezone) parcelReader.readSerializable();
      _scheduledStart = (DateWithTimezone) parcelReader.readSerializable();
      _employeeId = parcelReader.readInt();
    }

    public DateWithTimezone getAppointmentWindowEnd() {
      return _appointmentWindowEnd;
    }

    public DateWithTimezone getAppointmentWindowStart() {
      return _appointmentWindowStart;
    }

    public int getEmployeeId() {
      return _employeeId;
    }

    public DateWithTimezone getScheduledStart() {
      return _scheduledStart;
    }

    public void updateFromJson(JsonNodeParser messageParser) {
      // All three dates take their zone from the same "timeZone" field of the record.
      _appointmentWindowStart = messageParser.getDateWithTimezone("appointmentWindowStart", "timeZone");
      _appointmentWindowEnd = messageParser.getDateWithTimezone("appointmentWindowEnd", "timeZone");
      _scheduledStart = messageParser.getDateWithTimezone("scheduledStart", "timeZone");
      _employeeId = messageParser.getInteger("employeeId");
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
      parcelWriter.writeSerializable(_appointmentWindowStart);
      parcelWriter.writeSerializable(_appointmentWindowEnd);
      parcelWriter.writeSerializable(_scheduledStart);
      parcelWriter.writeInt(_employeeId);
    }
  }

}
