/*
 * Wraps a subclass's loadDataImpl so that the data source's in-progress flag is set for the whole
 * load and cleared afterwards, even when the load throws.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.Log;

/**
 * Class will load data for DataSource object during execution of DataSourceTask object
 */
public abstract class DataSourceLoader<DataSourceT extends DataSource<?>> {
    protected final String TAG = getClass().getSimpleName();

    public final void loadData(final DataSourceT dataSource, final DataSourceLoadingContext loadingContext) {
        dataSource.setInProgress(true);
        try {
            loadDataImpl(dataSource, loadingContext);
        } catch (Exception e) {
            Log.d(TAG, "Loading DataSource " + this + " failed with error.", e);
            // The exception is logged and rethrown unchanged so the calling task still sees the
            // failure; the finally block clears the flag either way.
            throw e;
        } finally {
            dataSource.setInProgress(false);
        }
    }


    public abstract void loadDataImpl(final DataSourceT dataSource, final DataSourceLoadingContext loadingContext);
}
