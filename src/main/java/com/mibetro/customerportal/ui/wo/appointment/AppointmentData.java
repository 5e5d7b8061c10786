/*
 * Carries what is needed to query and book an appointment for a work order. The work zone and
 * three work-order flags are fixed when the object is built. The PTE type, scheduled date, time
 * preference, employee and appointment window can change afterwards, and they change when a slot
 * is picked. Subclasses supply the server request for free slots through createSlotsListMessage.
 * Every field round-trips through a parcel: the reader constructor reads values in exactly the
 * order writeToParcel writes them, and subclasses append their own fields after the base ones.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.DateWithTimezone;

public abstract class AppointmentData implements MibetroParcelable {

  public static final int SEARCH_INTERVAL_DAY_COUNT = 30;

  /**
   * Fixed at construction and only readable afterwards, so a copy made through the parcel keeps
   * the same work zone and flags.
   */
  private final int _workZoneId;
  private final boolean _isCriticalFacilityWorkOrder;
  private final boolean _isPriorityEmergency;
  private final boolean _isSentToProvider;


  /**
   * Mutable booking state: both the public constructor and the parcel constructor set the PTE type
   * and scheduled date, and the slot list overwrites the date together with the employee and
   * window once a slot is chosen.
   */
  private PteType _pteType;
  private DateWithTimezone _scheduledDate;
  /**
   * Left null by the public constructor until setTimePrefType is called; while null, the slots
   * request carries no time preference.
   */
  private TimePrefType _timePrefType;
  /**
   * Window bounds as UTC values taken from DateWithTimezone.getDateUtc; both stay 0 until a slot
   * is picked.
   */
  private long _appointmentWindowStartUtc;
  private long _appointmentWindowEndUtc;
  /**
   * Stays 0 until a slot supplies an employee.
   */
  private int _employeeId;

  /**
   * Builds the initial state: time preference null, employee 0 and window bounds 0.
   */
  public AppointmentData(int workZoneId, boolean isCriticalFacilityWorkOrder, boolean isPriorityEmergency, boolean isSentToProvider, PteType pteType, DateWithTimezone scheduledDate) {
    _workZoneId = workZoneId;
    _isCriticalFacilityWorkOrder = isCriticalFacilityWorkOrder;
    _isPriorityEmergency = isPriorityEmergency;
    _isSentToProvider = isSentToProvider;
    _pteType = pteType;
    _scheduledDate = scheduledDate;
  }

  /**
   * Returns the request that lists bookable slots for this data; the slot list's data source calls
   * it every time it loads.
   */
  public abstract AppointmentSlotsListMessage createSlotsListMessage();

  public long getAppointmentWindowEndUtc() {
    return _appointmentWindowEndUtc;
  }

  public long getAppointmentWindowStartUtc() {
    return _appointmentWindowStartUtc;
  }

  public int getEmployeeId() {
    return _employeeId;
  }

  public PteType getPteType() {
    return _pteType;
  }

  public DateWithTimezone getScheduledDate() {
    return _scheduledDate;
  }

  public TimePrefType getTimePrefType() {
    return _timePrefType;
  }

  public int getWorkZoneId() {
    return _workZoneId;
  }

  public boolean isCriticalFacilityWorkOrder() {
    return _isCriticalFacilityWorkOrder;
  }

  public boolean isPriorityEmergency() {
    return _isPriorityEmergency;
  }

  public boolean isSentToProvider() {
    return _isSentToProvider;
  }

  public void setAppointmentWindowEndUtc(long appointmentWindowEndUtc) {
    _appointmentWindowEndUtc = appointmentWindowEndUtc;
  }

  public void setAppointmentWindowStartUtc(long appointmentWindowStartUtc) {
    _appointmentWindowStartUtc = appointmentWindowStartUtc;
  }

  public void setEmployeeId(int employeeId) {
    _employeeId = employeeId;
  }

  public void setPteType(PteType pteType) {
    _pteType = pteType;
  }

  public void setScheduledDate(DateWithTimezone scheduledDate) {
    _scheduledDate = scheduledDate;
  }

  public void setTimePrefType(TimePrefType timePrefType) {
    _timePrefType = timePrefType;
  }

  /**
   * Restores state in the same order writeToParcel writes it: int, three booleans, three
   * serializables, int, two longs. Changing either side alone shifts every later value, and the
   * casts then fail or the fields get the wrong numbers.
   */
  public AppointmentData(ParcelReader parcelReader) {
    _workZoneId = parcelReader.readInt();
    _isCriticalFacilityWorkOrder = parcelReader.readBool();
    _isPriorityEmergency = parcelReader.readBool();
    _isSentToProvider = parcelReader.readBool();
    _pteType = (PteType) parcelReader.readSerializable();
    _scheduledDate = (DateWithTimezone) parcelReader.readSerializable();
    _timePrefType = (TimePrefType) parcelReader.readSerializable();
    _employeeId = parcelReader.readInt();
    _appointmentWindowStartUtc = parcelReader.readLong();
    _appointmentWindowEndUtc = parcelReader.readLong();
  }

  @Override
  public void writeToParcel(ParcelWriter parcelWriter) {
    parcelWriter.writeInt(_workZoneId);
    parcelWriter.writeBool(_isCriticalFacilityWorkOrder);
    parcelWriter.writeBool(_isPriorityEmergency);
    parcelWriter.writeBool(_isSentToProvider);
    parcelWriter.writeSerializable(_pteType);
    parcelWriter.writeSerializable(_scheduledDate);
    parcelWriter.writeSerializable(_timePrefType);
    parcelWriter.writeInt(_employeeId);
    parcelWriter.writeLong(_appointmentWindowStartUtc);
    parcelWriter.writeLong(_appointmentWindowEndUtc);
  }

}
