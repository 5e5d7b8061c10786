/*
 * Static data base for records that can be marked deleted, kept alongside the shared id and name.
 * The flag is filled from JSON, carried through parcels after the base fields, and stored in a
 * column that StaticDataManager filters on so deleted rows can be hidden from lists.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;

/**
 * Static data that has isDeleted flag
 */
public class RemovableStaticData extends StaticData {

    //Note - DON'T rename it. Used inside table queries
    @DatabaseField(columnName = "isDeleted")
    private boolean _isDeleted;

    public RemovableStaticData(){ }

    /**
     * The flag comes after the base id and name, matching the write order in writeToParcel.
     */
    public RemovableStaticData(ParcelReader parcel){
        super(parcel);
        _isDeleted = parcel.readBool();
    }

    @Override
    public void initializeUnknownObject(MibetroContext mibetroContext, int entityId) {
        super.initializeUnknownObject(mibetroContext, entityId);
        // A placeholder for a missing record is reported as not deleted.
        _isDeleted = false;
    }

    public boolean isDeleted() {
        return _isDeleted;
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        super.updateFromJson(parser);
        // The JSON key is isRemoved while the column is isDeleted. A missing key leaves the record
        // not deleted.
        _isDeleted = parser.getBoolean("isRemoved", false);
    }

    @Override
    public void writeToParcel(ParcelWriter parcel){
        super.writeToParcel(parcel);
        parcel.writeBool(_isDeleted);
    }
}
