/*
 * Acts as the shared progress presenter for foreground tasks, with task cancellation disabled.
 * showProgress and hideProgress keep a counter of active progress requests along with the latest
 * message and cancellable flag. The activity most recently resumed receives onShowOrUpdateProgress
 * and onHideProgress calls. When an activity resumes it becomes the presenter and immediately
 * shows any progress still pending. When it pauses it hides its own progress and, if finishing,
 * cancels its attached tasks. Counter changes are made under the lock on the inherited _tasks
 * list.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Asynchronous tasks. May be used only from main thread
 */
public class AsyncTasksQueue extends TaskQueue {

    private static final String TAG = AsyncTasksQueue.class.getSimpleName();

    /**
     * One instance is shared app-wide through getGlobalQueue.
     */
    private static final AsyncTasksQueue _globalQueue = new AsyncTasksQueue();

    /**
     * Queue is used as global progress presenter. can access _tasks directly
     */
    private int _progressCount = 0;
    private String _progressMessage = null;
    private Boolean _progressCancellable = false;

    // may be null;
    private MibetroActivity _progressActivity = null;



    public AsyncTasksQueue() {
        super(false /*enableTasksCancellation*/);
    }

    public static AsyncTasksQueue getGlobalQueue() {
        return _globalQueue;
    }

    private void setProgressActivity(final MibetroActivity progressActivity) {
        synchronized (_tasks) {
            _progressActivity = progressActivity;
            // Replays progress that was started before this activity resumed. For example, if the
            // count is 1, the new activity at once shows the last stored message.
            if (_progressCount > 0) {
                progressActivity.onShowOrUpdateProgress(_progressMessage, _progressCancellable);
            }
        }
    }

    @Override
    public void hideProgress() {
        synchronized (_tasks) {
            // The dialog is hidden only when the count reaches zero, so overlapping tasks share
            // one indicator. After two showProgress calls the count is 2, and only the second
            // hideProgress call reaches 0 and hides it.
            _progressCount--;
            Log.i(TAG, "Pause progress " + _progressCount + " " + _tasks.size() + " message '" +
                    _progressMessage + "'");
            if (_progressCount == 0 && _progressActivity != null) {
                _progressActivity.onHideProgress();
            }
            if (_progressCount < 0) {
                throw new IllegalStateException("Progress counter is negative: " + _progressCount);
            }
        }
    }

    /**
     * Cancels tasks attached to the activity when it is finishing and hides the progress
     * shown for this activity.
     * @param activity paused activity
     * @param isFinishing true if attached tasks should be cancelled
     */
    @Override
    public <ActivityT extends MibetroActivity> void onActivityPause(final ActivityT activity,
                                                                    final boolean isFinishing) {
        // The counter is left unchanged here, so progress that is still running is shown again by
        // setProgressActivity when an activity resumes.
        super.onActivityPause(activity, isFinishing);
        if (isFinishing) {
            cancelAttachedTasks(activity);
        }
        activity.onHideProgress();
    }

    @Override
    public <ActivityT extends MibetroActivity> void onActivityResume(final ActivityT activity) {
        super.onActivityResume(activity);
        setProgressActivity(activity);
    }

    @Override
    public void onClearQueue() {
        _progressCount = 0;
        _progressMessage = null;
        _progressCancellable = null;
    }

    @Override
    public void showProgress(String message, boolean cancellable) {
        synchronized (_tasks) {
            // Each call adds one to the count, and the newest message and flag overwrite the
            // earlier ones.
            _progressCount++;
            _progressMessage = message;
            _progressCancellable = cancellable;
            Log.i(TAG, "Start progress " + _progressCount + " " + _tasks.size() + " message '" +
                    _progressMessage + "'");
            if (_progressActivity != null) {
                _progressActivity.onShowOrUpdateProgress(_progressMessage, _progressCancellable);
            }
        }
    }


    @Override
    public void updateProgressMessage(String message, boolean cancellable){
        synchronized (_tasks) {
            // The log shows the previous message, because the field is replaced only afterwards.
            Log.i(TAG,
                    "updateProgressMessage " + _progressCount + " " + _tasks.size() + " message '" +
                            _progressMessage + "'");

            _progressMessage = message;
            if (_progressCount > 0 && _progressActivity != null) {
                // The displayed flag stays the one stored by the last showProgress call.
                _progressActivity.onShowOrUpdateProgress(message, _progressCancellable);
            }
        }
    }
}
