/*
 * Loads a data source by calling the loading context's loadDataSource with the forceRefresh flag
 * fixed at construction, so every use of one loader instance loads the same way.
 */
package com.mibetro.common.ui.datasources;

/**
 * Default loader with simple setup: just load
 */
public final class DefaultDataSourceLoader<DataSourceT extends DataSource<?>>
        extends DataSourceLoader<DataSourceT> {
    private final boolean _forceRefresh;

    public DefaultDataSourceLoader(final boolean forceRefresh)
    {
        _forceRefresh = forceRefresh;
    }

    @Override
    public void loadDataImpl(final DataSourceT dataSource, final DataSourceLoadingContext loadingContext) {
        loadingContext.loadDataSource(dataSource, _forceRefresh);
    }
}
