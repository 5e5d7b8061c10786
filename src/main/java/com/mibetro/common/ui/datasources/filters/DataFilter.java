/*
 * Filter contract: a replaceable data holder, a UI filter built from it, and flags for server
 * disabling and for whether the filter counts toward the filtered state.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.ui.filters.UIFilter;

public interface DataFilter<DataHolderT extends FilterDataHolder> {
    boolean affectsIsFiltered();

    UIFilter createUIFilter();

    DataHolderT getDataHolder();

    boolean isDisabledByServer();

    void setDataHolder(DataHolderT dataHolder);
}
