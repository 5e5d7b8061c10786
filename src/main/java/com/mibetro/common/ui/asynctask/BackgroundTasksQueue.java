/*
 * Queue with task cancellation enabled whose three progress callbacks do nothing, so tasks run
 * through it never show progress UI. One instance is shared app-wide through getGlobalQueue.
 */
package com.mibetro.common.ui.asynctask;

public class BackgroundTasksQueue extends TaskQueue {

    private static final String TAG = BackgroundTasksQueue.class.getSimpleName();

    private static final BackgroundTasksQueue _backgroundQueue = new BackgroundTasksQueue();

    public BackgroundTasksQueue() {
        super(true /*enableTasksCancellation*/);
    }

    public static BackgroundTasksQueue getGlobalQueue() {
        return _backgroundQueue;
    }

    @Override
    public void hideProgress() {
        // doing nothing
    }

    @Override
    public void showProgress(final String message, boolean cancellable) {
        // do nothing
    }

    @Override
    public void updateProgressMessage(final String message, boolean cancellable) {
        // do nothing
    }
}
