package com.mibetro.corrigonet.ui.gps;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.gps.SyncLocationResultProcessor;

/**
 * Per-context holder of the current GPS request. It starts a fix when none exists or the last one
 * is outdated, and every location-dependent action reuses that same result processor.
 * doActionWithLocation either skips location for actions that opt out or queues a background task
 * that waits on the shared processor.
 */
public class SyncGpsLocationHelper {

  /**
   * Null until the first startGettingLocation call; only that method replaces it.
   */
  private SyncLocationResultProcessor _locationResult;
  private static String TAG = SyncGpsLocationHelper.class.getName();
  private final MibetroContext _context;

  /**
   * Timeout for gps position fix
   */
  public static final int FIX_INTERVAL = 1000 * 30;

  public SyncGpsLocationHelper(MibetroContext context) {
    _context = context;
  }

  public <ActivityT extends BaseActivity> void doActionWithLocation(ActivityT activity,
                                                                    final ActivityActionWithGpsLocation<ActivityT> action) {
    if (!action.shouldValidateLocation(activity)) {
      action.onAction(activity, null);
      return;
    }

    // Ensures _locationResult is non-null and current before the task below captures it.
    if (_locationResult == null || _locationResult.isOutdated()) {
      Log.i(TAG, "Location getter is null or outdated at doActionWithGpsCheck " + _locationResult);
      startGettingLocation();
    }

    // The task receives the processor reference as it is now, so a later restart does not change
    // what this task waits on.
    activity.executeBackgroundTask(new GetLocationAsyncTask<ActivityT>(_locationResult, action));
  }

  public void startGettingLocation() {
    if (_locationResult == null || _locationResult.isOutdated()) {
      // A fresh processor is created for each new request, so an outdated one is never reused. It
      // is passed to GpsLocation.getLocation with the 30 000 FIX_INTERVAL.
      _locationResult = new SyncLocationResultProcessor(_context);
      GpsLocation.getLocation(_context.getAndroidContext(), _locationResult, FIX_INTERVAL);
    }
  }

}
