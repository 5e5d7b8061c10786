package com.mibetro.corrigonet.ui.gps;

import android.location.Location;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.gps.BaseGpsResultProcessor;

/**
 * Background task that waits on the shared GPS result processor for up to the subclass's fix
 * interval and returns the location it gets to the task framework. The progress UI stays hidden at
 * start and is shown only if the fix is still pending.
 */
public abstract class BaseGpsLocationAsyncTask<ActivityT extends BaseActivity> extends MibetroAsyncTask<ActivityT, Location> {

  private final BaseGpsResultProcessor _result;

  public BaseGpsLocationAsyncTask(LS progressDialogText, BaseGpsResultProcessor gpsResult) {
    super(progressDialogText);
    // Hidden at construction, so a location that is already available returns without a progress
    // dialog appearing.
    dontShowProgressUIOnStart();
    _result = gpsResult;
  }

  @Override
  public final Location makeBackgroundJob() {
    if (!Permission.LOCATION.isGranted(getAndroidContext())) {
      Log.w(TAG, "Skipped wating for location because Location permission is not granted");
      // Without the location permission the task returns null at once, so handleResult receives
      // null instead of a location.
      return null;
    }

    // Show progress only while the fix is still pending
    if (!_result.isFinished()) {
      showProgressUI();
    }
    return _result.waitForLocation(getFixInterval());
  }

  public abstract long getFixInterval();

}
