/*
 * Work order summary shown in a list row. It is filled from JSON by updateFromJson and carried
 * across screens in a parcel, written by writeToParcel and read back by the ParcelReader
 * constructor. The parcel puts concurrencyId before the two flags while JSON lists it last, so the
 * reader and writer must keep their shared order. The id, status, task id and concurrency fields
 * are stored and parceled but have no getters here.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

/**
 * Описание рабочего заказа для отображения в списке.
 */
public class WoItem implements OnlineListDataObject {

    private int _id;
    private int _statusId;
    private int _assetId;
    private String _assetName;
    private int _taskId;
    private String _taskName;
    private String _taskDescription;
    private boolean _hasActiveWarranty;
    private boolean _isOnline;
    private int _concurrencyId;

    /**
     * Empty constructor for objects that are filled later by updateFromJson.
     */
    public WoItem() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    public WoItem(ParcelReader in) {
        _id = in.readInt();
        _statusId = in.readInt();
        _assetId = in.readInt();
        _assetName = in.readString();
        _taskId = in.readInt();
        _taskName = in.readString();
        _taskDescription = in.readString();
        _concurrencyId = in.readInt();
        _hasActiveWarranty = in.readBool();
        _isOnline = in.readBool();
    }


    public int getAssetId() {
        return _assetId;
    }

    public String getAssetName() {
        return _assetName;
    }

    public String getTaskDescription() {
        return _taskDescription;
    }

    public String getTaskName() {
        return _taskName;
    }

    public boolean hasActiveWarranty() {
        return _hasActiveWarranty;
    }

    public boolean isOnline() {
        return _isOnline;
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        // JSON keys are read by name, so their order here does not matter, unlike the parcel
        // order.
        _id = parser.getInteger("id");
        _statusId = parser.getInteger("statusId");
        _assetId = parser.getInteger("assetId");
        _assetName = parser.getString("assetName");
        _taskId = parser.getInteger("taskId");
        _taskName = parser.getString("taskName");
        _taskDescription = parser.getString("taskDescription");
        _hasActiveWarranty = parser.getBoolean("hasActiveWarranty");
        _isOnline = parser.getBoolean("isOnline");
        _concurrencyId = parser.getInteger("concurrencyId");
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        // The write order defines the parcel layout that the ParcelReader constructor expects.
        out.writeInt(_id);
        out.writeInt(_statusId);
        out.writeInt(_assetId);
        out.writeString(_assetName);
        out.writeInt(_taskId);
        out.writeString(_taskName);
        out.writeString(_taskDescription);
        out.writeInt(_concurrencyId);
        out.writeBool(_hasActiveWarranty);
        out.writeBool(_isOnline);
    }

}
