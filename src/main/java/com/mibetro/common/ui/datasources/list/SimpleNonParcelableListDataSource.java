/*
 * Base for sources that produce a plain list of records without parcelling them. loadDataList
 * builds a new holder from the current one, fills it with the list from loadDataListImpl and
 * returns it. Subclasses only implement loadDataListImpl; empty holders are created as
 * NonParcelableListDataHolder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;

import java.util.List;

/**
 * Data source which holds plain List.
 * This is typical usage for sources which takes their list from some data cache, not actually loading
 */
public abstract class SimpleNonParcelableListDataSource<T> extends NonParcelableListDataSource<T, NonParcelableListDataHolder<T>> {

    public SimpleNonParcelableListDataSource() {
    }

    public SimpleNonParcelableListDataSource(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public NonParcelableListDataHolder<T> createEmptyDataHolder() {
        return new NonParcelableListDataHolder<T>();
    }

    @Override
    public final NonParcelableListDataHolder<T> loadDataList(NonParcelableListDataHolder<T> curDataHolder,
                                                             boolean reload, final DataSourceLoadingContext loadingContext) {
        final NonParcelableListDataHolder<T> result = (NonParcelableListDataHolder<T>) createDataHolder(curDataHolder);
        // The list from loadDataListImpl is set as the holder's records; reload and the loading
        // context are passed through unchanged.
        result.setRecords(loadDataListImpl(reload, loadingContext));
        return result;
    }

    public abstract List<T> loadDataListImpl(boolean reload, final DataSourceLoadingContext loadingContext);
}
