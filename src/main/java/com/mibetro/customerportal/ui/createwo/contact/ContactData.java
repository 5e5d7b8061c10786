/*
 * Holds the contact chosen for a work order, together with the customer, first asset, on-behalf
 * and edit-mode flags it was chosen under. It is built from the wizard data, or from an earlier
 * instance plus a newly picked contact, and is parcelled so it can travel through Intents.
 */
package com.mibetro.customerportal.ui.createwo.contact;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.CreateWoDataHolder;

public class ContactData implements MibetroParcelable {

    private final int _customerId;
    private final int _firstAssetId;
    
    private final int _contactId;
    private final String _contactName;
    private final String _contactAt;

    private final boolean _isOnBehalfOf;
    private final boolean _isEditMode;

    /**
     * Only the contact fields are new; customer, asset and both flags are carried over from
     * baseData.
     */
    public ContactData(int contactId, String contactName, String contactAt, ContactData baseData) {
        _contactId = contactId;
        _contactName = contactName;
        _contactAt = contactAt;

        _customerId = baseData.getCustomerId();
        _firstAssetId = baseData.getFirstAssetId();
        _isOnBehalfOf = baseData.isOnBehalfOf();
        _isEditMode = baseData.isEditMode();
    }

    /**
     * Values are read by position, so this order must match writeToParcel exactly.
     */
    public ContactData(ParcelReader in) {
        _customerId = in.readInt();
        _firstAssetId = in.readInt();
        _contactId = in.readInt();
        _contactName = in.readString();
        _contactAt = in.readString();
        _isOnBehalfOf = in.readBool();
        _isEditMode = in.readBool();
    }

    public ContactData(CreateWoDataHolder woData) {
        // Without a UI state the customer id is 0, and the contact list then filters by the first
        // asset instead.
        _customerId = woData.getUiState() == null ? 0 : woData.getUiState().getCustomerId();
        // Expects the asset list to hold at least one id.
        _firstAssetId = woData.getAssetIds().get(0);
        _contactId = woData.getContactId();
        _contactName = woData.getContactName();
        _contactAt = woData.getContactAt();
        _isOnBehalfOf = woData.isOnBehalfOf();
        // Edit mode means the wizard had already been finished.
        _isEditMode = woData.getConfig().isWizardFinished();
    }

    public String getContactAt() {
        return _contactAt;
    }

    public int getContactId() {
        return _contactId;
    }

    public String getContactName() {
        return _contactName;
    }

    public int getCustomerId() {
        return _customerId;
    }

    public int getFirstAssetId() {
        return _firstAssetId;
    }

    public boolean isEditMode() {
        return _isEditMode;
    }

    public boolean isOnBehalfOf() {
        return _isOnBehalfOf;
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeInt(_customerId);
        out.writeInt(_firstAssetId);
        out.writeInt(_contactId);
        out.writeString(_contactName);
        out.writeString(_contactAt);
        out.writeBool(_isOnBehalfOf);
        out.writeBool(_isEditMode);
    }
}
