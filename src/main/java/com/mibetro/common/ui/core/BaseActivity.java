/*
 * Base activity that routes lifecycle, menu, key and result callbacks through final overrides into
 * overridable hooks, and hands most work to a MibetroActivityHelper. Saved state has two parts.
 * Data state is written through BundleWriter and stored either directly in the saved Bundle
 * (pre-login) or in BigStateStorage behind a lazy parcelable. UI state is a plain Bundle held
 * until callRestoreUiState. On a configuration change the old instance itself is retained, and its
 * unwrap-intent helper, NFC and GPS helpers and queued tasks move to the new instance. When logged
 * in, outgoing intents and finish results are wrapped through IntentHelper, and incoming ones are
 * unwrapped against BigStateStorage.
 */
package com.mibetro.common.ui.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.MibetroBundle;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.bigstate.BigStateStorage;
import com.mibetro.common.serialization.bigstate.BigStorageLazyBundleParcelable;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.actionbar.ActionBarHelper;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequest;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.common.utils.tools.UITools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.OverrideLocaleHelper;
import com.mibetro.corrigonet.ui.gps.SyncGpsLocationHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.BottomNavBarHelper;
import com.mibetro.customerportal.ui.tags.NfcHelper;

import java.io.Serializable;

/**
 * Base Activity class to handle global navigation, handling long running operations in Activity. And lifecycle differences in modern Android
 */
public abstract class BaseActivity extends AppCompatActivity implements MibetroActivity {
    /**
     * Uses the runtime class's simple name, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Keys inside the saved-instance Bundle: the state index, the UI bundle, and the data bundle
     * stored either raw or as a big-storage parcelable.
     */
    private static final String STATE_KEY_STATE_INDEX = "STATE_KEY_STATE_INDEX";
    private static final String STATE_UI_KEY = "STATE_UI_KEY";
    private static final String STATE_RAW_STATE_DATA_KEY = "STATE_RAW_STATE_DATA_KEY";
    private static final String STATE_BIG_STATE_DATA_KEY = "STATE_BIG_STATE_DATA_KEY";

    /**
     * A negative request code means no result is delivered back. startActivityForResult swaps it
     * for the fake code only when the intent may be wrapped.
     */
    public static final int EMPTY_REQUEST_CODE = -1;
    public static final int START_ACTIVITY_FAKE_REQUEST_CODE = CommonRequestCodes.START_ACTIVITY_FAKE_REQUEST_CODE;
    public static final String FORWARD_NAVIGATION_INTENT_KEY = "forwardNavigation";

    /**
     * Static, so it is shared by all instances in the process. It is seeded from the clock, for
     * example 1700000012345 % 100000 = 12345, and each onSaveInstanceState pre-increments it, so
     * the next saved index would be 12346.
     */
    private static int _savedStateCounter = (int)(System.currentTimeMillis() % 100000);

    /**
     * -1 means nothing has been restored yet. Otherwise it holds the index last restored, so one
     * saved Bundle seen by both onCreate and onRestoreInstanceState is applied only once.
     */
    private int _currentRestoredStateIndex = -1;
    /**
     * Pending UI state from the last restore. callRestoreUiState consumes it. If it is still
     * pending at the next save, it is written out again unchanged.
     */
    private Bundle _lastUiState = null;
    /**
     * Not final because onCreate replaces it with the previous instance's helper after a
     * configuration change. It unwraps getIntent and remembers the storage key behind it.
     */
    private IntentHelper.UnwrapIntentCachingHelper _unwrapIntentHelper = new IntentHelper.UnwrapIntentCachingHelper();
    private final MibetroActivityHelper<BaseActivity> _activityHelper = new MibetroActivityHelper<>(this);
    private SyncGpsLocationHelper _gpsLocationHelper;

    /**
     * Reapplied in every onResumeImpl, so each resume resets alert readiness to this constructor
     * value.
     */
    private final boolean _isReadyForAlertsAtOnce;

    private NfcHelper _nfcHelper;

    private BottomNavBarHelper _bottomNavBarHelper;

    public BaseActivity(boolean isReadyForAlertsAtOnce) {
        this._isReadyForAlertsAtOnce = isReadyForAlertsAtOnce;
    }

    /**
     * Takes the UI bundle as pending state, then takes the data bundle from the raw key or,
     * failing that, from big storage. It throws if neither is present. The big-storage entry is
     * removed only after restoreDataState returns normally, so an exception leaves the stored
     * state in place.
     */
    private void callRestoreState(Bundle savedInstanceState) {
        _lastUiState = savedInstanceState.getBundle(STATE_UI_KEY);
        Bundle rawBundle = savedInstanceState.getParcelable(STATE_RAW_STATE_DATA_KEY);
        BigStorageLazyBundleParcelable bigBundle = savedInstanceState.getParcelable(STATE_BIG_STATE_DATA_KEY);

        BigStateStorage storage = getContext().getBigStateStorage();
        if (rawBundle == null) {
            if (bigBundle == null) {
                throw new IllegalStateException("savedInstanceState doesn't contain the data-state Bundle");
            }
            // Data saved by a logged-in activity lives in BigStateStorage and is fetched here
            // through the lazy parcelable using this storage.
            rawBundle = bigBundle.getBundle(storage);
        }

        restoreDataState(new MibetroBundle(rawBundle));

        // If everything went fine, remove the big state
        if (bigBundle != null) {
            storage.removeState(bigBundle.getStateKey());
        }
    }

    /**
     * If we already restored data state for this state index, then we mustn't do it again
     */
    private boolean restoreSavedStateIndex(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent. Example: onCreate records 12346, then
        // onRestoreInstanceState sees 12346 again and this returns false, so restoring is skipped.
        int stateIndex = savedInstanceState.getInt(STATE_KEY_STATE_INDEX);
        if (_currentRestoredStateIndex == stateIndex) {
            Log.i(TAG, "Skip restoring data state for state index " + stateIndex + " global counter " + _savedStateCounter);
            return false;
        }
        _currentRestoredStateIndex = stateIndex;
        return true;
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // The base context is replaced before super sees it, so resources and strings resolve with
        // the overridden locale from the start.
        baseContext = OverrideLocaleHelper.createConfigurationContextWithLocale(baseContext);
        super.attachBaseContext(baseContext);
    }

    @Override
    public boolean isShowTitle() {
        return true;
    }

    @Override
    public void loadDataAndUpdateUI() {
    }

    public void rebuildUI() {
    }

    /**
     * Adds an empty focusable view to the container and gives it the focus.
     */
    public void addFakeFocusView(ViewGroup contentContainer) {
        // The zero height set below keeps the view from taking layout space while it can still
        // hold focus. The params are LinearLayout ones.
        View fakeView = new View(this);
        fakeView.setFocusable(true);
        fakeView.setFocusableInTouchMode(true);
        fakeView.requestFocus();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        contentContainer.addView(fakeView, params);
    }

    @Override
    public final MibetroContext getContext() {
        // The context comes from the activity helper, and most state, storage and login checks go
        // through it.
        return _activityHelper.getContext();
    }

    public SyncGpsLocationHelper getGpsLocationHelper() {
        return _gpsLocationHelper;
    }

    @Override
    public void startAppRootActivity(Intent intent) {
        // EMPTY_REQUEST_CODE with needWrapIntent true becomes the fake request code.
        // skipLoggedInCheck true means the intent is never wrapped, even when logged in.
        startActivityForResult(intent, EMPTY_REQUEST_CODE, true, true);
    }

    @Override
    public void markReadyForAlerts() {
        Log.d(TAG, "Mark activity as ready for alerts");
        _activityHelper.setReadyForAlerts(true);
    }

    @Override
    public void markNotReadyForAlerts() {
        Log.d(TAG, "Mark activity as not ready for alerts");
        _activityHelper.setReadyForAlerts(false);
    }

    @Override
    public boolean isReadyForTaskResult() {
        return _activityHelper.isReadyForTaskResult();
    }

    @Override
    public boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task) {
        return _activityHelper.shouldHandleTaskResult(task);
    }

    @Override
    public void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task) {
        _activityHelper.onAfterHandledTaskResult(task);
    }

    @Override
    public <Result, ActivityT extends MibetroActivity> void executeTask(MibetroAsyncTask<ActivityT, Result> task) {
        // The keyboard is hidden first, then the task gets a number from the helper and joins the
        // global foreground queue. That queue outlives this instance, and
        // copyStateFromPreviousActivity reattaches its tasks.
        hideKeyboard();
        task.setTaskNumber(_activityHelper.getNextTaskNumber());
        AsyncTasksQueue.getGlobalQueue().enqueueTask(this, task);
    }

    @Override
    public <Result, ActivityT extends MibetroActivity> void executeBackgroundTask(MibetroAsyncTask<ActivityT, Result> task) {
        // Same numbering as executeTask, but the task goes to the background queue and the
        // keyboard is left alone.
        task.setTaskNumber(_activityHelper.getNextTaskNumber());
        BackgroundTasksQueue.getGlobalQueue().enqueueTask(this, task);
    }

    public <Result, ActivityT extends MibetroActivity> void executeTaskOrSkip(MibetroAsyncTask<ActivityT, Result> task) {
        hideKeyboard();
        task.setTaskNumber(_activityHelper.getNextTaskNumber());
        // Differs from executeTask only in calling the queue's enqueueTaskOrSkip.
        AsyncTasksQueue.getGlobalQueue().enqueueTaskOrSkip(this, task);
    }

    public final boolean isLoggedIn() {
        return _activityHelper.isLoggedIn();
    }

    public final void callRestoreUiState() {
        // The pending UI state reaches restoreUiState at most once. After that it is null, so the
        // next onSaveInstanceState asks saveUiState for a fresh bundle.
        if (_lastUiState != null) {
            restoreUiState(_lastUiState);
            _lastUiState = null;
        }
    }

    @Override
    public boolean isRootStackActivity() {
        return false;
    }

    public void onPauseUnsafe() {
    }

    public void onDestroyUnsafe() {
    }

    /**
     * Call this to indicate whether actionbar background should be overridden
     * for the current activity if needed.
     */
    public final boolean isOverrideActionBarBackground() {
        // True only for the AppTheme_Blue theme, and then only when logged out or when CP3 is
        // enabled. A logged-in user on that theme with CP3 off gets false.
        return (R.style.AppTheme_Blue == UITools.getCurrentThemeId(this)) && (!isLoggedIn() || getContext().isCP3Enabled());
    }

    /**
     * Keys in the {@link BigStateStorage} that must be kept when it is cleaned up.
     */
    public String[] getBigStateKeysToPreserveOnCleanup() {
        // Returns the storage key behind the unwrapped launch intent so cleanup keeps it while
        // this activity can still read its intent. Returns an empty array when there is none.
        String key = _unwrapIntentHelper.getLastStateKey();
        if (key != null) {
            return new String[]{key};
        }
        return new String[0];
    }

    public void resetFocus() {
        findViewById(android.R.id.content).requestFocus();
    }

    @Override
    public final AppCompatActivity getWrappedActivity() {
        return this;
    }

    @Override
    public String getStringFromResId(int resId, Serializable... args) {
        // Builds an LS with the format arguments and resolves it through the helper, like every
        // getString(LS) call here.
        return getString(LS.fromResId(resId, args));
    }

    @Override
    public String getStringFromResId(int resId) {
        return getString(LS.fromResId(resId));
    }

    @Override
    public String getString(LS ls) {
        return _activityHelper.getString(ls);
    }

    public void finishWithData(int resultCode, Intent data) {
            // The result is wrapped through IntentHelper only when logged in and not a pre-login
            // activity. The receiving activity's onActivityResult unwraps it against big storage.
            setResult(resultCode, getContext().isLoggedIn() && !isPreLoginActivity()  ? IntentHelper.wrapFinishIntent(this, data) : data);
            finish();
    }

    public final void finishWithOK() {
        finishWithOK(new Intent());
    }

    @Override
    public final void finishWithOK(Intent data) {
        finishWithData(RESULT_OK, data);
    }

    /**
     * Parcelable action that only finishes the activity. It is the default OK action of the
     * go-back warning. The ParcelReader constructor rebuilds it from a parcel.
     */
    public static class GoBackAction extends SimpleActivityAction<BaseActivity> {
        public GoBackAction() {
        }

        public GoBackAction(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void onAction(BaseActivity activity) {
            activity.finish();
        }
    }

    public LS getGoBackWarningMessage() {
        return LS.fromResId(R.string.Cmn_DlgMsg_GoBackWarning);
    }

    public boolean shouldWarnBeforeBack() {
        return false;
    }

    public ParcelableActivityAction<BaseActivity> getGoBackAction() {
        return new GoBackAction();
    }

    @Override
    public final void onBackPressed() {
        // Made final so every back press goes through onBackPressedImpl first. Returning true
        // there consumes the press.
        if (onBackPressedImpl()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true if the back press was handled here.
     */
    public boolean onBackPressedImpl() {
        // The warning dialog runs getGoBackAction only when the user proceeds. Without the
        // warning, the platform's default back handling runs.
        if (shouldWarnBeforeBack()) {
            showGoBackWithDataWarning();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees each touch first, and super runs only when the helper returns false.
        return _activityHelper.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }


    public void onShowOrUpdateProgress() {
    }

    public void onHideProgress() {
        // Overrides should call super so the helper can hide its progress UI.
        _activityHelper.onHideProgress();
    }

    @Override
    public final void onShowOrUpdateProgress(String text, boolean cancelable) {
        _activityHelper.onShowOrUpdateProgress(text, cancelable);
    }

    /**
     * Override to get onActivityResult notification.
     * <br/>
     * <b>WARNING! This method is called before onResume so do not call any UI operations. Use onPostCreate in that case.</b>
     */
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bottom navigation is refreshed before result handling. The result is unwrapped with
        // its own helper, so its storage entry is separate from the one behind getIntent. The
        // helper handles the result first, and onActivityResultImpl runs only if the helper
        // declines.
        super.onActivityResult(requestCode, resultCode, data);
        if (_bottomNavBarHelper != null) {
            _bottomNavBarHelper.onPrepareBottomNavigationMenu(false);
        }
        final IntentHelper.UnwrapIntentCachingHelper unwrapIntentCachingHelper = new IntentHelper.UnwrapIntentCachingHelper();
        // A null result stays null. Otherwise a wrapped intent is replaced by the one read back
        // from big storage.
        data = data == null ? null : unwrapIntentCachingHelper.getUnwrapped(data, getContext().getBigStateStorage());
        try {
            if (!_activityHelper.onActivityResult(requestCode, resultCode, data)) {
                onActivityResultImpl(requestCode, resultCode, data);
            }
        } finally {
            // In finally, so the stored result entry is removed even if a handler throws.
            unwrapIntentCachingHelper.removeLastSavedState(getContext().getBigStateStorage());
        }
    }

    public void onAfterCreateImpl(boolean hasSavedState, Bundle lastUiState) {
    }

    public void onBeforeCreateImpl(boolean hasSavedState) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Made final and only forwards to super, so subclasses use the hook methods instead.
        super.onCreate(savedInstanceState, persistentState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Non-null only after a configuration change. It is the old instance itself, returned by
        // onRetainCustomNonConfigurationInstance.
        final BaseActivity previousActivity = (BaseActivity)getLastCustomNonConfigurationInstance();
        if (null != previousActivity) {
            // Throws if this instance already unwrapped its intent (for example getIntent called
            // before onCreate), since adopting the old helper would lose that state.
            if (!_unwrapIntentHelper.isClean()) {
                throw new IllegalStateException("Attempt to overwrite already used _unwrapIntentHelper by one from the previous activity " + previousActivity);
            }
            _unwrapIntentHelper = previousActivity._unwrapIntentHelper;
        }
        if (_activityHelper.checkMustStopUiAndLogout() || _activityHelper.checkMustStopUiAndShowLegalAgreementScreen()) {
            // super.onCreate is still called because the platform requires it. The early return
            // leaves the NFC, GPS and bottom-nav helpers null, which is why several methods
            // null-check them.
            super.onCreate(savedInstanceState);
            return;
        }

        // Order: helper setup, then onBeforeCreateImpl, then the platform onCreate, then the
        // secure-window flag.
        _activityHelper.onCreate();
        final boolean hasSavedState = savedInstanceState != null;
        onBeforeCreateImpl(hasSavedState);
        super.onCreate(savedInstanceState);
        updateWindowSecureFlag();

        // Fresh helpers are created first. copyStateFromPreviousActivity then replaces them with
        // the old instance's helpers when one exists.
        this._nfcHelper = new NfcHelper();
        _gpsLocationHelper = new SyncGpsLocationHelper(getContext());

        if (previousActivity != null) {
            copyStateFromPreviousActivity(previousActivity);
        } else {
            Log.d(TAG, "Previous Activity is null");
        }

        if (savedInstanceState != null) {
            // A new instance starts at index -1, so this first restore is expected to pass.
            // Recording the index here makes the later onRestoreInstanceState skip the same
            // Bundle.
            if (!restoreSavedStateIndex(savedInstanceState)) {
                throw new IllegalStateException("Unexpectedly restoreSavedStateIndex in onCreate returned false");
            }
            callRestoreState(savedInstanceState);
        }
        // lastUiState may be null, both without saved state and when none was saved.
        onAfterCreateImpl(hasSavedState, _lastUiState);

        // The bottom navigation is built last, after the subclass has set up its views.
        this._bottomNavBarHelper = new BottomNavBarHelper(this);
        _bottomNavBarHelper.onCreateBottomNavigationMenu();
        _bottomNavBarHelper.onPrepareBottomNavigationMenu(false);
    }

    public void copyStateFromPreviousActivity(BaseActivity previous) {
        // Queued tasks of both queues are moved to this instance so their results reach it. The
        // NFC and GPS helpers are reused rather than recreated.
        AsyncTasksQueue.getGlobalQueue().reattachTasks(previous, this);
        BackgroundTasksQueue.getGlobalQueue().reattachTasks(previous, this);
        this._nfcHelper = previous._nfcHelper;
        this._gpsLocationHelper = previous._gpsLocationHelper;
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Returning this keeps the whole old activity alive across the configuration change until
        // the new onCreate reads it.
        return this;
    }

    @SuppressWarnings("deprecation")
    private void updateWindowSecureFlag() {
        // FLAG_SECURE blocks screenshots and display on non-secure screens. This runs in onCreate
        // and on each resume, so a preference change takes effect on the next resume.
        if (getContext().getPrefManager().isLocalEnhancedSecurityEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public final void onDestroy() {
        Log.i(TAG, "Destroying " + this);
        super.onDestroy();
        // The subclass hook runs after the platform onDestroy.
        onDestroyUnsafe();

        // The launch-intent state is removed only when finishing, not on a configuration change,
        // because the new instance adopts _unwrapIntentHelper.
        if (isFinishing()) {
            _unwrapIntentHelper.removeLastSavedState(getContext().getBigStateStorage());
        }
    }

    public void onPrepareOptionsMenu() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden, both while finishing and when canCreateMenu is
        // false. Otherwise the no-argument hook runs before super.
        if (isFinishing()) {
            // doesn't matter what we return here, we don't show menu if we're finishing
            return false;
        }
        if (!canCreateMenu()) {
            return false;
        }

        onPrepareOptionsMenu();

        return super.onPrepareOptionsMenu(menu);
    }

    public boolean canCreateMenu() {
        return true;
    }

    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (isFinishing()) {
            // doesn't matter what we return here, we don't show menu if we're finishing
            return false;
        }
        // The menu is shown if super asks for it or the subclass added at least one item through
        // the builder. When canCreateMenu is false it stays false.
        boolean superResult = false;
        if (canCreateMenu()) {
            MenuBuilder menuBuilder = new MenuBuilder(BaseActivity.this, menu);
            onCreateOptionsMenu(menuBuilder);
            superResult = super.onCreateOptionsMenu(menu) || menuBuilder.isContainsItems();
        }
        return superResult;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (isFinishing()) {
            // doesn't matter what we return here, we don't show menu if we're finishing
            return false;
        }
        // The subclass or helper handles the item first, and the platform default runs only if
        // they return false.
        return onOptionsItemSelectedImpl(item) || super.onOptionsItemSelected(item);

    }

    public boolean onOptionsItemSelectedImpl(MenuItem item) {
        // The helper gets first chance at the item. Overrides should call super to keep that.
        if (_activityHelper.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While finishing, key events are swallowed without reaching super. Otherwise the hook
        // runs first and super only if it returns false.
        if (isFinishing()) {
            return false;
        }

        return onKeyDownImpl(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public boolean onKeyDownImpl(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same pattern as onKeyDown: nothing while finishing, then the hook, then super.
        if (isFinishing()) {
            return false;
        }

        return onKeyUpImpl(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    public boolean onKeyUpImpl(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public final boolean onSearchRequested() {
        // Same pattern: no search while finishing, then the hook, then the platform search.
        if (isFinishing()) {
            return false;
        }
        return onSearchRequestedImpl() || super.onSearchRequested();
    }

    public boolean onSearchRequestedImpl() {
        return false;
    }

    public void onOptionsMenuClosedImpl(Menu menu) {
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        // super always runs. Only the subclass hook is skipped while finishing.
        super.onOptionsMenuClosed(menu);
        if (isFinishing()) {
            return;
        }
        onOptionsMenuClosedImpl(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onPause() {
        // NFC foreground dispatch is stopped before super.onPause, while the activity is still in
        // the foreground. The null check covers an onCreate that returned early.
        if (_nfcHelper != null) {
            this._nfcHelper.stopForegroundDispatch(this);
        }
        super.onPause();
        _activityHelper.onPause();
        onPauseUnsafe();
    }

    public void onConfigurationChangedImpl(Configuration newConfig) {
        // Tells the helper about the change. Overrides should call super to keep that.
        _activityHelper.onConfigurationChanged();
    }

    public void onNfcTagScanned(Tag nfcTag) {
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // super always runs. The hook is skipped while finishing.
        super.onConfigurationChanged(newConfig);
        if (isFinishing()) {
            return;
        }
        onConfigurationChangedImpl(newConfig);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "New intent " + intent);
        if (_nfcHelper != null) {
            // Every new intent is offered to the NFC helper, including tag intents delivered
            // through foreground dispatch.
            this._nfcHelper.handleIntent(this, intent);
        }
    }

    public void onPostCreateImpl() {
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        // super always runs. onPostCreateImpl is skipped once the activity is finishing.
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            // no sense to continue if we're about to die
            return;
        }

        onPostCreateImpl();
    }

    @SuppressWarnings("deprecation")
    public void onResumeImpl() {
        // Foreground NFC dispatch is enabled on each resume and disabled in onPause. Overrides
        // should call super to keep this and the alert-readiness reset.
        if (_nfcHelper != null) {
            this._nfcHelper.setupForegroundDispatch(this);
        }
        _activityHelper.setReadyForAlerts(_isReadyForAlertsAtOnce);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onResume() {
        super.onResume();
        // super.onResume always runs first. After that, the first positive logout, re-login or
        // legal-agreement check ends resuming.
        if (_activityHelper.checkMustStopUiAndLogout() || _activityHelper.checkMustStopUiAndReLogin()
                || _activityHelper.checkMustStopUiAndShowLegalAgreementScreen()) {
            return;
        }

        if (isFinishing()) {
            return;
        }
        updateWindowSecureFlag();
        this._activityHelper.onResume();

        // A compound navigation can set Stop, and then onResumeImpl is skipped until
        // clearInterruptionResult sets Continue again.
        if (InterruptionResult.Stop == _activityHelper.getInterruptionResult()) {
            Log.d(TAG, "Stop resuming because of a compound navigation");
            return;
        }

        // When forward navigation is applied, onResumeImpl is skipped for this resume.
        if (_activityHelper.applyForwardNavigation()) {
            Log.i(TAG, "Stop resuming because of a forward navigation");
            return;
        }

        onResumeImpl();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The data state is restored only if onCreate has not already restored this Bundle's
        // index.
        super.onRestoreInstanceState(savedInstanceState);
        if (!restoreSavedStateIndex(savedInstanceState)) {
            return;
        }
        callRestoreState(savedInstanceState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    public void saveUiState(Bundle outState) {
    }

    public void restoreUiState(Bundle uiState) {
    }

    public void saveDataState(BundleWriter writer) {
        // Overrides should call super so the helper's own data is saved. restoreDataState mirrors
        // this on restore.
        _activityHelper.onSaveData(writer);
    }

    public void restoreDataState(BundleReader reader) {
        _activityHelper.onRestoreData(reader);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pre-incremented, so each save gets a new index, for example 12345 becomes 12346.
        outState.putInt(STATE_KEY_STATE_INDEX, ++_savedStateCounter);

        // The data state is written to a plain Bundle first, then stored raw or through big
        // storage.
        Bundle rawBundle = new Bundle();
        saveDataState(new MibetroBundle(rawBundle));

        if (isPreLoginActivity()) {
            outState.putParcelable(STATE_RAW_STATE_DATA_KEY, rawBundle);
        } else {
            // We should put big blob of data state to the storage so activity with big
            // data state can grow to any possible size
            String stateKey = IntentHelper.generateStateKey("state_", this);
            // The key is generated per save, and callRestoreState removes the entry after a
            // successful restore.
            outState.putParcelable(STATE_BIG_STATE_DATA_KEY, new BigStorageLazyBundleParcelable(rawBundle, stateKey, getContext().getBigStateStorage()));
        }

        // UI state not yet consumed by callRestoreUiState is saved again as-is. Only otherwise is
        // saveUiState asked for a fresh bundle.
        Bundle uiBundle = _lastUiState;
        if (uiBundle == null) {
            uiBundle = new Bundle();
            saveUiState(uiBundle);
        }
        outState.putBundle(STATE_UI_KEY, uiBundle);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean isPreLoginActivity() {
        return false;
    }

    public boolean isSafeAfterReLoginActivity() {
        return false;
    }

    public boolean isLegalAgreementAcceptanceProcessActivity() {
        return false;
    }

    public boolean isSafeForLegalAgreementScreen() {
        // Defaults to hasBottomNavigation, which is false unless a subclass overrides it.
        return hasBottomNavigation();
    }

    @Override
    public boolean isSafeForNotifications() {
        // Pre-login activities are not safe for notifications by default.
        return !isPreLoginActivity();
    }

    @Override
    public void checkRequestPermissionForAction(Permission permission, ParcelableActivityAction onGrantedAction, ParcelableActivityAction onDeniedAction, PermissionRequestMode permissionRequestMode) {
        _activityHelper.checkRequestPermissionForAction(permission, onGrantedAction, onDeniedAction, permissionRequestMode);
    }

    public boolean isNfcAwareActivity() {
        return false;
    }

    @Override
    public void checkRequestPermissionForAction(Permission permission, ParcelableActivityAction onGrantedAction) {
        // Shortcut with no denied action, requesting the permission instantly.
        checkRequestPermissionForAction(permission, onGrantedAction, null, PermissionRequestMode.REQUEST_INSTANTLY);
    }

    @Override
    public void removePermissionRequest(int requestCode) {
        _activityHelper.removePermissionRequest(requestCode);
    }

    @Override
    public void requestPermission(PermissionRequest permissionRequest) {
        _activityHelper.requestPermission(permissionRequest);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // The helper handles its own request codes, and super runs only for codes the helper does
        // not handle.
        if (!_activityHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean checkPermission(Permission permission) {
        return _activityHelper.checkPermission(permission);
    }

    @Override
    public void setContentView(View view) {
        // A raw view is placed inside the default wrapper layout rather than becoming the content
        // root.
        setContentView(view, R.layout.activity_wrapper_default);
    }

    public final void setContentView(View view, int backgroundId) {
        // The wrapper layout must contain a ViewGroup with id content_container. Otherwise
        // findViewById returns null and addView throws. The wrapper is installed first, then the
        // view is added into it.
        final View wrapper = getLayoutInflaterWrapper().inflate(backgroundId, null);
        final ViewGroup contentContainer = (ViewGroup)wrapper.findViewById(R.id.content_container);
        super.setContentView(wrapper);
        contentContainer.addView(view);
        getActionBarHelper();
    }

    @Override
    public void setContentView(int layoutResId) {
        // A layout resource is inflated into the default wrapper's content container.
        setContentView(layoutResId, R.layout.activity_wrapper_default);
    }

    public final void setContentView(final int layoutResId, final int backgroundId) {
        // Same precondition as the view variant: the wrapper must have content_container.
        // getActionBarHelper is called once the wrapper is in place, and its result is not used
        // here.
        final View wrapper = getLayoutInflaterWrapper().inflate(backgroundId, null);
        final ViewGroup contentContainer = (ViewGroup)wrapper.findViewById(R.id.content_container);
        super.setContentView(wrapper);
        getLayoutInflaterWrapper().inflate(layoutResId, contentContainer);
        getActionBarHelper();
    }

    public LayoutInflaterWrapper getLayoutInflaterWrapper() {
        return LayoutInflaterWrapper.getInstance(this);
    }

    /**
     * Returns the action bar helper of this activity.
     */
    public final ActionBarHelper getActionBarHelper() {
        return _activityHelper.getActionBarHelper();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Public entry point: the intent may be wrapped and the login check is not skipped.
        startActivityForResult(intent, requestCode, true, false);
    }

    private void startActivityForResult(Intent intent, int requestCode, boolean needWrapIntent, boolean skipLoggedInCheck) {

        // Example: requestCode -1 with needWrapIntent true becomes
        // START_ACTIVITY_FAKE_REQUEST_CODE. With needWrapIntent false it stays -1, so no result
        // comes back.
        if (EMPTY_REQUEST_CODE == requestCode && needWrapIntent) {
            Log.i(TAG, "Substitute empty request code with a fake one");
            requestCode = START_ACTIVITY_FAKE_REQUEST_CODE;
        }

        // The intent is wrapped only when the login check is not skipped and the user is logged
        // in. Otherwise it is passed unchanged.
        boolean wrapIntent = !skipLoggedInCheck && getContext().isLoggedIn();
        super.startActivityForResult(wrapIntent ? IntentHelper.wrapStartIntentIfNecessary(intent, getContext().getBigStateStorage()) : intent, requestCode);
    }

    @Override
    public void startActivityWithoutRequestCode(Intent intent) {
        // Keeps -1, so the platform returns no result, but the intent is still wrapped when logged
        // in.
        startActivityForResult(intent, EMPTY_REQUEST_CODE, false, false);
    }

    @Override
    public void startActivity(Intent intent) {
        // Plain starts also take the wrapping path, using the fake request code.
        startActivityForResult(intent, START_ACTIVITY_FAKE_REQUEST_CODE);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_DEFAULT;
    }


    @Override
    public boolean hasBottomNavigation() {
        return false;
    }

    @Override
    public Intent getIntent() {
        final Intent intent = super.getIntent();
        // Each call unwraps through _unwrapIntentHelper. The storage key it records is removed in
        // onDestroy when finishing and kept by getBigStateKeysToPreserveOnCleanup.
        return _unwrapIntentHelper.getUnwrapped(intent, getContext().getBigStateStorage());
    }

    @Override
    public void applyCompoundNavigation(CompoundNavigation navigation) {
        _activityHelper.applyCompoundNavigation(navigation);
    }

    public final void clearInterruptionResult() {
        // Resets the interruption result to Continue so the next onResume no longer stops at the
        // compound-navigation check.
        _activityHelper.setInterruptionResult(InterruptionResult.Continue);
    }

    @Override
    public void setCompositeTitle(CompositeTitle compositeTitle) {
        _activityHelper.setCompositeTitle(compositeTitle);
    }

    public final void alert(LS message) {
        // An alert with no title.
        alert(null, message);
    }

    public final void alert(int messageResId) {
        alert(LS.fromResId(messageResId));
    }

    public final void alert(LS title, LS message) {
        // Every alert variant ends here as a persistent dismiss dialog shown through the helper.
        showDialog(PersistentAlertDialog.dismissDialog(title, message));
    }

    final public void warning(LS message) {
        // Uses the common Warning title.
        alert(LS.fromResId(R.string.Cmn_DlgTitle_Warning), message);
    }

    /**
     * Warns with composite Warning title
     */
    final public void warning(int stringResId) {
        warning(LS.fromResId(stringResId));
    }

    final public void error(LS message) {
        // Same as alert with no title. No error title is added.
        alert(message);
    }

    final public void error(int stringResId) {
        alert(stringResId);
    }

    @Override
    public final void showDialog(final AbstractPersistentDialog dialog) {
        _activityHelper.showDialog(dialog);
    }

    public final void showGoBackWithDataWarning() {
        // The OK button is labelled Proceed and runs getGoBackAction, which finishes the activity
        // by default.
        showOkCancelDialog(getGoBackWarningMessage(), DialogButton.PROCEED_LABEL, getGoBackAction());
    }

    public final <SomeActivity extends BaseActivity> void showOkCancelDialog(LS message, ParcelableActivityAction<SomeActivity> action) {
        showDialog(new OkCancelDialog(message, action));
    }

    public final <SomeActivity extends BaseActivity> void showOkCancelDialog(LS message, int okLabel, ParcelableActivityAction<SomeActivity> action) {
        showDialog(new OkCancelDialog(message, action).setOkName(okLabel));
    }

    public void showValidationError(LS ls) {
        // Unlike error, this adds the common Error title.
        alert(LS.fromResId(R.string.Cmn_DlgTitle_Error), ls);
    }

    /**
     * Hides keyboard.
     */
    public void hideKeyboard() {
        // Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves the keyboard up if it was
        // shown explicitly by the user.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows keyboard.
     */
    public void showKeyboard() {
        // Does nothing when no view has focus. SHOW_IMPLICIT asks for an implicit show of the soft
        // keyboard.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public boolean isActivityResumed() {
        return _activityHelper.isActivityResumed();
    }

    public BottomNavBarHelper getBottomNavBarHelper() {
        // Null before onCreate finishes, and stays null when onCreate stopped early for logout or
        // the legal agreement screen.
        return _bottomNavBarHelper;
    }

    public final NfcHelper getNfcHelper() {
        // Null under the same early-return conditions as the bottom-nav helper. After a
        // configuration change it is the previous instance's helper.
        return _nfcHelper;
    }
}
