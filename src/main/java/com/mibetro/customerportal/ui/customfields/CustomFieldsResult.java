/*
 * Carries the edited field list back from the edit screen to its result handler as a parcelable.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class CustomFieldsResult implements MibetroParcelable {
    private final CustomFieldsList _customFields;

    public CustomFieldsResult(CustomFieldsList customFields) {
        _customFields = customFields;
    }

    public CustomFieldsList getCustomFields() {
        return _customFields;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeMibetroParcelable(_customFields);
    }

    /**
     * A single read that matches the single write in writeToParcel.
     */
    private CustomFieldsResult(ParcelReader reader) {
        this._customFields = reader.readMibetroParcelable();
    }
}
