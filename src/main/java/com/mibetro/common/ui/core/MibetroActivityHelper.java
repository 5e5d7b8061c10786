/*
 * Holds per-activity state and logic for an activity that calls it from its own lifecycle
 * callbacks. It tracks one persistent dialog and re-shows it on resume, owns the current progress
 * UI, and numbers async tasks so results of older tasks can be ignored. It queues permission
 * requests, holds their results until resume, and applies forward or compound navigation. Session
 * checks decide when the UI must stop and hand over to login, re-login or legal agreement screens.
 * Dialog, task counter, navigation and permission state are written in onSaveData and read back in
 * onRestoreData.
 */
package com.mibetro.common.ui.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.actionbar.ActionBarHelper;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.common.ui.permissions.BaseRequestPermissionDialog;
import com.mibetro.common.ui.permissions.DelayedPermissionResult;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequest;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.common.ui.permissions.PermissionRequestsManager;
import com.mibetro.common.ui.permissions.RequestPermissionDialog;
import com.mibetro.common.ui.permissions.ShowAppSettingsDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.OverrideLocaleHelper;
import com.mibetro.customerportal.ui.legalagreement.LegalAgreementActivity;

public final class MibetroActivityHelper<ActivityT extends BaseActivity & MibetroActivity> {

  /**
   * Bundle keys for onSaveData and onRestoreData; the forward navigation key is also read as an
   * intent extra in onCreate.
   */
  private static final String STATE_KEY_PERSISTENT_DIALOG = "persistentDialog";
  private static final String STATE_KEY_TASK_COUNTER = "taskCounter";
  private static final String STATE_KEY_FORWARD_NAVIGATION = "forwardNavigation";
  private static final String STATE_KEY_FORWARD_NAVIGATION_STATUS = "forwardNavigationStatus";
  private static final String STATE_KEY_RE_LOGIN_STARTED = "reLoginStarted";
  /**
   * Extra under which a CompoundNavigation travels in a result intent; onActivityResult reads it
   * back.
   */
  public static final String ADDRESSED_ACTION_KEY = "resultAction";
  private static final String STATE_KEY_REQUESTED_PERMISSIONS = "requestedPermissions";
  private static final String STATE_KEY_PERMISSION_RESULT = "permissionResult";

  private final String TAG;

  private final ActivityT _activity;
  private ActionBarHelper _actionBarHelper;
  /**
   * Non-null from the first onShowOrUpdateProgress until onHideProgress, even while the UI is
   * hidden by onPause.
   */
  private ProgressHelper _progressHelper;

  /**
   * The single dialog to keep across pause, resume and recreation; cleared when that dialog is
   * dismissed.
   */
  private AbstractPersistentDialog<? super ActivityT> _persistentDialog;
  /**
   * Tasks get increasing numbers, and a result is taken only from a task numbered above the last
   * handled one. Example: tasks 1, 2 and 3 run and 3 is handled first, so the last handled number
   * becomes 3 and the results of 1 and 2 are refused.
   */
  private int _nextTaskCounter = 0;
  private int _lastHandledTaskNumber = 0;

  private ParcelableDelegatedUIAction<ActivityT> _forwardNavigation;
  /**
   * Keeps the forward navigation from running twice, including after a restore.
   */
  private boolean _forwardNavigationApplied = false;
  /**
   * Set once ReLoginActivity is launched, so later checks report true without launching it again;
   * cleared in onActivityResult.
   */
  private boolean _reLoginStarted = false;

  private InterruptionResult _interruptionResult = InterruptionResult.Continue;
  /**
   * These flags are volatile, so reads on other threads see the latest write.
   */
  private volatile boolean _isReadyForTaskResult;

  private volatile boolean _isActivityResumed;
  private volatile boolean _isReadyForAlerts;

  /**
   * Pending permission requests, matched by request code when answers arrive.
   */
  private PermissionRequestsManager<ActivityT> _permissionRequests = new PermissionRequestsManager<>();
  /**
   * A permission result received in handleRequestPermissionsResult that waits for onResume to be
   * applied.
   */
  private DelayedPermissionResult<ActivityT> _delayedPermissionResult = null;

  public MibetroActivityHelper(ActivityT activity) {
    _activity = activity;
    TAG = activity.getClass().getSimpleName() + " Helper";
  }

  private boolean isReadyForAlerts() {
    // Alerts need a resumed activity, the ready flag set, and no progress helper in place.
    return _isActivityResumed && _isReadyForAlerts && _progressHelper == null;
  }

  public String getString(LS key) {
    return getContext().getString(key);
  }

  public void setReadyForAlerts(boolean isReadyForAlerts) {
    _isReadyForAlerts = isReadyForAlerts;
  }

  public void setInterruptionResult(InterruptionResult interruptionResult) {
    _interruptionResult = interruptionResult;
  }

  public InterruptionResult getInterruptionResult() {
    return _interruptionResult;
  }

  public boolean isActivityResumed() {
    return _isActivityResumed;
  }

  public boolean isReadyForTaskResult() {
    return _isReadyForTaskResult;
  }

  public void onCreate() {
    Log.logMemory(TAG, _activity + " onCreate");
    Log.logBattery(TAG, _activity);
    // Resets to Continue so a Stop left by earlier handling doesn't cut this pass short.
    setInterruptionResult(InterruptionResult.Continue);
    OverrideLocaleHelper.overrideLocale(_activity);
    // Read from the launching intent under the same key that onSaveData uses for saved state.
    _forwardNavigation = IntentHelper.getParcelableExtra(_activity.getIntent(), STATE_KEY_FORWARD_NAVIGATION);
  }

  public void onResume() {
    Log.logMemory(TAG, _activity + " onResume isReadyForAlerts=" + _isReadyForAlerts);
    Log.logBattery(TAG, _activity);
    // Cleared again only in onPause when the activity is finishing, so a merely paused activity
    // still accepts task results.
    _isReadyForTaskResult = true;
    _isActivityResumed = true;
    getContext().onActivityResumed();

    // Pre-login screens don't update the last-active timestamp.
    if (!_activity.isPreLoginActivity()) {
      getContext().setLastActiveUiTimestamp(CurrentTimeProvider.currentLocalTime());
    }
    // Shows again the dialog that onPause dismissed, using the fragment state saved there.
    AbstractPersistentDialog<? super ActivityT> persistentDialog = _persistentDialog;
    if (persistentDialog != null) {
      showDialog(persistentDialog);
    }

    DelayedPermissionResult<ActivityT> delayedPermissionResult = _delayedPermissionResult;

    // Permission results that arrived while paused are applied here, once UI can be shown, and
    // then dropped.
    if (delayedPermissionResult != null) {
      handleDelayedPermissionsResult(delayedPermissionResult);
      _delayedPermissionResult = null;
    }
    AsyncTasksQueue.getGlobalQueue().onActivityResume(_activity);
    BackgroundTasksQueue.getGlobalQueue().onActivityResume(_activity);
    getContext().getUserPrefManager().setLastResumedAcivity(_activity.isSafeForNotifications());
  }

  public void onConfigurationChanged() {
    OverrideLocaleHelper.overrideLocale(_activity);
  }


  public void onPause() {
    Log.logMemory(TAG, _activity + " onPause");
    Log.logBattery(TAG, _activity);
    setInterruptionResult(InterruptionResult.Continue);

    // Runs before the resumed check below, so a finishing activity stops taking results even if it
    // was never resumed.
    if (_activity.isFinishing()) {
      _isReadyForTaskResult = false;
    }

    // Without a matching onResume there is nothing to undo.
    if (!_isActivityResumed) {
      Log.d(TAG, "Skip onPause because activity was never resumed.");
      return;
    }
    _isReadyForAlerts = false;
    _isActivityResumed = false;

    getContext().onActivityPaused();

    // Hides the progress UI but keeps the helper, so isReadyForAlerts stays false and the next
    // onShowOrUpdateProgress reuses the same kind of UI.
    ProgressHelper progressHelper = _progressHelper;
    if (progressHelper != null) {
      progressHelper.hide();
    }

    FragmentManager fragmentManager = _activity.getSupportFragmentManager();

    // Persistent dialogs share one fragment tag, so at most one is found here.
    Fragment currentDialogFragment = fragmentManager.findFragmentByTag(AbstractPersistentDialog.getFragmentTag());
    if (currentDialogFragment != null) {

      // Keep the dialog state so the dialog can be shown again on resume.
      AbstractPersistentDialog<? super ActivityT> persistentDialog = _persistentDialog;
      if (persistentDialog != null) {
        persistentDialog.setDialogState(fragmentManager.saveFragmentInstanceState(currentDialogFragment));
      }
      ((DialogFragment) currentDialogFragment).dismiss();
    }

    AsyncTasksQueue.getGlobalQueue().onActivityPause(_activity, _activity.isFinishing());
    BackgroundTasksQueue.getGlobalQueue().onActivityPause(_activity, _activity.isFinishing());
  }

  public boolean handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only one held result may wait at a time; a second answer arriving before onResume has
    // applied the first throws.
    if (_delayedPermissionResult != null) {
      String msg = "Handling permission result for requestCode " + requestCode + " while permission result " +
          _delayedPermissionResult.getPermissionRequest().getPermission() + " is still pending";
      throw new IllegalStateException(msg);
    }
    // True when the manager built a result for this request code; it is applied in the next
    // onResume.
    _delayedPermissionResult = _permissionRequests.getDelayedPermissionsResult(requestCode, permissions, grantResults);
    return _delayedPermissionResult != null;
  }

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    OverrideLocaleHelper.overrideLocale(_activity);
    // Any result ends a started re-login, so the next checkMustStopUiAndReLogin checks the session
    // again.
    _reLoginStarted = false;
    String msg = "onActivityResult: RequestCode = " + requestCode + " ResultCode = " + resultCode;
    // Reading the extras can throw when the result data can't be deserialized; such a result is
    // reported as handled and dropped.
    try {
      Log.i(TAG, msg +
          ((data == null || data.getExtras() == null) ? " data = null" : " data.size = " + data.getExtras().size()));
    }
    catch (Exception e) {
      Log.w(TAG, msg + " Can't deserialize result intent data: " + e);
      return true;
    }

    // The permission manager gets first claim on the request code.
    if (_permissionRequests.handleActivityResult(_activity, requestCode)) {
      return true;
    }

    // A successful result may carry a CompoundNavigation passed back by a later activity; it is
    // applied here and ends handling.
    if (Activity.RESULT_OK == resultCode && data != null) {
      CompoundNavigation compoundNavigation =
          (CompoundNavigation) IntentHelper.getParcelableExtra(data, ADDRESSED_ACTION_KEY);
      if (compoundNavigation != null) {
        applyCompoundNavigation(compoundNavigation);
        return true;
      }
    }
    return false;
  }

  public boolean checkPermission(Permission permission) {
    return permission.isGranted(_activity);
  }

  private boolean isPermissionDeniedForever(Permission permission) {
    // Counts as denied forever only when the system no longer offers a rationale and the prefs
    // record a permanent denial.
    return !PermissionRequestsManager.shouldShowRequestPermissionRationale(_activity, permission.getPermissions()) &&
        getContext().getPrefManager().isPermissionForeverDenied(permission);
  }

  public void applyCompoundNavigation(CompoundNavigation compoundNavigation) {
    // The target activity performs the navigation itself; any other activity finishes with the
    // navigation in its result, so the previous activity receives it in onActivityResult. Stop is
    // set on every path except when the target did no navigation, in which case a resumed target
    // only reloads its data.
    if (compoundNavigation.isTargetActivity(_activity)) {
      CompoundNavigation.NavigationKind navigationKind = compoundNavigation.doForwardNavigation(_activity);
      boolean uiUpdated = CompoundNavigation.NavigationKind.NoNavigation != navigationKind;
      if (!uiUpdated && _activity.isActivityResumed()) {
        _activity.loadDataAndUpdateUI();
      }
      if (!uiUpdated){
        return;
      }
    }
    else {
      Intent intent = new Intent();
      IntentHelper.putExtra(intent, ADDRESSED_ACTION_KEY, compoundNavigation);
      _activity.finishWithOK(intent);
    }
    setInterruptionResult(InterruptionResult.Stop);
  }

  public MibetroContext getContext() {
    return (MibetroContext) _activity.getApplication();
  }

  public void showDialog(AbstractPersistentDialog<? super ActivityT> persistentDialog) {
    Log.d(TAG, "Showing dialog '" + LS.toDebugString(persistentDialog.getTitle()) + "'");
    // A new dialog replaces the tracked one. The dismiss listener clears the field only if the
    // dismissed dialog is still the tracked one, so closing an older dialog keeps a newer one.
    _persistentDialog = persistentDialog;
    persistentDialog.setOnDismissListener(
        (d) -> {
          if (d == _persistentDialog) {
            _persistentDialog = null;
          } else {
            Log.i(TAG, "Don't close different persistent dialog");
          }
        });
    // When paused, the dialog stays tracked and onResume shows it.
    if (_isActivityResumed) {
      _persistentDialog.showDialogFragment(_activity, (i) -> {
        _persistentDialog = null;
      });
    } else {
      Log.w(TAG, "Skip showing alert dialog in activity which is not resumed.");
    }
  }

  public void onShowOrUpdateProgress(String msg, boolean showProgressInMainUi) {
    // The kind of progress UI is fixed when the helper is created; showProgressInMainUi has no
    // effect on later calls until onHideProgress clears the helper.
    if (_progressHelper == null) {
      _progressHelper = showProgressInMainUi ? new EmbeddedProgressHelper(_activity) : new DialogProgressHelper(_activity);
    }
    _progressHelper.showOrUpdate(msg);
  }

  public void onHideProgress() {
    try {
      ProgressHelper progressHelper = _progressHelper;
      if (progressHelper != null) {
        progressHelper.hide();
        _progressHelper = null;
      } else {
        Log.d(TAG, "_progressHelper is null in onHideProgress");
      }
    }
    catch (RuntimeException e) {
      Log.i(TAG, "dismiss " + _activity);
      throw e;
    }
  }

  public int getNextTaskNumber() {
    // Pre-increment: the first number handed out is 1, above the initial last-handled value of 0.
    return ++_nextTaskCounter;
  }

  public void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task) {
    _lastHandledTaskNumber = task.getTaskNumber();
  }

  public boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task) {
    return task.getTaskNumber() > _lastHandledTaskNumber;
  }

  public void onSaveData(BundleWriter out) {
    try {
      // Called first as a check: if the dialog can't be serialized this throws, null is stored
      // instead, and the rest of the state is still saved.
      SerializationUtils.getParcelableState(_persistentDialog);
      out.putMibetroParcelable(STATE_KEY_PERSISTENT_DIALOG, _persistentDialog);
    }
    catch (Exception e) {
      Log.w(TAG, "Failed to persist dialog " + _persistentDialog + ".\n:" + e);
      out.putMibetroParcelable(STATE_KEY_PERSISTENT_DIALOG, null);
    }
    out.putInt(STATE_KEY_TASK_COUNTER, _nextTaskCounter);
    out.putMibetroParcelable(STATE_KEY_FORWARD_NAVIGATION, _forwardNavigation);
    out.putBoolean(STATE_KEY_FORWARD_NAVIGATION_STATUS, _forwardNavigationApplied);
    out.putBoolean(STATE_KEY_RE_LOGIN_STARTED, _reLoginStarted);
    out.putMibetroParcelable(STATE_KEY_REQUESTED_PERMISSIONS, _permissionRequests);
    out.putMibetroParcelable(STATE_KEY_PERMISSION_RESULT, _delayedPermissionResult);
  }

  public void onRestoreData(BundleReader in) {
    // _lastHandledTaskNumber is not part of the saved state; the counter is, so new task numbers
    // continue above the saved value.
    _persistentDialog = in.getMibetroParcelable(STATE_KEY_PERSISTENT_DIALOG);
    _nextTaskCounter = in.getInt(STATE_KEY_TASK_COUNTER, 0);
    _forwardNavigation = in.getMibetroParcelable(STATE_KEY_FORWARD_NAVIGATION);
    _forwardNavigationApplied = in.getBoolean(STATE_KEY_FORWARD_NAVIGATION_STATUS);
    _reLoginStarted = in.getBoolean(STATE_KEY_RE_LOGIN_STARTED);
    _permissionRequests = in.getMibetroParcelable(STATE_KEY_REQUESTED_PERMISSIONS);
    _delayedPermissionResult = in.getMibetroParcelable(STATE_KEY_PERMISSION_RESULT);
  }

  public ActionBarHelper getActionBarHelper() {
    // Created on first use and kept for the helper's lifetime.
    if (_actionBarHelper == null) {
      _actionBarHelper = createActionBarHelper();
    }
    return _actionBarHelper;
  }

  private ActionBarHelper createActionBarHelper() {
    return new ActionBarHelper<>(_activity);
  }

  @SuppressLint("DiscouragedApi")
  public void setCompositeTitle(CompositeTitle compositeTitle) {
    getActionBarHelper().setTitle(_activity,
                                  compositeTitle.getTitle(_activity.getContext()),
                                  compositeTitle.getSubTitle(_activity.getContext()));
    // Apply the requested truncation rule to the action bar subtitle view.
    if (compositeTitle.getSubTitleTruncateAt() != null) {
      // The subtitle view belongs to the platform action bar, so its id is looked up by name in
      // the android package; if no view is found, only an error is logged.
      int subTitleId = _activity.getResources().getIdentifier("action_bar_subtitle", "id", "android");
      TextView subTitleView = _activity.findViewById(subTitleId);
      if (subTitleView != null) {
        subTitleView.setEllipsize(compositeTitle.getSubTitleTruncateAt());
      } else {
        Log.e(TAG, "Subtitle view no found. Unable to set ellipsize rule.");
      }
    }
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    return handlePossibleHomeButtonClick(itemId);
  }

  /**
   * Returns true if the home button was clicked and handled as a back press.
   */
  private boolean handlePossibleHomeButtonClick(int itemId) {
    if (itemId == android.R.id.home) {
      _activity.onBackPressed();
      return true;
    }
    return false;
  }

  /**
   * True - means we need to stop UI
   */
  public boolean checkMustStopUiAndLogout() {
    // Checks run in order. Restoring after an uncaught exception sends any screen but a login
    // screen or ExceptionActivity to login without logging out. After that, on screens past login,
    // a missing login or an expired SSO session logs out first. Each case returns true so the
    // caller stops its UI.
    MibetroContext ctx = getContext();
    if (MibetroExceptionHandler.isRestoringAfterUncaughtException(_activity) &&
        !ctx.getLifeCycleActivitiesHelper().isLoginActivity(_activity)) {

      if (ExceptionActivity.class != _activity.getClass()) {
        navigateToLoginImpl("while restoring after uncaught exception");
        return true;
      }
    }

    if (!_activity.isPreLoginActivity()) {
      if (!ctx.isLoggedIn()) {
        logoutAndNavigateToLogin("because of bad state restore or forced logout");
        return true;
      }
      if (ctx.isEnhancedSecuritySessionTimeoutExpired()) {
        logoutAndNavigateToLogin("because of expired SSO session");
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if re-login is need to be handled otherwise false
   */
  public boolean checkMustStopUiAndReLogin() {
    // Once re-login has started, every check until onActivityResult reports true.
    if (_reLoginStarted) {
      return true;
    }

    if (!_activity.isPreLoginActivity() && isLoggedIn()) {
      if (getContext().isEmulatedSessionExpired()) {
        Log.i(TAG, "Emulated session has expired, starting re-login...");
        ReLoginActivity.show(_activity);
        _reLoginStarted = true;
        return true;
      }
      else {
        // Each check on a live session extends the emulated session, so touches keep it from
        // expiring.
        getContext().prolongEmulatedSession();
      }
    }
    _reLoginStarted = false;
    return false;
  }

  public boolean checkMustStopUiAndShowLegalAgreementScreen() {
    MibetroContext mibetroContext = _activity.getContext();
    // The prefs update runs before the login check, so it also happens for logged-out users.
    mibetroContext.getPrefManager().updateIsLegalAgreementAcceptanceProcessActive();

    if (!mibetroContext.isLoggedIn()) {
      return false;
    }

    // Starts the process on screens that allow it when acceptance is required, or resumes a
    // process already active from a screen outside it.
    if (shouldStartLegalAgreementAcceptanceProcess() || shouldResumeLegalAgreementAcceptanceProcess()) {
      LegalAgreementActivity.show(_activity, null);
      return true;
    }

    return false;
  }

  private boolean shouldStartLegalAgreementAcceptanceProcess() {
    return _activity.isSafeForLegalAgreementScreen() && _activity.getContext().getPrefManager()
        .isLegalAgreementAcceptanceRequired();
  }

  private boolean shouldResumeLegalAgreementAcceptanceProcess() {
    return  !_activity.isLegalAgreementAcceptanceProcessActivity() &&
            _activity.getContext().getPrefManager().isLegalAgreementAcceptanceProcessActive();
  }

  /**
   * Blocks the search key and the long-pressed menu key in dialogs.
   */
  public static class IgnoreSearchKeyListener implements DialogInterface.OnKeyListener {
    private final String TAG;

    private IgnoreSearchKeyListener(String TAG) {
      this.TAG = TAG;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      Log.d(TAG, "Dialog received key: " + event);
      if (KeyEvent.KEYCODE_SEARCH == keyCode || (
          KeyEvent.KEYCODE_MENU == keyCode && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)) {
        Log.d(TAG, "Dialog blocks search request " + keyCode);
        return true;
      }
      return false;
    }
  }

  public void checkRequestPermissionForAction(Permission permission, ParcelableActivityAction<? super ActivityT> action,
                                              ParcelableActivityAction<? super ActivityT> deniedAction,
                                              PermissionRequestMode requestMode) {

    // Title and message are needed whenever a permanent denial could lead to the app-settings
    // dialog; they may be missing only with DIALOG_SKIP_DENIED_FOREVER and a denied action to run
    // instead.
    if ((permission.getShowAppSettingsTitle() == null || permission.getShowAppSettingsMsg() == null) &&
        (requestMode != PermissionRequestMode.DIALOG_SKIP_DENIED_FOREVER || deniedAction == null)) {
      throw new IllegalArgumentException("checkRequestPermissionForAction: permission.getShowAppSettingsTitle() and " +
          "permission.getShowAppSettingsMsg() can be null only when requestMode is DIALOG_SKIP_DENIED_FOREVER and " +
          "deniedAction is not null.");
    }
    // A granted permission runs the action at once; REQUEST_INSTANTLY asks the system directly;
    // otherwise a rationale dialog is shown. For a permission denied forever, the app-settings
    // dialog appears only with DIALOG_FORCE_DENIED_FOREVER; in any other mode the denied action
    // runs, or nothing happens if there is none.
    if (checkPermission(permission)) {
      action.onAction(_activity);
    } else {
      PermissionRequest<ActivityT> permissionRequest = new
          PermissionRequest<>(permission, action, deniedAction, requestMode);
      if(PermissionRequestMode.REQUEST_INSTANTLY == requestMode) {
        requestPermission(permissionRequest);
      } else {
        BaseRequestPermissionDialog<ActivityT> dialog;
        if (!isPermissionDeniedForever(permission)) {
          // Registered before the dialog is shown, so the answer can be matched by request code.
          _permissionRequests.addRequest(permissionRequest);
          dialog = new RequestPermissionDialog<>(permissionRequest);
        } else {
          if (PermissionRequestMode.DIALOG_FORCE_DENIED_FOREVER != requestMode) {
            if (deniedAction != null) {
              deniedAction.onAction(_activity);
              return;
            }
            return;
          }
          _permissionRequests.addRequest(permissionRequest);
          dialog = new ShowAppSettingsDialog<>(permissionRequest);
        }

        _activity.showDialog(dialog);
      }
    }
  }

  public void removePermissionRequest(int requestCode) {
    _permissionRequests.removeRequest(requestCode);
  }

  public void requestPermission(PermissionRequest<ActivityT> permissionRequest) {
    _permissionRequests.addRequest(permissionRequest);
    Permission permission = permissionRequest.getPermission();
    // The Permission's request code ties the system's answer back to this request.
    _activity.requestPermissions(permission.getPermissions(), permission.getRequestCode());
  }

  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The re-login check runs only when the logout check passes; true means login or re-login has
    // taken over.
    return checkMustStopUiAndLogout() || checkMustStopUiAndReLogin();
  }

  public boolean isLoggedIn() {
    return getContext().isLoggedIn();
  }

  public boolean applyForwardNavigation() {
    if (_forwardNavigation != null && !_forwardNavigationApplied) {
      // Stop is set before showUI so the UI action can reset it to Continue, and the return value
      // reports what it left; the applied flag is set first so this runs at most once.
      setInterruptionResult(InterruptionResult.Stop);
      Log.d(TAG, "forwardNavigation is " + _forwardNavigation);
      _forwardNavigationApplied = true;
      _forwardNavigation.showUI(_activity);
      return getInterruptionResult() == InterruptionResult.Stop;
    }
    return false;
  }

  public void handleDelayedPermissionsResult(DelayedPermissionResult<ActivityT> delayedPermissionResult) {
    _permissionRequests.handleDelayedPermissionsResult(_activity, delayedPermissionResult);
  }

  private Context getAndroidContext(){
    return _activity.getBaseContext();
  }

  private void logoutAndNavigateToLogin(String reason) {
    getContext().logout();
    navigateToLoginImpl(reason);
  }

  private void navigateToLoginImpl(String reason) {
    // A root activity opens login itself; any other activity only finishes.
    if (_activity.isRootStackActivity()) {
      Log.d(TAG, "Navigating to login " + reason);
      getContext().getLifeCycleActivitiesHelper().navigateToLogin(_activity);
    } else {
      Log.d(TAG, "Finishing activity '" + _activity + "' " + reason + ".");
      _activity.finish();
    }
  }
}
