/*
 * Contract between shared UI code and an activity, covering title and back-button setup, starting
 * activities and finishing with OK, and running async tasks in the foreground or background. It
 * also covers progress and alert readiness, localized strings, dialogs and runtime permission
 * requests.
 */
package com.mibetro.common.ui.core;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.lifecycle.LifeCycleActivityLauncher;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequest;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.ui.BackButtonStyle;

import java.io.Serializable;

public interface MibetroActivity extends LifeCycleActivityLauncher {
    boolean isShowTitle();

    BackButtonStyle getBackButtonStyle();

    Context getBaseContext();

    void startActivity(Intent intent);

    void startActivityWithoutRequestCode(Intent intent);

    public void startActivityForResult(Intent intent, int requestCode);

    public void applyCompoundNavigation(CompoundNavigation compoundNavigation);

    boolean isReadyForTaskResult();

    boolean isSafeForNotifications();

    <Result, ActivityT extends MibetroActivity> void executeTask(MibetroAsyncTask<ActivityT, Result> task);

    <Result, ActivityT extends MibetroActivity> void executeBackgroundTask(MibetroAsyncTask<ActivityT, Result> task);

    boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task);

    void markNotReadyForAlerts();

    /**
     * ActivityWithDataSource calls this after a loaded source is set, or when it is shown on
     * resume without needing a reload.
     */
    void markReadyForAlerts();

    void onHideProgress();

    void onShowOrUpdateProgress(String progressLabel, boolean cancelable);

    void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task);

    boolean isOverrideActionBarBackground();

    boolean hasBottomNavigation();

    /**
     * In ActivityWithDataSource this starts a REGULAR foreground load of the data source.
     */
    void loadDataAndUpdateUI();

    /**
     * ActivityWithDataSource.onFillUI() skips filling while this returns false.
     */
    boolean isActivityResumed();

    boolean isPreLoginActivity();

    void showDialog(AbstractPersistentDialog dialog);

    boolean isRootStackActivity();

    void setTitle(CharSequence title);

    /**
     * A null title or subtitle inside the CompositeTitle means the activity's default is used.
     */
    void setCompositeTitle(CompositeTitle compositeTitle);

    String getString(LS resourceId);

    String getStringFromResId(int resId);

    String getStringFromResId(int resId, Serializable... args);

    MibetroContext getContext();

    boolean checkPermission(Permission permission);

    void requestPermission(PermissionRequest permissionRequest);

    void checkRequestPermissionForAction(Permission permission, ParcelableActivityAction activityAction);

    void checkRequestPermissionForAction(Permission permission, ParcelableActivityAction activityAction,
                                         ParcelableActivityAction actionOnAlreadyDenied, PermissionRequestMode requestMode);

    void removePermissionRequest(int permissionCode);

    void finishWithOK();

    void finishWithOK(Intent resultData);
}
