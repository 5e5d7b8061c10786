package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

/**
 * List data source backed with online server. Lists use it to decide on endless scrolling.
 */
public interface OnlineListDataSource<T, DataHolderT extends OnlineListDataHolder<T>>
        extends FilteredListDataSource<T, DataHolderT, OnlineFilterGenerator> {
    /**
     * Whether records are requested page by page, so more can be loaded on scroll.
     */
    boolean isPaginationSupported();
}
