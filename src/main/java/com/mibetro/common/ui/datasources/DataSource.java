package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.MibetroParcelable;

/**
 * Dataset, for which UI must be filled.
 * <p/>
 * E.g for DataTable even lists will be various 
 */
public interface DataSource<DataHolderT> extends MibetroParcelable {
    boolean isProgressUIEnabled();
    /**
     * True once after a forced load, then cleared by the call.
     */
    boolean checkAfterForcedRefresh();
	DataHolderT getDataHolder();
	long getLoadedTimestamp();
	boolean isCancellable();
	boolean isInProgress();
	boolean isLoaded();
	/**
	 * Always the negation of isLoaded.
	 */
	boolean isNotLoaded();
	void loadData(boolean forceRefresh, final DataSourceLoadingContext loadingContext);
	void setDataHolder(final DataHolderT dataHolder);
	void setInProgress(boolean inProgress);
}
