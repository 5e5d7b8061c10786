/*
 * Runs a background job that returns a DelegatedUIAction, which is then shown on the target
 * activity. Subclasses implement the overload that receives the task's own
 * DataSourceLoadingContext. Both constructors turn off progress UI at start. They can do this
 * because dontShowProgressUIOnStart throws once the task is in progress, and a constructor always
 * runs before start.
 */
package com.mibetro.common.ui.asynctask;

import android.os.RemoteException;

import com.mibetro.common.Log;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public abstract class DelegatedUIActionAsyncTask extends MibetroAsyncTask<BaseActivity, DelegatedUIAction<BaseActivity>> {

    public DelegatedUIActionAsyncTask() {
        // With no kind given, the task uses the LOAD progress text.
        super(AsyncTaskKind.LOAD);
        // progress UI is not shown on start
        dontShowProgressUIOnStart();
    }

    public DelegatedUIActionAsyncTask(AsyncTaskKind asyncTaskKind) {
        super(asyncTaskKind);
        // progress UI is not shown on start
        dontShowProgressUIOnStart();
    }

    @Override
    public final void handleResult(DelegatedUIAction<BaseActivity> uiAction, BaseActivity activity) {
        // A null action only produces a log entry, and no UI is shown.
        if (uiAction != null) {
            uiAction.showUI(activity);
        } else {
            Log.i(TAG, "delegated action is null for activity" + activity);
        }
    }

    @Override
    public final DelegatedUIAction<BaseActivity> makeBackgroundJob() throws RemoteException, UserFriendlyException{
        // Passes the task's own loading context, so data-source loads done in the job work through
        // this task.
        return makeBackgroundJob(getDataSourceLoadingContext());
    }

    public abstract DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext)
            throws RemoteException, UserFriendlyException;
}
