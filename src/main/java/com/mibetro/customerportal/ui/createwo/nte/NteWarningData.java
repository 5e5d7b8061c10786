/*
 * Snapshots the NTE warning inputs from a WoUiState (the over-limit flag, the NTE amount and the
 * contact id) so the warning can be parcelled and later compared against the wizard's current UI
 * state to tell whether it still applies.
 */
package com.mibetro.customerportal.ui.createwo.nte;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.checks.BaseWarningData;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;
import com.mibetro.customerportal.ui.createwo.WoUiState;

import java.math.BigDecimal;

public class NteWarningData extends BaseWarningData {
    private final boolean _isNteExceedsLimit;
    private final BigDecimal _nte;
    private final int _contactId;

    public NteWarningData(final WoUiState uiState) {
        _isNteExceedsLimit = uiState.isNteExceedsRequestAndAuthorizationLimit();
        _nte = uiState.getNte();
        _contactId = uiState.getContactId();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, after the base class's own
     * data; changing the order on one side only would misread the parcel.
     */
    public NteWarningData(final ParcelReader parcelReader) {
        super(parcelReader);
        _isNteExceedsLimit = parcelReader.readBool();
        _nte = (BigDecimal) parcelReader.readSerializable();
        _contactId = parcelReader.readInt();
    }

    public void writeToParcel(final ParcelWriter parcelWriter) {
        super.writeToParcel(parcelWriter);
        parcelWriter.writeBool(_isNteExceedsLimit);
        parcelWriter.writeSerializable(_nte);
        parcelWriter.writeInt(_contactId);
    }

    public boolean isNteExceedsLimit() {
        return _isNteExceedsLimit;
    }

    /**
     * The warning is outdated as soon as either the NTE amount or the contact differs from the
     * snapshot. BigDecimal.equals also compares scale, so 10.0 and 10.00 count as a change.
     */
    public boolean isOutdated(final CreateWoDataHolder wizardData) {
        final WoUiState uiState = wizardData.getUiState();
        return !uiState.getNte().equals(_nte) || uiState.getContactId() != _contactId;
    }
}
