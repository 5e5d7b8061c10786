package com.mibetro.corrigonet.ui.gps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;

/**
 * Starts a GPS fix before running the subclass's work, so a later location-dependent action may
 * find the fix already under way or finished.
 */
public abstract class StartGettingLocationAction<ActivityT extends BaseActivity> extends SimpleActivityAction<ActivityT> {

  public StartGettingLocationAction() {
  }

  public StartGettingLocationAction(ParcelReader src) {
    super(src);
  }

  @Override
  public final void onAction(ActivityT activity) {
    activity.getGpsLocationHelper().startGettingLocation();
    onActionImpl(activity);
  }

  public abstract void onActionImpl(ActivityT activity);

}
