/*
 * Slots request for a saved work order. It calls the existing-order procedure and appends the
 * order id after the base fields and optional time preference.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class WoAppointmentSlotsListMessage extends AppointmentSlotsListMessage {

  private final int _woId;

  public WoAppointmentSlotsListMessage(int woId, TimePrefType timePrefType) {
    super("GetPrecalculatedAppointments", timePrefType);
    this._woId = woId;
  }

  public void fillRequest(JsonNodeWriter jsonWriter) {
    super.fillRequest(jsonWriter);
    jsonWriter.put("workOrderId", _woId);
  }


}
