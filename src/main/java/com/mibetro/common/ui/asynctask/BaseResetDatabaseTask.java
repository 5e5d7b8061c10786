/*
 * Runs the forced-logout task's background job first and then resets the database with argument
 * true, returning null. Subclasses choose the progress text.
 */
package com.mibetro.common.ui.asynctask;

public abstract class BaseResetDatabaseTask extends TaskWithForcedLogout {

    public BaseResetDatabaseTask(int uiTextResId) {
        super(uiTextResId);
    }

    public BaseResetDatabaseTask(AsyncTaskKind asyncTaskKind) {
        super(asyncTaskKind);
    }

    @Override
    public Void makeBackgroundJob() {
        super.makeBackgroundJob();
        getContext().resetDatabase(true);
        return null;
    }
}
