/*
 * Base request for the list of appointment slots. It is built with a procedure name chosen by a
 * subclass, maps each entry of the response's "items" array to an AppointmentSlot, and adds an
 * optional time-preference id to the request body.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.wo.appointment.WoAppointmentSlotsListActivity.AppointmentSlot;

public class AppointmentSlotsListMessage extends SimpleOnlineListMessage<AppointmentSlot> {

  private final TimePrefType _timePrefType;

  public AppointmentSlotsListMessage(String proceduteName, TimePrefType timePrefType) {
    super(proceduteName, AppointmentSlot.class, "items");
    this._timePrefType = timePrefType;
  }

  public void fillRequest(JsonNodeWriter jsonWriter) {
    super.fillRequest(jsonWriter);
    // With no preference set, the key is left out entirely. UNKNOWN still sends its id, -1.
    if (_timePrefType != null) {
      jsonWriter.put("timePreference", _timePrefType.getId());
    }

  }

}
