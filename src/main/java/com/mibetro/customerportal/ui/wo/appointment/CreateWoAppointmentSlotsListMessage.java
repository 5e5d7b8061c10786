/*
 * Slots request for an order still being created. It calls the new-order procedure and appends the
 * wizard state after the base fields and optional time preference.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class CreateWoAppointmentSlotsListMessage extends AppointmentSlotsListMessage {

  private final String _woWizardState;

  public CreateWoAppointmentSlotsListMessage(String woWizardState, TimePrefType timePrefType) {
    super("GetNewWoPrecalculatedAppointments", timePrefType);
    this._woWizardState = woWizardState;
  }

  public void fillRequest(JsonNodeWriter jsonWriter) {
    super.fillRequest(jsonWriter);
    jsonWriter.put("woWizardState", _woWizardState);
  }

}
