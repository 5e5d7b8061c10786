/*
 * Runs a data source's load as a background task of kind LOAD and returns that same data source
 * object as the task result. The load goes through a DataSourceLoader. Constructors that take no
 * loader build a DefaultDataSourceLoader, which is not forced unless asked. Whether progress UI is
 * shown is read from the data source when the task is built.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Wrapper of DataSource to allow it perform AsyncTask
 */
public abstract class DataSourceTask<E extends BaseActivity, D extends DataSource<?>> extends MibetroAsyncTask<E, D> {
	private final D _dataSource;
	private final DataSourceLoader<D> _dataLoader;
	
	public DataSourceTask(final D dataSource) {
		// With no flag given, the load is not forced.
		this(dataSource, false);
	}
	
	public DataSourceTask(final D dataSource, final DataSourceLoader<D> dataLoader) {
        super(AsyncTaskKind.LOAD, dataSource.isProgressUIEnabled());
        _dataSource = dataSource;
        _dataLoader = dataLoader;
	}

    public DataSourceTask(final D dataSource, final boolean forceRefresh){
        this(dataSource, new DefaultDataSourceLoader<D>(forceRefresh));
    }
	
	public D getDataSource() {
		return _dataSource;
	}

	@Override
	public D makeBackgroundJob() {
        loadDataSource(_dataSource, _dataLoader);
		return _dataSource;
	}

    @Override
    public abstract void handleResult(final D dataSource, final E targetActivity);
	
	@Override
	public String toString() {
		// The _forceRefresh label prints the loader object, not a boolean.
		return Tools.getShortClassName(this) + "{" +
                "_dataSource=" + _dataSource +
                ", _forceRefresh=" + _dataLoader +
                ", _taskNumber=" + getTaskNumber() +
                '}';
	}
}
