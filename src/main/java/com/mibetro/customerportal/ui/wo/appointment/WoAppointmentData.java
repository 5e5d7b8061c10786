/*
 * Appointment data for an existing work order. Every base field is copied from its timeline, and
 * the order's id is kept so the slots request can name it.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.wo.WoTimeline;

public class WoAppointmentData extends AppointmentData {

  private final int _woId;

  public WoAppointmentData(WoTimeline woTimeline) {
    super(woTimeline.getWorkZoneId(),
      woTimeline.isCriticalFacilityWorkOrder(),
      woTimeline.isPriorityEmergency(),
      woTimeline.isSentToProvider(),
      woTimeline.getPteType(),
      woTimeline.getScheduleDate());
    this._woId = woTimeline.getId();
  }

  public AppointmentSlotsListMessage createSlotsListMessage() {
    return new WoAppointmentSlotsListMessage(_woId, getTimePrefType());
  }

  /**
   * The order id comes after the base fields, matching writeToParcel below.
   */
  public WoAppointmentData(ParcelReader parcelReader) {
    super(parcelReader);
    _woId = parcelReader.readInt();
  }

  public void writeToParcel(ParcelWriter parcelWriter) {
    super.writeToParcel(parcelWriter);
    parcelWriter.writeInt(_woId);
  }

}
