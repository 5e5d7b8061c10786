/*
 * Priority record that adds an emergency flag to the shared server id and display name. The flag
 * is kept in step across its database column, JSON updates and parcel round trips. The parcel
 * constructor reads it after the base fields, in the same order writeToParcel writes them, so the
 * two must change together.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Priority extends StaticData implements MibetroParcelable {
    /**
     * StaticDataManager queries this column to pick the default escalation priority (flag true)
     * and de-escalation priority (flag false).
     */
    public static final String IS_EMERGENCY_FIELD = "isEmergency";

    @DatabaseField(columnName = IS_EMERGENCY_FIELD)
    private boolean _isEmergency;

    public Priority(){ }

    /**
     * The base constructor consumes the id and name first, so the flag must be read last to match
     * writeToParcel.
     */
    public Priority(ParcelReader parcel) {
        super(parcel);
        _isEmergency = parcel.readBool();
    }

    @Override
    public void initializeUnknownObject(MibetroContext mibetroContext, int id) {
        super.initializeUnknownObject(mibetroContext, id);
        // A placeholder for an unknown priority does not count as an emergency.
        _isEmergency = false;
    }

    public boolean isEmergency() {
        return _isEmergency;
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        super.updateFromJson(parser);
        _isEmergency = parser.getBoolean("isEmergency");
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeBool(_isEmergency);
    }
}
