/*
 * Paginates task search for servers with task paging by sending only a "showMore" flag, which is
 * the negation of whether this is the first page. The flag is fixed at construction and
 * round-trips through a parcel as a single boolean.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class TasksPaginationFilter implements PaginationFilter {

    private final boolean _isFirstPage;

    public TasksPaginationFilter(boolean isFirstPage) {
        _isFirstPage = isFirstPage;
    }

    private TasksPaginationFilter(ParcelReader parcel) {
        _isFirstPage = parcel.readBool();
    }

    @Override
    public boolean isFirstPage() {
        return _isFirstPage;
    }

    @Override
    public void toJson(BaseContext ctx, JsonNodeWriter objectWriter) {
        // A first-page request sends showMore = false; any later page sends true.
        objectWriter.put("showMore", !_isFirstPage);
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeBool(_isFirstPage);
    }
}
