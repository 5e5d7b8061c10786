package com.mibetro.common.ui.asynctask;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;

import com.mibetro.common.ErrorReporter;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.AsyncTaskResult;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.dialogs.ErrorDialog;
import com.mibetro.common.ui.dialogs.ForcedLogoutDialog;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.LoginException;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.SslHandshakeOrPeerUnverifiedException;
import com.mibetro.customerportal.ui.login.InvalidTagException;

import java.util.Locale;

/**
 * Executes background task, displays progress UI if task is not finished in 500 ms.
 * and handles result or exception.
 * All operations with progress are done on UI thread.
 */
public abstract class MibetroAsyncTask<ActivityT extends MibetroActivity, Result>
        implements TaskProgressDisplay {

    /**
     * Shared across instances; it cycles 0..99 to name worker threads AT00..AT99.
     */
    private static int _counter;

    /** Tag set to class name */
    protected final String TAG = Tools.getShortClassName(this);
    
    /**
     * Guards the target activity, progress flags and queue between the UI and background threads.
     */
    private final Object _lock = new Object();        
    private AsyncTask<Void, Void, AsyncTaskResult<Result>> _asyncTask;
    private Context _androidContext;
    private MibetroContext _mibetroContext;
    private Handler _uiHandler; 
    private ActivityT _targetActivity;

    private final DataSourceLoadingContext _dataSourceLoadingContext
            = new InternalDataSourceLoadingContext(this);

    /** Flag indicates that background job is started. */
    private boolean _isInProgress = false;    
    /** Flag indicates that progress UI was shown */
    private boolean _progressWasShown = false;
    /**
     * Flag indicates that progress UI should be shown from now.
     * It is true initially, set to false in dontShowProgressUIOnStart() and to true in showProgressUI()
     */
    private boolean _needShowProgress = true;
    /** Queue used to enqueue tasks */
    private TaskQueue _queue = null;
    private int _taskNumber;
    private LS _progressMessage;
    private final boolean _progressUIEnabled;

    /**
     * The resource id becomes the progress message, with progress UI enabled.
     */
    public MibetroAsyncTask(final int confirmationDialogMessageId) {
        this(LS.fromResId(confirmationDialogMessageId), true /*progressUIEnabled*/);
    }
    
    public MibetroAsyncTask(final LS progressMessage) {
        this(progressMessage, true /*progressUIEnabled*/);
    }

    public MibetroAsyncTask(LS progressMessage, final boolean progressUIEnabled) {
        _progressMessage = progressMessage;
        _progressUIEnabled = progressUIEnabled;
    }

    public MibetroAsyncTask(final AsyncTaskKind asyncTaskKind) {
        this(asyncTaskKind.getUiText());
    }

    public MibetroAsyncTask(final AsyncTaskKind asyncTaskKind, final boolean progressUIEnabled) {
        this(asyncTaskKind.getUiText(), progressUIEnabled);
    }

    /**
     * Will be called only from UI Thread.
     */
    private void showProgressUIImpl() {
        synchronized (_lock) {
            // Shows progress at most once per task, and only while running, enabled and requested.
            // By default it appears at start through onStartProgress. After
            // dontShowProgressUIOnStart it appears only when the 500 ms callback calls
            // showProgressUI.
            if (isInProgress()  && _progressUIEnabled && _needShowProgress
                    && !_progressWasShown) {
                // _progressWasShown stays false without a queue, so a later call can still show
                // progress.
                if (_queue != null) {
                    _progressWasShown = true;
                    _queue.showProgress(_mibetroContext.getString(_progressMessage), isCancellable());
                }
            }
        }
    }

    public static class OpenMarketAction extends SimpleActivityAction<BaseActivity> {

        private static final String TAG = "OpenMarketAction";

        public OpenMarketAction() {
        }

        private OpenMarketAction(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void onAction(final BaseActivity activity) {
            try {
                // Opens the store listing for this app's own package. A device without a market
                // app throws ActivityNotFoundException.
                Uri uri = Uri.parse("market://details?id="+ activity.getPackageName());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, "Failed to start Market.");
                activity.error(R.string.Cmn_Error_MarketFailed);
            }
        }
    }
    /**
     * Offers to open the market so the user can update the client.
     */
    private void showUpdateClientDialog(final ActivityT activity) {
        activity.showDialog(new OkCancelDialog<BaseActivity>(
                        LS.fromResId(R.string.Enum_XlrCode_UpdateClient),
                        new OpenMarketAction()));
    }

    private void updateProgressMessage() {
        if (isInProgress() && getTargetActivity() != null) {
            // Posted to the UI thread because setProgressMessage may be called from the background
            // job.
            _uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (_lock) {
                        _queue.updateProgressMessage(
                                _mibetroContext.getString(_progressMessage),
                                isCancellable());
                    }
                }
            });
        }
    }


    public void cancel() {
        // Non-cancellable tasks ignore cancel requests; override isCancellable to allow
        // cancelling.
        if (!isCancellable()) {
            Log.d(TAG, "Skip cancelling task " + this + " because it is not cancelable");
            return;
        }
        Log.d(TAG, "Cancelling task " + this);
        if (_asyncTask != null){
            // mayInterruptIfRunning is true, so the thread running makeBackgroundJob may be
            // interrupted.
            _asyncTask.cancel(true /*mayInterruptIfRunning*/);
        }
    }

    /**
     * By default tasks are not cancellable. Override on your discretion. 
     * @return
     */
    public boolean  isCancellable(){
        return false;
    }

    /**
     * By default method returns false (task is never blocked)
     */
    public boolean isBlockedByTask(MibetroAsyncTask anotherTask) {
        return false;
    }

    /**
     * Call from UI Thread  if you need to skip UI while task is in progress
     */
    public final void dontShowProgressUIOnStart() {
        synchronized (_lock) {
            // Must be called before startTask; once running, the flag can no longer be cleared.
            if (isInProgress()){
                throw new IllegalStateException("AsyncTask " + this +
                        " is already in progress");
            }
            _needShowProgress = false;
        }
    }


    public final Context getAndroidContext() {
        return _androidContext;
    }

    public final MibetroContext getContext() {
        return _mibetroContext;
    }

    public final DataSourceLoadingContext getDataSourceLoadingContext() {
        return _dataSourceLoadingContext;
    }

    public final ActivityT getTargetActivity() {
        synchronized (_lock) {
            return _targetActivity;
        }
    }

    public int getTaskNumber() {
        return _taskNumber;
    }

    public void handleCancel() {
        Log.d(TAG, "AsyncTask " + this + " was cancelled.");
    }

    public void handleException(final Exception exception,
                                final ActivityT activity) {
        Log.e(TAG, "Default error handling:", exception);
        PersistentAlertDialog dialog;

        // Branch order matters. LoginException and client-upgrade cases navigate away or show
        // their own dialog and return early.
        if (exception instanceof UserFriendlyException) {
            dialog = new ErrorDialog(
                    LS.fromResId(R.string.Cmn_DlgTitle_Error),
                    ((UserFriendlyException) exception).getFriendlyMessage(), false);
        } else if (exception instanceof OfflineException) {
            OfflineException e = (OfflineException)exception;
            dialog = new ErrorDialog(
                    LS.fromResId(R.string.Cmn_DlgTitle_Warning),
                    e.getGuiMessage(), false);
        }
        // Process forced logout.
        else if (exception instanceof LoginException) {
            // Forced logout clears the session and sends the user home; no dialog is shown.
            activity.getContext().logout();
            activity.getContext().getLifeCycleActivitiesHelper().navigateToHome(activity);
            return;
        } else if (exception instanceof ServerException) {
            final ServerException serverException = (ServerException) exception;
            if (serverException.isClientUpgradeRequired()) {
                showUpdateClientDialog(activity);
                return;
            } else if (serverException.isServerDoesNotSupportAnyClientVersion() ||
                    serverException.isClientDowngradeRequired()) {
                dialog = PersistentAlertDialog.dismissDialog(
                        LS.fromResId(R.string.Login_Error_ServerVersionOutdated));
            } else {
                dialog = new ErrorDialog(
                        LS.fromResId(R.string.Cmn_DlgTitle_Error),
                        LS.fromString(serverException.getErrorMessage()), false);
            }
        } else if (exception instanceof SslHandshakeOrPeerUnverifiedException) {
            if (!activity.getContext().isLoggedIn()) {
                // User is not logged in - treat the SSL failure as an outdated client version
                showUpdateClientDialog(activity);
                return;
            } else {
                // When logged in, the SSL failure leads to a forced-logout dialog.
                dialog = new ForcedLogoutDialog(LS.fromResId(R.string.Enum_XlrCode_ForcedLogout));
            }
        } else {
            // Unrecognized exceptions show the generic text followed by the exception's toString.
            dialog = ErrorDialog.create(getContext(), true,
                    LS.fromResId(R.string.Cmn_DlgTitle_Error),
                    LS.concat(LS.fromResId(R.string.Cmn_Error_AsyncTask),
                            LS.fromString(":\n" + exception)), false);
        }
        activity.showDialog(dialog);
    }

    /** Handle result of task when it successfully completes background job
     * @param result returned by {@link #makeBackgroundJob()}
     * @param activity current target activity
     */
    public abstract void handleResult(final Result result, final ActivityT activity);

    /**
     * Job executed on a background thread.
     */
    public abstract Result makeBackgroundJob() throws RemoteException, UserFriendlyException, LoginException, InvalidTagException;

    /**
     * Called on UI thread when the task starts; initTargetActivity must be called before.
     * By default tries to show progress UI.
     * Subclasses may override this method to show progress UI only for specific activity
     * based on some task state and info that is stored in activity.
     */
    public void onStartProgress(final ActivityT activity) {
        showProgressUIImpl();
    }

    @Override
    public String toString() {
        return getClass().getName() + " {_dialogMessage='" + LS.toDebugString(_progressMessage)
                + '\'' + ", _targetActivity=" + _targetActivity + ", _taskNumber=" + _taskNumber +"}";
    }

    /**
     * Sets message shown in progress UI while task is in progress.
     * @param progressMessage 
     */
    @Override
    public final void setProgressMessage(LS progressMessage){
        _progressMessage = progressMessage;
        updateProgressMessage();
    }

    /** 
     * Should be set before execution
     * @param taskNumber
     */
    public void setTaskNumber(int taskNumber){
        _taskNumber = taskNumber;
    }

    /**
     * Can set new target activity. Should be same type as current target activity.
     * @param newActivity
     */
    public final void switchTargetActivity(final ActivityT newActivity) {
        synchronized (_lock) {
            if (newActivity == null){
                throw new IllegalArgumentException("newActivity is null");
            }
            // Requires initTargetActivity to have run. The class must match exactly, so a subclass
            // of the current activity is rejected.
            if (newActivity.getClass() == _targetActivity.getClass()) {
                _targetActivity = newActivity;
            } else {
                throw new IllegalArgumentException("newActivity class '" +
                        newActivity.getClass().getSimpleName() +
                      "' is different from '" + _targetActivity.getClass().getSimpleName() + "'.");
            }
        }
    }

    /**
     * Set target activity, it should be set before the task is started.
     * @param activity must not be null
     */
    public final void initTargetActivity(final ActivityT activity) {
        if (activity == null){ 
            throw new IllegalArgumentException("activity is null");
        }
        synchronized (_lock) {
            _targetActivity = activity;
            // Contexts are captured only here; switchTargetActivity leaves them unchanged.
            _androidContext = activity.getBaseContext();
            _mibetroContext = activity.getContext();
        }
    }


    /**
     * Target activity must be set before call
     */
    public final void startTask(final TaskQueue queue){
        if (queue == null){
            throw new IllegalArgumentException("queue is null");
        }
        synchronized (_lock) {
            if (_targetActivity == null){
                throw new IllegalArgumentException("_targetActivity is null at execute");
            }
            // A Handler created with no arguments binds to the calling thread's looper, so
            // startTask must run on the UI thread for posts to reach it.
            _uiHandler = new Handler();
            _queue = queue;
        }

        _asyncTask = new AsyncTask<Void, Void, AsyncTaskResult<Result>>(){
            @Override
            public AsyncTaskResult<Result> doInBackground(Void... params) {
                // Names the worker thread for logs; after AT99 the name wraps back to AT00.
                int threadNumber = _counter;
                _counter = (_counter + 1) % 100;
                Thread.currentThread().setName(String.format(Locale.ROOT,
                        "AT%02d", threadNumber));
                Log.d(TAG, "Starting AsyncTask " + MibetroAsyncTask.this + " '" +
                        _mibetroContext.getString(_progressMessage) + "'");
                try {
                    return new AsyncTaskResult<Result>(makeBackgroundJob());
                } catch (Exception e){
                    return new AsyncTaskResult<Result>(e);
                }
            }

            @Override
            public void onPostExecute(final AsyncTaskResult<Result> result) { // performed on UI Thread
                try {
                    synchronized (_lock) {
                        // Only a cancelled task stays queued; results, errors and undelivered
                        // results all dequeue it.
                        boolean destroyFragment = true;
                        // An exception takes precedence over cancellation and over result
                        // delivery.
                        if (result.getException() != null) {
                            Exception e = result.getException();
                            // don't bother error reporter with server exceptions
                            if (!(e instanceof ServerException
                                    || e instanceof LoginException
                                    || e instanceof OfflineException
                                    || e instanceof SslHandshakeOrPeerUnverifiedException)) {
                                ErrorReporter errorReporter = new ErrorReporter(_androidContext);
                                errorReporter.saveAsyncTaskException(e);
                            }
                            handleException(e, _targetActivity);
                        } else if (isCancelled()) { // isCancelled() should be checked and handled first
                            handleCancel();
                            destroyFragment = false;
                        } else {
                            // A result for an activity that is not ready is dropped and handled as
                            // a cancel, but the task is still dequeued.
                            if (_targetActivity.isReadyForTaskResult()) {
                                handleResult(result.getResult(), _targetActivity);
                                _targetActivity.onAfterHandledTaskResult(MibetroAsyncTask.this);
                            } else {
                                Log.d(TAG, "Attempt to deliver result to not resumed activity " +
                                        " - handle task as cancelled");
                                handleCancel();
                            }
                        }
                        // Cleared in every outcome, so a pending 500 ms callback no longer shows
                        // progress.
                        _isInProgress = false;
                        if (_queue != null && destroyFragment) {
                            _queue.dequeueTask(MibetroAsyncTask.this);
                        }
                    }
                } catch (RuntimeException e) {
                    // Logged with the task details, then rethrown so the failure still surfaces.
                    Log.e(TAG, "onPostExecute failed for " + MibetroAsyncTask.this, e);
                    throw e;
                }
            }

            @Override
            public void onCancelled(final AsyncTaskResult<Result> result) { // performed on UI Thread
                synchronized (_lock) {
                    handleCancel();
                    _isInProgress = false;
                }
            }

            @Override
            public void onPreExecute() { // performed on UI Thread
                synchronized (_lock) {
                    // Set before the delayed callback and onStartProgress, because both require
                    // the task to be in progress.
                    _isInProgress = true;
                    final int waitTimeMillis = 500;
                    // Postpone showing progress window for a short period of time.
                    // When progress window appears and then data is ready almost instantly,
                    // then user sees blinking and it's weird.
                    _uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProgressUI();
                        }
                    }, waitTimeMillis);

                    // The default onStartProgress shows progress right away unless
                    // dontShowProgressUIOnStart was called.
                    if (_targetActivity != null) {
                        onStartProgress(_targetActivity);
                    }
                }
            }
        };
        // AsyncTask.execute must be called on the UI thread.
        _asyncTask.execute();
    }

    public boolean isInProgress() {
        synchronized (_lock) {
            return _isInProgress;
        }
    }

    /**
     * Returns whether progress UI was shown for this task.
     */
    public boolean isProgressWasShown() {
        synchronized (_lock) {
            return _progressWasShown;
        }
    }

    /**
     * Show progress UI. Should be called from UI thread.
     */
    public final void showProgressUI() {
        // The flag overrides dontShowProgressUIOnStart, so the 500 ms callback makes deferred
        // progress visible.
        _needShowProgress = true;
        if (isInProgress() && getTargetActivity() != null) {
            _uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressUIImpl();
                }
            });
        }
    }

    /**
     * Loads data source with the task's loading context.
     * @param list - data source being loaded
     * @param loader - data source loader that will load the data
     * @param <DS>
     */
    public <DS extends DataSource<?>> void loadDataSource(DS list, DataSourceLoader<DS> loader) {
        // Uses this task's own loading context, which refers back to the task.
        loader.loadData(list, _dataSourceLoadingContext);
    }



}
