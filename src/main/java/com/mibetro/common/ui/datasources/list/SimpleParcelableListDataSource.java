/*
 * Base for sources that produce a plain list of parcelable records. loadDataList builds a new
 * holder from the current one through createDataHolder, sets the list from loadDataListImpl as its
 * records and returns it. Because the holder writes its records, the loaded list is part of the
 * saved state.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;

import java.util.List;

public abstract class SimpleParcelableListDataSource<T extends MibetroParcelable>
        extends ParcelableListDataSource<T, ParcelableListDataHolder<T>> {

    public SimpleParcelableListDataSource() {
    }

    public SimpleParcelableListDataSource(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public ParcelableListDataHolder<T> createEmptyDataHolder() {
        return new ParcelableListDataHolder<T>();
    }

    @Override
    public final ParcelableListDataHolder<T> loadDataList(ParcelableListDataHolder<T> curDataHolder, boolean reload,
                                                          final DataSourceLoadingContext loadingContext) {
        final ParcelableListDataHolder<T> result = (ParcelableListDataHolder<T>) createDataHolder(curDataHolder);
        // Replaces the holder's records with whatever loadDataListImpl returns; reload and the
        // loading context are passed through unchanged.
        result.setRecords(loadDataListImpl(reload, loadingContext));
        return result;
    }

    public abstract List<T> loadDataListImpl(boolean reload, final DataSourceLoadingContext loadingContext);
}
