package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.filters.MessageFilter;

import java.util.List;

/**
 * Online list data source with search: it sends permanent filters with every request and keeps
 * the "needs search" state of its holder.
 */
public interface SearchOnlineListDataSource<T, DataHolderT extends OnlineListDataHolder<T>>
        extends OnlineListDataSource<T, DataHolderT> {
    void setPermanentFilters(List<MessageFilter> permanentFilters);

    void clearNeedsSearch();
}
