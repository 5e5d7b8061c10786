package com.mibetro.common.ui.datasources.list;

/**
 * IDataHolder for list data source backed with online server
 */
public interface OnlineListDataHolder<T> extends ListDataHolder<T> {
    /**
     * Reflects only the latest response, unlike the sticky isNeedsSearch.
     */
    boolean isLastNeedsSearch();

    /**
     * Whether there are more items to load
     */
    boolean hasMoreItems();

}
