/*
 * Background task that loads one data source and hands it to the activity that shows it.
 * makeBackgroundJob lets the activity prepare before the loader runs. handleResult acts only if
 * the activity still accepts this task's result: it sets the source on the activity, refills the
 * UI and stops the refresh indicator. handleException also stops that indicator.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;

public class DataSourceLoadingTask<DataHolderT extends IDataHolder, DataSourceT extends DataSource<? extends DataHolderT>, ActivityT extends ActivityWithDataSource<DataSourceT, DataHolderT>>
        extends DataSourceTask<ActivityT, DataSourceT> {
    
    public DataSourceLoadingTask(final DataSourceT dataSource, DataSourceLoader<DataSourceT> dataLoader) {
        super(dataSource, dataLoader);
    }

    @Override
    public boolean isCancellable() {
        return getDataSource().isCancellable();
    }

    @Override
    public boolean isBlockedByTask(MibetroAsyncTask nextTask){
        // A later loading task for this exact data source instance is blocked by this one; a
        // different instance, even one with equal contents, is not.
        if (nextTask instanceof DataSourceLoadingTask &&
                this.getDataSource() == ((DataSourceLoadingTask) nextTask).getDataSource()) {
            return true;
        }
        return false;
    }

    @Override
    public DataSourceT makeBackgroundJob() {
        final ActivityT activity = getTargetActivity();
        // Called on the task's background path, before the loader runs.
        activity.onBeforeDataSourceLoading();
        return super.makeBackgroundJob();
    }

    @Override
    public void handleException(Exception e, ActivityT activity) {
        super.handleException(e, activity);
        activity.setRefreshing(false);
    }

    @Override
    public final void handleResult(final DataSourceT dataSource, final ActivityT activity) {
        if (activity.shouldHandleTaskResult(this)) {
            updateActivityUI(dataSource, activity);
            activity.setRefreshing(false);
        }
    }

    /**
     * Subclasses extend this to add steps before or after the source is set and the UI is filled.
     */
    public void updateActivityUI(final DataSourceT dataSource, final ActivityT activity) {
        activity.setDataSource(dataSource);
        activity.onFillUI();
    }
}
