/*
 * Carries the special-instruction JSON from the server reply into SpecialInstructionsActivity. It
 * is built from the reply or from a parcel, and is written back to a parcel through writeToParcel.
 */
package com.mibetro.customerportal.ui.createwo.specialinstructions;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class SpecialInstructionsInitData implements MibetroParcelable{
    private final String _specialInstructionsJson;

    public SpecialInstructionsInitData(ParcelReader in) {
        super();
        _specialInstructionsJson = in.readString();
    }

    public SpecialInstructionsInitData(JsonNodeParser response) {
        super();
        // When Tools.isEmpty finds the "html" value empty, null is kept. Otherwise the whole raw
        // reply is kept, not just the html.
        boolean hasContent = !Tools.isEmpty(response.getString("html"));
        _specialInstructionsJson = hasContent ? response.getRawJson() : null;
    }

    public String getSpecialInstructionsJson() {
        return _specialInstructionsJson;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeString(_specialInstructionsJson);
    }
}
