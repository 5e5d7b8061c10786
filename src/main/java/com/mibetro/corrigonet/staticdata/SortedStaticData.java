/*
 * Static data base for records that carry a server-supplied sort position. The position is filled
 * from JSON, stored in a column that StaticDataManager orders by for SortBy.Order, and written to
 * parcels after the base id and name.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.j256.ormlite.field.DatabaseField;

public class SortedStaticData extends StaticData {

    /**
     * Only tables of this type have this column, so SortBy.Order applies to them alone.
     */
    public static final String SORT_ORDER_FIELD = "sortOrder";

    @DatabaseField(columnName = SORT_ORDER_FIELD)
    private int _sortOrder;

    public SortedStaticData(){
    }

    public SortedStaticData(ParcelReader parcel){
        super(parcel);
        // Read after the base fields to match writeToParcel.
        _sortOrder = parcel.readInt();
    }

    @Override
    public void initializeUnknownObject(MibetroContext mibetroContext, int id) {
        super.initializeUnknownObject(mibetroContext, id);
        _sortOrder = 0;
    }

    @Override
    public void updateFromJson(JsonNodeParser parser) {
        super.updateFromJson(parser);
        // The JSON key is idx, and a missing value becomes 0, the same value a placeholder gets.
        _sortOrder = parser.getInteger("idx", 0);
    }

    @Override
    public void writeToParcel(ParcelWriter parcel){
        super.writeToParcel(parcel);
        parcel.writeInt(_sortOrder);
    }
}
