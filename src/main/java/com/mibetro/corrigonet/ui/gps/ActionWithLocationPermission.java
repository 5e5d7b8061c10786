package com.mibetro.corrigonet.ui.gps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.permissions.Permission;

/**
 * Location-gated action that runs in two passes. The first onAction only asks the activity to
 * check or request the location permission, passing this action along. Any later call hands the
 * subclass's location action to the activity's GPS helper. The checked flag is parceled, so the
 * second pass still happens after the action has been serialized.
 */
public abstract class ActionWithLocationPermission<ActivityT extends BaseActivity>
    extends SimpleActivityAction<ActivityT> {

  private boolean _isPermissionChecked;

  public ActionWithLocationPermission() {
    this(false);
  }

  public ActionWithLocationPermission(boolean isPermissionChecked) {
    _isPermissionChecked = isPermissionChecked;
  }

  /**
   * Reads the flag after the superclass state, in the same order that writeToParcel writes it.
   */
  public ActionWithLocationPermission(ParcelReader src) {
    super(src);
    _isPermissionChecked = src.readBool();
  }

  @Override
  public final void onAction(ActivityT activity) {
    if (!_isPermissionChecked) {
      // Set before the request, so the else branch is taken if the activity invokes this action
      // again.
      _isPermissionChecked = true;
      activity.checkRequestPermissionForAction(Permission.LOCATION, this);
    } else {
      activity.getGpsLocationHelper().doActionWithLocation(activity, getActionWithLocation(activity));
    }
  }

  public abstract ActivityActionWithGpsLocation<ActivityT> getActionWithLocation(ActivityT activity);

  @Override
  public void writeToParcel(ParcelWriter dst) {
    super.writeToParcel(dst);
    dst.writeBool(_isPermissionChecked);
  }

}
