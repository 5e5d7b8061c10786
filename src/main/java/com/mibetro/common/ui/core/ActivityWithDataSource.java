/*
 * Base activity that owns one data source, loads it through a DataSourceLoadingTask when the
 * activity resumes, and fills the UI from its data holder once loading has finished. Creation runs
 * init and createDataSource first, then createUI and onPostCreateUI. onResumeImpl decides whether
 * to start a load or call onFillUI directly, and rebuildUI moves onFillUI onto the main thread.
 * The data source, the persistent first-fill flag and a single delayed task can be copied from a
 * previous activity or saved to and restored from a bundle. The delayed task runs once, on the
 * next successful fill. The class also shows and hides a top feedback banner with up to two
 * buttons, and connects an optional swipe-to-refresh container to a forced reload.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingTask;
import com.mibetro.common.ui.datasources.DefaultDataSourceLoader;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.customerportal.R;

/**
 * DataSourceT is the source this activity loads; DataHolderT is the holder type that getDataHolder
 * returns and onFillUI(DataHolderT) receives.
 */
public abstract class ActivityWithDataSource<DataSourceT extends DataSource<? extends DataHolderT>, DataHolderT extends IDataHolder> extends BaseActivity {
    private DataSourceT _dataSource;
    /**
     * Bound to the looper of the thread that constructs the activity, which for an activity is the
     * main thread; performOnUiThread posts work here when it is called from another thread.
     */
    private final Handler _uiThreadHandler = new Handler();
    /**
     * Holds at most one task, because scheduleDelayedTask throws if one is already waiting;
     * onFillUI() runs it after a completed fill and then sets it back to null.
     */
    private MibetroAsyncTask _scheduledTaskAfterDataSourceTask;
    private SwipeRefreshLayout _swipeContainer;

    /**
     * Applied to the swipe container on create and again in each
     * onPrepareOptionsMenu(DataHolderT); while it is false, pull-to-refresh stays off.
     */
    private boolean _isSwipeRefreshEnabled = false;

    public ActivityWithDataSource() {
        super(false);
    }

    // Перезагружать ли датасорс после возврата
    public boolean isEnforceLoadOnBack() {
        // Read by onResumeImpl only when the state is BACKWARD, that is after
        // onActivityResultImpl; returning false lets an already loaded source be shown again
        // without a reload.
        return true;
    }

    /**
     * FORWARD on a fresh create, RESTORE on a restoring create or after restoreDataState, BACKWARD
     * after any activity result; only BACKWARD changes the load decision in onResumeImpl.
     */
    private ActivityState _activityState = ActivityState.FORWARD;

    public ActivityState getActivityState() {
        return _activityState;
    }

    public enum LoadMode {
        /**
         * REGULAR and FORCED both run in the foreground through executeTask, and FORCED differs
         * only by passing true to the DefaultDataSourceLoader constructor; BACKGROUND runs through
         * executeBackgroundTask.
         */
        REGULAR, FORCED, BACKGROUND
    }

    public DataHolderT getDataHolder() {
        // Throws NullPointerException if called before onBeforeCreateImpl has created the data
        // source.
        return getDataSource().getDataHolder();
    }

    public final DataSourceT getDataSource() {
        return _dataSource;
    }

    /**
     * Callback method that must fill UI fields with information from dataHolder, if they was not filled (null check)
     * before. For example, this situation may happen after screen rotation.
     *
     * @param dataHolder
     */
    public void onFillUI(DataHolderT dataHolder) {
        Log.d(TAG, "Activity '" + getTitle() + "' " + _activityState.toString());
        // Once the source is loaded, updateTitle uses the holder-aware getScreenTitle overload, so
        // calling this after loading refreshes a title that depends on the data.
        updateTitle();
        getActionBarHelper().invalidate();
        getBottomNavBarHelper().onPrepareBottomNavigationMenu(true);
    }

    private View getTopFeedbackContainer() {
        // Every layout used with showTopFeedback or hideTopFeedback needs a view with the id
        // top_feedback_container; otherwise both methods throw.
        View topFeedbackContainer = findViewById(R.id.top_feedback_container);
        if (topFeedbackContainer == null) {
            throw new RuntimeException("topFeedbackContainer must not be null.");
        }
        return topFeedbackContainer;
    }

    private void updateTitle() {
        TitleProvider<? super DataHolderT> titleProvider = getTitleProvider();
        // A null provider leaves the current title unchanged.
        if (titleProvider == null) return;

        CompositeTitle compositeTitle;
        // Without a loaded source, the provider is asked for the title that needs no holder.
        if (_dataSource != null && _dataSource.isLoaded()) {
            compositeTitle = titleProvider.getScreenTitle(getContext(), _dataSource.getDataHolder());
        } else {
            compositeTitle = titleProvider.getScreenTitle(getContext());
        }
        setCompositeTitle(compositeTitle);
    }

    public abstract TitleProvider<? super DataHolderT> getTitleProvider();

    @Override
    public boolean isShowTitle() {
        // A subclass that returns null from getTitleProvider hides the title, and updateTitle then
        // does nothing.
        return getTitleProvider() != null;
    }

    @Override
    public boolean canCreateMenu() {
        // Blocks menu creation until the data source reports that it is loaded.
        return _dataSource.isLoaded();
    }

    /**
     * Check that DataSource is loaded, in case of successful check fill the UI with information from DataHolder.
     */
    public final void onFillUI() {
        // onResumeImpl checks isLoaded before calling this; other callers such as rebuildUI must
        // do the same, or they get an IllegalStateException.
        if (!_dataSource.isLoaded()) {
            throw new IllegalStateException("DataSource " + _dataSource + " is not loaded in onFillUI");
        }

        // fill UI is skipped while the activity is not resumed
        if (!isActivityResumed()) {
            // The skipped fill is not lost: when the source is loaded, onResumeImpl calls
            // onFillUI() again on the next resume.
            Log.i(TAG, "Skip fill UI for " + this + " because activity is not resumed.");
            return;
        }

        // Checked before the subclass fill, so onAfterForcedRefresh runs ahead of
        // onFillUI(DataHolderT).
        if (_dataSource.checkAfterForcedRefresh()) {
            onAfterForcedRefresh();
        }
        DataHolderT dataHolder = _dataSource.getDataHolder();
        onFillUI(dataHolder);
        // Run delayed task
        if (_scheduledTaskAfterDataSourceTask != null) {
            Log.i(TAG, "Starting delayed OK Result task " + _scheduledTaskAfterDataSourceTask);
            // The task starts only after the UI has been filled, and the field is cleared right
            // away, so a second fill does not run it again.
            executeTask(_scheduledTaskAfterDataSourceTask);
            _scheduledTaskAfterDataSourceTask = null;
        }
        // call restore UI
        callRestoreUiState();

        // Focus and keyboard are applied only on the first fill since creation or since
        // resetFirstFillUIPersistent; the flag is copied between activities and kept in saved
        // state, so a restore does not move the focus again.
        if (_isFirstFillUIPersistent) {
            View viewToFocus = getViewToFocus(_dataSource.getDataHolder());
            if (viewToFocus != null) {
                showKeyboard();
                viewToFocus.requestFocus();
                if (viewToFocus instanceof EditText) {
                    EditText editText = (EditText) viewToFocus;
                    CharSequence text = editText.getText();
                    // Places the cursor after the existing text, or at 0 when the text is null.
                    editText.setSelection(text == null ? 0 : text.length());
                }
            }
        }

        // Both flags are cleared only after a completed fill; the early return above, for an
        // activity that is not resumed, leaves them set.
        _isFirstFillUIPersistent = false;
        _isFirstFillUIAfterStart = false;
    }

    /**
     * When DataSource was loaded its data is used to create UI. In case of fragment navigation, if
     * user click Back button on some fragment that depends on the DataSource that container activity
     * loaded, this linked fragment must set focus and keyboard on the control returned from this
     * method.
     *
     * @param dataHolder
     * @return view to focus on. Return null if you don't want to set focus on view.
     */
    public View getViewToFocus(DataHolderT dataHolder) {
        return null;
    }

    @Override
    public final void rebuildUI() {
        // wrap onFillUI into UI thread
        performOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFillUI();
            }
        });
    }


    /**
     * onPauseUnsafe sets this back to true, so it marks the first fill after each resume.
     */
    private boolean _isFirstFillUIAfterStart = true;
    /**
     * Cleared after the first completed fill; only resetFirstFillUIPersistent sets it again, apart
     * from copying it from a previous activity or restoring it from a bundle.
     */
    private boolean _isFirstFillUIPersistent = true;

    public final void resetFirstFillUIAfterStart() {
        this._isFirstFillUIAfterStart = true;
    }

    public final void resetFirstFillUIPersistent() {
        this._isFirstFillUIPersistent = true;
    }

    public final boolean isFirstFillUIAfterStart() {
        return _isFirstFillUIAfterStart;
    }

    public final boolean isFirstFillUIPersistent() {
        return _isFirstFillUIPersistent;
    }

    /**
     * Hook called by onFillUI() before the subclass fill when the data source reports a forced
     * refresh; empty by default.
     */
    public void onAfterForcedRefresh() {
    }

    @Override
    public void copyStateFromPreviousActivity(BaseActivity previousActivity) {
        super.copyStateFromPreviousActivity(previousActivity);

        // The previous activity must also be an ActivityWithDataSource; any other BaseActivity
        // fails this cast with ClassCastException.
        ActivityWithDataSource previousActivityWithDataSource = ((ActivityWithDataSource) previousActivity);
        DataSource<DataHolderT> copiedDataSource = previousActivityWithDataSource.getDataSource();
        _isFirstFillUIPersistent = previousActivityWithDataSource._isFirstFillUIPersistent;
        Log.d(TAG, "Use previous dataSource " + copiedDataSource + " loading = " + copiedDataSource.isInProgress() + "; loaded = " + copiedDataSource.isLoaded() + "; _isFirstFillUIPersistent = " + _isFirstFillUIPersistent);
        // Shares the previous activity's source object instead of creating a new one; if it is
        // already loaded, readDataFromDataSource and markReadyForAlerts run immediately.
        setDataSource((DataSourceT) copiedDataSource);
        // Скопировали таск с предыдущей activity, он будет выполнен в onFillUI.
        _scheduledTaskAfterDataSourceTask = previousActivityWithDataSource._scheduledTaskAfterDataSourceTask;
    }

    @Override
    public void restoreDataState(BundleReader bundleReader) {
        super.restoreDataState(bundleReader);
        _activityState = ActivityState.RESTORE;
        _isFirstFillUIPersistent = bundleReader.getBoolean("isFirstFillUIPersistent");
        DataSourceT restoredDataSource = bundleReader.getMibetroParcelable("dataSource");
        // The restored source replaces the current one only if the current one is not loading and
        // the restored timestamp is newer. For example, current loaded at 1000 and restored at
        // 1200 means the restored one wins; a current source that is still loading is kept
        // whatever the timestamps are.
        if (_dataSource == restoredDataSource) {
            Log.d(TAG, "Skip restore DataSource state because it the same as current data source.");
        } else if (!_dataSource.isInProgress() && (restoredDataSource.getLoadedTimestamp() > _dataSource.getLoadedTimestamp())) {
            // Restore data source when the current one is not loading and the restored one is newer.
            Log.d(TAG, "Restoring DataSource state " + _dataSource);
            _dataSource = restoredDataSource;
        } else {
            Log.d(TAG, "Skip restore DataSource state because it is already loaded or loading: " + _dataSource + " loading = " + _dataSource.isInProgress() + "; loaded = " + _dataSource.isLoaded() + "; restored timestamp = " + restoredDataSource.getLoadedTimestamp() + "; original timestamp = " + _dataSource.getLoadedTimestamp());
        }
    }

    @Override
    public void saveDataState(BundleWriter bundleWriter) {
        super.saveDataState(bundleWriter);

        // These keys must match the ones read in restoreDataState.
        bundleWriter.putBoolean("isFirstFillUIPersistent", _isFirstFillUIPersistent);

        bundleWriter.putMibetroParcelable("dataSource", _dataSource);

    }

    @Override
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        super.onActivityResultImpl(requestCode, resultCode, data);
        // Set for every result, including cancelled ones, so the next onResumeImpl reloads
        // whenever isEnforceLoadOnBack returns true.
        _activityState = ActivityState.BACKWARD;
        if (RESULT_OK == resultCode) {
            onOkResult(requestCode, data);
        }
    }

    public void onOkResult(int requestCode, Intent data) {
    }

    @Override
    public void onPauseUnsafe() {
        super.onPauseUnsafe();
        // Makes the next fill after resuming count as the first after start.
        resetFirstFillUIAfterStart();
    }

    @Override
    public final void onResumeImpl() {
        super.onResumeImpl();

        // Worked cases: a source that was never loaded, or a BACKWARD return with
        // isEnforceLoadOnBack true, starts a REGULAR load and returns; if a load is already
        // running, the method only logs and falls through, filling the UI only when the source is
        // also loaded.
        boolean isDataSourceLoaded = !_dataSource.isNotLoaded();
        boolean hardReload = _activityState == ActivityState.BACKWARD && isEnforceLoadOnBack();
        boolean loadNeeded = !isDataSourceLoaded || hardReload;
        if (loadNeeded) {
            if (!_dataSource.isInProgress()) {
                loadDataAndUpdateUI(LoadMode.REGULAR);
                // This path skips both the fill and markReadyForAlerts below.
                return;
            } else {
                Log.i(TAG, "Skip resume because DataSource is loading " + _dataSource);
            }
        }

        if (_dataSource.isLoaded()) {
            Log.i(TAG, "onResume: DataSource is loaded and state is " + _activityState);

            // Если активити не дождалось загрузки и не сделало onFillUi, то вызвать его сейчас.
            onFillUI();
            // Готовы получать алерты, если перезагрузка датасорса не требовалась.
            if (!loadNeeded) {
                markReadyForAlerts();
            }
        }
    }

    public void showTopFeedback(LS text, TopFeedbackButtonDescriptor firstButtonDescriptor, TopFeedbackButtonDescriptor secondButtonDescriptor) {
        View topFeedbackContainer = getTopFeedbackContainer();
        FrameLayout scrollView = findViewById(R.id.scroll_view);
        ListView listView = findViewById(R.id.base_list);
        // At least one of the two containers must exist; further down, only the scroll view is
        // scrolled back to the top and loses focus, while a list view keeps its position.
        if (scrollView == null & listView == null) {
            throw new RuntimeException("scrollView or listView must not be null.");
        }

        TextView topFeedbackTextView = topFeedbackContainer.findViewById(R.id.top_feedback_text);
        topFeedbackTextView.setText(getString(text));

        View topFeedbackBtnOneContainer = topFeedbackContainer.findViewById(R.id.top_feedback_btn_1);
        updateTopFeedbackButtonView((Button) topFeedbackBtnOneContainer, firstButtonDescriptor);

        View topFeedbackBtnTwoContainer = topFeedbackContainer.findViewById(R.id.top_feedback_btn_2);
        updateTopFeedbackButtonView((Button) topFeedbackBtnTwoContainer, secondButtonDescriptor);

        ViewGroup topFeedbackBtnsContainer = topFeedbackContainer.findViewById(R.id.top_feedback_btn_container);
        // The button row is hidden only when both descriptors are null.
        topFeedbackBtnsContainer.setVisibility(firstButtonDescriptor == null && secondButtonDescriptor == null ? View.GONE : View.VISIBLE);

        topFeedbackContainer.setVisibility(View.VISIBLE);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
            scrollView.clearFocus();
        }
    }

    /**
     * A null descriptor clears the text and the listener as well as hiding the button, so a banner
     * reused with fewer buttons keeps no old click handler.
     */
    private void updateTopFeedbackButtonView(Button button, TopFeedbackButtonDescriptor descriptor) {
        int visibility;

        if (descriptor != null) {
            button.setText(getString(descriptor.getText()));
            button.setOnClickListener(descriptor.getOnClickListener());

            visibility = View.VISIBLE;
        } else {
            button.setText("");
            button.setOnClickListener(null);

            visibility = View.GONE;
        }

        button.setVisibility(visibility);
    }

    public void hideTopFeedback() {
        View topFeedbackContainer = getTopFeedbackContainer();
        topFeedbackContainer.setVisibility(View.GONE);
    }

    @Override
    public <Result, ActivityT extends MibetroActivity> void executeTask(MibetroAsyncTask<ActivityT, Result> task) {
        // Non-loading tasks on an unloaded source are only logged as errors and still run; a task
        // that needs the data can be deferred with scheduleDelayedTask instead.
        if (_dataSource.isNotLoaded()) {
            if (!(task instanceof DataSourceLoadingTask)) {
                Log.e(TAG, "You shouldn't executeTask on an activity a non-loaded data source. " + task);
            }
        }
        super.executeTask(task);
    }

    public void init(Intent intent) {
    }

    @Override
    public final void onBeforeCreateImpl(boolean isRestoring) {
        super.onBeforeCreateImpl(isRestoring);
        // init receives the intent before createDataSource builds the source from that same
        // intent.
        init(getIntent());

        _dataSource = createDataSource(getIntent());

        // restoreDataState can later set RESTORE again when saved state is read.
        _activityState = isRestoring ? ActivityState.RESTORE : ActivityState.FORWARD;
    }

    /**
     * Creates activity's data source.
     * WARNING: This method is called before {@link BaseActivity#onCreate(Bundle)} method of the BaseActivity.
     *
     * @param intent activity's starting intent.
     * @return new instance of data source.
     */
    public abstract DataSourceT createDataSource(Intent intent);

    @Override
    public final void onAfterCreateImpl(boolean isRestoringData, Bundle savedInstanceState) {
        super.onAfterCreateImpl(isRestoringData, savedInstanceState);

        // The layout set by createUI must contain swipe_refresh_container for the lookup below to
        // enable pull-to-refresh.
        createUI();

        onPostCreateUI(savedInstanceState);
        updateTitle();

        _swipeContainer = findViewById(R.id.swipe_refresh_container);
        if (_swipeContainer != null) {
            // Uses the flag as set so far; later calls to setSwipeRefreshEnabled reach the view on
            // the next onPrepareOptionsMenu(DataHolderT).
            _swipeContainer.setEnabled(_isSwipeRefreshEnabled);
            _swipeContainer.setColorSchemeResources(R.color.clrPrimary);
            _swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull always forces a foreground reload.
                    loadDataAndUpdateUI(LoadMode.FORCED);
                }
            });
        }
    }

    @Override
    public final void onPrepareOptionsMenu() {
        super.onPrepareOptionsMenu();
        // Subclasses that override the holder variant need to call super to keep the swipe
        // container's enabled state in step with the flag.
        onPrepareOptionsMenu(getDataHolder());
    }

    public void onPrepareOptionsMenu(DataHolderT dataHolder) {
        if (_swipeContainer != null) {
            _swipeContainer.setEnabled(_isSwipeRefreshEnabled);
        }
    }

    /**
     * Creates activity's UI: content view, views containers etc. Shouldn't fill views with data. <br/>
     * WARNING: This method is called in {@link BaseActivity#onCreate(Bundle)} method so some of activity
     * state my be in inconsistent state as the method is called before any member variables are initialized.
     */
    public abstract void createUI();


    // не заполняет данные
    // после него можно ui ок изменить.
    public void onPostCreateUI(Bundle savedInstanceState) {
    }

    public void setSwipeRefreshEnabled(boolean isSwipeRefreshEnabled) {
        // Only stores the flag; the view picks it up on create or in the next
        // onPrepareOptionsMenu(DataHolderT).
        _isSwipeRefreshEnabled = isSwipeRefreshEnabled;
    }

    @Override
    public final void loadDataAndUpdateUI() {
        loadDataAndUpdateUI(LoadMode.REGULAR);
    }

    public final void loadDataAndUpdateUI(LoadMode loadMode) {
        // Runs on every load made through a LoadMode, before the loader and task are built.
        prepareDataSourceForLoading(_dataSource);
        // Example: FORCED gives a loader built with true and a foreground task; BACKGROUND gives a
        // loader built with false and executeBackgroundTask; REGULAR gives false and executeTask.
        DefaultDataSourceLoader<DataSourceT> loader = new DefaultDataSourceLoader<DataSourceT>(loadMode == LoadMode.FORCED);
        loadDataAndUpdateUI(loader, loadMode == LoadMode.BACKGROUND);
    }

    public final void loadDataAndUpdateUI(DataSourceLoader<DataSourceT> loader) {
        loadDataAndUpdateUI(loader, false);
    }

    public final void loadDataAndUpdateUI(DataSourceLoader<DataSourceT> loader, boolean loadInBackground) {
        // The task captures the current source object, so a later setDataSource does not change
        // which source this task loads.
        DataSourceLoadingTask<DataHolderT, DataSourceT, ActivityWithDataSource<DataSourceT, DataHolderT>> task = new DataSourceLoadingTask<>(_dataSource, loader);
        if (loadInBackground) {
            executeBackgroundTask(task);
        } else {
            executeTask(task);
        }
    }

    public void prepareDataSourceForLoading(DataSourceT dataSource) {
    }

    public void onBeforeDataSourceLoading() {
        // Applies only to an activity that is both the root of its task and a root stack activity.
        if (isTaskRoot() && isRootStackActivity()) {
            // Когда открываем новый root activity, очищаем все big state, кроме установленных ключей, для экономии памяти
            getContext().getBigStateStorage().cleanUp(getBigStateKeysToPreserveOnCleanup());
        }
    }

    public void pauseLoadingDataSource() {
        // Marks the source as in progress with no task running, so onResumeImpl skips loading
        // until resumeDataSourceLoading clears the flag.
        getDataSource().setInProgress(true);
    }

    public void resumeDataSourceLoading() {
        resumeDataSourceLoading(false);
    }


    public void resumeDataSourceLoading(boolean loadAfterResume) {
        getDataSource().setInProgress(false);

        // Passing true also starts a REGULAR foreground load.
        if (loadAfterResume) loadDataAndUpdateUI();
    }

    /**
     * Отобразить UI на основание информации с датасорса
     */
    public void readDataFromDataSource(DataSourceT dataSource) {
    }

    /**
     * Выполнить runnable в UI потоке: сразу, если уже в нем, иначе через handler.
     */
    public final void performOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == getMainLooper().getThread()) {
            runnable.run();
        } else {
            _uiThreadHandler.post(runnable);
        }
    }

    /**
     * Откладывает выполнение задания до следующего заполнения UI после загрузки датасорса.
     */
    public final void scheduleDelayedTask(MibetroAsyncTask delayedTask) {
        if (delayedTask == null) throw new IllegalArgumentException("delayedTask is null");
        // Only one delayed task is allowed at a time; a second call before the next fill throws.
        if (_scheduledTaskAfterDataSourceTask != null) {
            throw new IllegalStateException("_scheduledTaskAfterDataSourceTask is not null");
        }
        Log.i(TAG, "Schedule delayed task " + delayedTask);
        clearInterruptionResult();
        this._scheduledTaskAfterDataSourceTask = delayedTask;
    }


    public final void setDataSource(DataSourceT newDataSource) {
        if (_dataSource != newDataSource)
            Log.d(TAG, "Replace " + _dataSource + " with " + newDataSource);
        this._dataSource = newDataSource;
        // A loaded source is read and alerts are enabled at once; an unloaded one waits until it
        // is loaded.
        if (this._dataSource.isLoaded()) {
            readDataFromDataSource(_dataSource);
            markReadyForAlerts();
        }
    }

    public final void setRefreshing(boolean refreshing) {
        // Does nothing in layouts without swipe_refresh_container.
        if (_swipeContainer != null) {
            _swipeContainer.setRefreshing(refreshing);
        }
    }

    /**
     * Text and click listener for one banner button; passing null instead of a descriptor to
     * showTopFeedback hides that button.
     */
    public static class TopFeedbackButtonDescriptor {
        private LS _text;
        private SafeClickListener _onClickListener;

        public TopFeedbackButtonDescriptor(LS text, SafeClickListener onClickListener) {
            this._text = text;
            this._onClickListener = onClickListener;
        }

        public LS getText() {
            return _text;
        }

        public SafeClickListener getOnClickListener() {
            return _onClickListener;
        }
    }
}
