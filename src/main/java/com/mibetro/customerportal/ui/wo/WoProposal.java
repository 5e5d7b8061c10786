/*
 * Carries a work order proposal's id and its approved, rejected and needs-attention flags. They
 * are loaded from JSON by updateFromJson, and the ParcelReader constructor and writeToParcel move
 * them through a parcel in the same field order. Of these, only the needs-attention flag has a
 * getter.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.io.Serializable;

public class WoProposal implements Serializable, MibetroParcelable, OnlineListDataObject {
    private int _id;
    private boolean _isApproved;
    private boolean _isRejected;
    private boolean _isNeedAttention;

    public WoProposal() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, approved, rejected, needs attention.
     */
    public WoProposal(ParcelReader reader) {
        _id = reader.readInt();
        _isApproved = reader.readBool();
        _isRejected = reader.readBool();
        _isNeedAttention = reader.readBool();
    }

    public boolean isNeedAttention() {
        return _isNeedAttention;
    }

    @Override
    public void updateFromJson(JsonNodeParser json) {
        _id = json.getInteger("id");
        _isApproved = json.getBoolean("isApproved");
        _isRejected = json.getBoolean("isRejected");
        _isNeedAttention = json.getBoolean("isNeedAttention");
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeInt(_id);
        writer.writeBool(_isApproved);
        writer.writeBool(_isRejected);
        writer.writeBool(_isNeedAttention);
    }
}
