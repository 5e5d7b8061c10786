/*
 * Appointment data for a work order that is still being created in the wizard. Zone,
 * critical-facility flag, emergency priority, PTE type and schedule date come from the holder's UI
 * state. The sent-to-provider flag is always false here. The wizard state string is kept so the
 * slots request can describe the unsaved order.
 */
package com.mibetro.customerportal.ui.wo.appointment;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;

public class CreateWoAppointmentData extends AppointmentData {

  private final String _woWizardState;

  public CreateWoAppointmentData(CreateWoDataHolder dataHolder) {
    super(dataHolder.getWorkZoneWrapper().getWorkZone().getServerId(),
    dataHolder.getUiState().isCriticalFacility(),
    dataHolder.getUiState().getPriority().isEmergency(),
    false,
    dataHolder.getUiState().getPteType(),
    dataHolder.getUiState().getScheduleDate());
    // Kept so createSlotsListMessage can send it, because an order that is not yet saved has no id
    // to query by.
    this._woWizardState = dataHolder.getWoWizardState();
  }

  @Override
  public AppointmentSlotsListMessage createSlotsListMessage() {
    return new CreateWoAppointmentSlotsListMessage(_woWizardState, getTimePrefType());
  }

  /**
   * The wizard state follows all base fields, matching writeToParcel below.
   */
  public CreateWoAppointmentData(ParcelReader parcelReader) {
    super(parcelReader);
    _woWizardState = parcelReader.readString();
  }

  public void writeToParcel(ParcelWriter parcelWriter) {
    super.writeToParcel(parcelWriter);
    parcelWriter.writeString(_woWizardState);
  }

}
