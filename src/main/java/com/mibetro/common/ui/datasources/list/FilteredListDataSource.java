/*
 * Adds access to the filter container and to loading further pages, which BaseOnlineListDataSource
 * implements by requesting the next page.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.MessageSender;

/**
 * This is ListDataSource that supports filters.
 */
public interface FilteredListDataSource<T, DataHolderT extends ListDataHolder<T>, FilterGenerator>
        extends ListDataSource<T, DataHolderT> {
    public DataFiltersContainer<FilterGenerator> getUiFilters();

    public void loadMoreData(BaseContext context, MessageSender messageSender);
}
