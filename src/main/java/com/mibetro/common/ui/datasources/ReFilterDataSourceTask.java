/*
 * Loading task used to filter a list data source again. Before the usual steps of setting the
 * source and refilling the UI, it calls resetFirstFillUIAfterStart on the activity.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;

/**
 * Re-filter source list
 */
public class ReFilterDataSourceTask<T, DataHolderT extends ListDataHolder<T>, DataSourceT extends FilteredListDataSource<? extends T, ? extends DataHolderT, ?>, ActivityT extends BaseFilteredListActivity<T, DataSourceT, DataHolderT>>
		extends DataSourceLoadingTask<DataHolderT, DataSourceT, ActivityT> {

	public ReFilterDataSourceTask(final DataSourceT filteredListDataSource,
            final DataSourceLoader<DataSourceT> filteredListDataLoader) {
		super(filteredListDataSource, filteredListDataLoader);
	}

	@Override
	public void updateActivityUI(final DataSourceT dataSource, final ActivityT activity) {
		// This must run before super.updateActivityUI, because onFillUI is called inside it.
		activity.resetFirstFillUIAfterStart();
		super.updateActivityUI(dataSource, activity);
	}

}
