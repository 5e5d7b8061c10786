package com.mibetro.corrigonet.ui.gps;

import android.location.Location;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.gps.BaseGpsResultProcessor;
import com.mibetro.customerportal.R;

/**
 * Waits on the shared GPS result and passes whatever comes back, possibly null, to the wrapped
 * action's two-argument onAction.
 */
public class GetLocationAsyncTask<ActivityT extends BaseActivity>
    extends BaseGpsLocationAsyncTask<ActivityT> {

  /**
   * Timeout for gps position fix
   */
  private static final int FIX_INTERVAL = 1000 * 30;

  private final ActivityActionWithGpsLocation<ActivityT> _action;

  public GetLocationAsyncTask(BaseGpsResultProcessor gpsResult, ActivityActionWithGpsLocation<ActivityT> action) {
    super(LS.fromResId(R.string.Gps_DlgTitle_GettingGPSFix), gpsResult);
    _action = action;
  }

  @Override
  public long getFixInterval() {
    return FIX_INTERVAL;
  }

  @Override
  public void handleResult(Location result, ActivityT activity) {
    // The action's stored location is bypassed; the result goes straight to the two-argument
    // onAction.
    _action.onAction(activity, result);
  }

}
