/*
 * Holds one self-help entry, a type and its content string, built from the server's JSON fields or
 * restored from a parcel. In both paths the type travels as an int through SelfHelpType.fromInt
 * and getType, and what the content holds depends on that type.
 */
package com.mibetro.customerportal.ui.createwo.selfhelp;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

public class SelfHelpData extends BaseOnlineListDataObject {

    private SelfHelpType _selfHelpType;
    private String _selfHelpContent;

    public SelfHelpData(JsonNodeParser data) {
        _selfHelpType = SelfHelpType.fromInt(data.getInteger("selfHelpType"));
        _selfHelpContent = data.getString("selfHelpContent");
    }

    public SelfHelpData(ParcelReader parcel) {
        super(parcel);
        _selfHelpType = SelfHelpType.fromInt(parcel.readInt());
        _selfHelpContent = parcel.readString();
    }

    public String getSelfHelpContent() { return _selfHelpContent; }

    public SelfHelpType getSelfHelpType() { return _selfHelpType; }

    /**
     * Write order must match the parcel constructor: base fields, then the type int, then the
     * content.
     */
    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeInt(_selfHelpType.getType());
        parcel.writeString(_selfHelpContent);
    }
}
