/*
 * Base list source where loadDataImpl first runs the loadDataBeforeList hook and then the abstract
 * loadDataList, returning the new holder. getRecords reads from the current holder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

import java.util.List;

public abstract class BaseListDataSource<T, DataHolderT extends ListDataHolder<T>>
		extends AbstractDataSource<DataHolderT> implements ListDataSource<T, DataHolderT> {

	public BaseListDataSource(PersistIsLoadedState state) {
		super(state);
	}

    public BaseListDataSource(ParcelReader parcel) {
        super(parcel);
    }

	public final List<T> getRecords() {
		return getDataHolder().getRecords();
	}

	@Override
	public final DataHolderT loadDataImpl(DataHolderT oldDataHolder, boolean reLoad, DataSourceLoadingContext loadingContext) {
		// The pre-list step runs first so that data the list depends on, such as the filters
		// loaded in BaseFilteredListDataSource, is ready before records load.
		loadDataBeforeList(reLoad, loadingContext);
		return loadDataList(oldDataHolder, reLoad, loadingContext);
	}

	public void loadDataBeforeList(boolean reLoad, DataSourceLoadingContext loadingContext) {
	}

	public abstract DataHolderT loadDataList(DataHolderT oldDataHolder, boolean reLoad, DataSourceLoadingContext loadingContext);
}
