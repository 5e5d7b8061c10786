package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.ui.datasources.DataSource;

/**
 * Data source whose holder is a list of records.
 */
public interface ListDataSource<T, DataHolderT extends ListDataHolder<T>> extends DataSource<DataHolderT> {
}
