/*
 * Bundles a screen title with a field list so that both travel to the edit screen as one parcel
 * under a single intent extra.
 */
package com.mibetro.customerportal.ui.customfields;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class CustomFieldsData implements MibetroParcelable {
    private final LS _screenTitle;
    private final CustomFieldsList _customFields;

    public CustomFieldsData(LS screenTitle, CustomFieldsList customFields) {
        _screenTitle = screenTitle;
        _customFields = customFields;
    }

    public CustomFieldsList getCustomFields() {
        return _customFields;
    }

    public LS getScreenTitle() {
        return _screenTitle;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // The title is written first and the list second. The reader constructor below depends on
        // this order.
        dest.writeSerializable(_screenTitle);
        dest.writeMibetroParcelable(_customFields);
    }

    /**
     * Reads title then list, matching writeToParcel. Changing the order on only one side would
     * corrupt the restore.
     */
    private CustomFieldsData(ParcelReader reader) {
        _screenTitle = (LS) reader.readSerializable();
        _customFields = reader.readMibetroParcelable();
    }
}
