/*
 * Filter that always sends a sort field id and a direction id under the fixed attributes sortBy
 * and sortDirection, and parcels them in that order.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class FilterForSorting implements MessageFilter {

    private final int _sortById;
    private final int _sortDirectionId;

    /**
     * Both ids are stored as given, with no range check.
     */
    public FilterForSorting(int sortById, int sortDirectionId) {
        _sortById =sortById;
        _sortDirectionId = sortDirectionId;
    }

    /**
     * Reads the sort field and then the direction, the order writeToParcel writes them.
     */
    private FilterForSorting(ParcelReader parcelReader) {
        _sortById = parcelReader.readInt();
        _sortDirectionId = parcelReader.readInt();
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        jsonNodeWriter.put("sortBy", _sortById);
        jsonNodeWriter.put("sortDirection", _sortDirectionId);
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeInt(_sortById);
        parcelWriter.writeInt(_sortDirectionId);
    }
}
