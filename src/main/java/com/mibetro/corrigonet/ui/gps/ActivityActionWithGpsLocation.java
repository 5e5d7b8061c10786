package com.mibetro.corrigonet.ui.gps;

import android.location.Location;

import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * The one-argument onAction forwards the stored location, which is null until setLocation is
 * called, to the two-argument onAction that subclasses implement.
 */
public abstract class ActivityActionWithGpsLocation<ActivityT extends BaseActivity> implements
    ActivityAction<ActivityT> {

  private Location _location;

  @Override
  public final void onAction(ActivityT activity) {
    onAction(activity, _location);
  }

  public void setLocation(Location location) {
    _location = location;
  }

  /**
   * Returning false makes SyncGpsLocationHelper call onAction with a null location, without
   * starting a fix.
   */
  public boolean shouldValidateLocation(ActivityT activity) {
    return true;
  }

  public abstract void onAction(ActivityT activity, Location location);
}
