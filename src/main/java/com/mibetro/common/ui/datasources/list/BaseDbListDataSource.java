/*
 * Base for list sources that load their records from the local database, restored with
 * ReLoadAfterRestore. loadDataListImpl builds a new holder, fills it from the abstract
 * loadDataList and decides whether a search box is needed when no filter is active. It then calls
 * onAfterLoadList with both the new and the old holder. Paging is not supported.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;

import java.util.List;

public abstract class BaseDbListDataSource<T, DataHolderT extends NonParcelableListDataHolder<T>>
        extends BaseFilteredListDataSource<T, DataHolderT, DbFilterGenerator> {

    public BaseDbListDataSource() {
        super(PersistIsLoadedState.ReLoadAfterRestore);
    }

    public BaseDbListDataSource(ParcelReader parcel) {
        super(parcel);
    }

    @Override
    public final boolean isNeedsSearch(DataHolderT dataHolder) {
        return dataHolder.isNeedsSearch();
    }

    public abstract List<T> loadDataList(DataSourceLoadingContext loadingContext, boolean reLoad);

    /**
     * Loads data from DB.
     */
    public DataHolderT loadDataListImpl(DataHolderT dataHolder, boolean reLoad, DataSourceLoadingContext loadingContext) {
        // The result is a separate holder built by createDataHolder, so the old holder can still
        // be handed to onAfterLoadList for comparison.
        final DataHolderT updatedDataHolder = (DataHolderT) createDataHolder(dataHolder);
        updatedDataHolder.setRecords(loadDataList(loadingContext, reLoad));
        // The flag is recomputed only when no UI filter is active; otherwise the new holder keeps
        // whatever value createDataHolder gave it.
        if (DataFilterUtils.isEmpty(getUiFilters().getAllActiveFilters())) {
            // The comparison is strict: with a minimum size of 20, 25 records need search but
            // exactly 20 do not.
            updatedDataHolder.setNeedsSearch(updatedDataHolder.getRecords().size()
                    > loadingContext.getCompanySettings().getSearchListMinSize());
        }
        onAfterLoadList(updatedDataHolder, dataHolder, loadingContext);
        return updatedDataHolder;
    }

    /**
     * called after success load, synchronously
     */
    public void onAfterLoadList(DataHolderT updatedDataHolder, DataHolderT oldDataHolder, BaseContext loadingContext){}

    public void loadMoreData(BaseContext context, MessageSender onFinishRunning) {
        // Always throws, so callers must not page a DB source.
        throw new RuntimeException("DB data source doesn't support paging.");
    }

}
