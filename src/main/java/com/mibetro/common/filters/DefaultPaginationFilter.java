/*
 * Describes one page of a list request by a zero-based start index and a page size, sends it as a
 * one-based inclusive row range, and parcels both as ints.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class DefaultPaginationFilter implements PaginationFilter {

    private int _startIndex;
    private int _pageSize;

    public DefaultPaginationFilter(int startIndex, int pageSize) {
        _startIndex = startIndex;
        _pageSize = pageSize;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: start index, then page size.
     */
    public DefaultPaginationFilter(ParcelReader parcelReader) {
        _startIndex = parcelReader.readInt();
        _pageSize = parcelReader.readInt();
    }

    @Override
    public boolean isFirstPage() {
        return _startIndex == 0;
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter jsonNodeWriter) {
        // Converts to one-based inclusive rows: start 0 with size 20 gives rows 1 to 20, and start
        // 20 gives rows 21 to 40.
        jsonNodeWriter.put("pagingStartRow",_startIndex + 1);
        jsonNodeWriter.put("pagingEndRow",_startIndex + _pageSize);
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
        parcelWriter.writeInt(_startIndex);
        parcelWriter.writeInt(_pageSize);
    }
}
