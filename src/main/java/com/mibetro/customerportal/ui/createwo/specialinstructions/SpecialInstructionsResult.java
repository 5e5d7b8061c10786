/*
 * Holds the page's answer to a validate request: whether the form passed, its description and its
 * custom-field values. It is built from the page's JSON or read from a parcel, and writeToParcel
 * writes it back.
 */
package com.mibetro.customerportal.ui.createwo.specialinstructions;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.Collections;
import java.util.List;

public class SpecialInstructionsResult implements MibetroParcelable {

    private String _description;
    private List<CustomFieldData> _customFields;
    private boolean _isValid;

    public SpecialInstructionsResult(ParcelReader in) {
        super();
        // Reads in the order writeToParcel writes: flag, description, list. Changing one order
        // without the other corrupts every field read after the change.
        _isValid = in.readBool();
        _description = in.readString();
        _customFields = in.readTypedList();
    }

    public SpecialInstructionsResult(JsonNodeParser jsonData) {
        super();
        _isValid = jsonData.getBoolean("isValid");
        // The description is null when the JSON omits it.
        _description = jsonData.getString("description", null);
        // A missing or null customFields becomes an empty list that cannot be modified, instead of
        // being parsed.
        _customFields = jsonData.isMissingOrNull("customFields") ? Collections.emptyList() : jsonData.parseList("customFields", CustomFieldData.class);
    }

    public List<CustomFieldData> getCustomFields() {
        return _customFields;
    }

    public String getDescription() {
        return _description;
    }

    public boolean isValid() {
        return _isValid;
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeBool(_isValid);
        out.writeString(_description);
        out.writeTypedList(_customFields);
    }
}
