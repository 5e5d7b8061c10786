/*
 * Treats the first activity it is asked about as the starting point and reports any later,
 * different activity as the target, so navigation stops one step back. Only the first-call flag
 * goes into the parcel.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public abstract class BaseGoOneBackNavigation implements CompoundNavigation {

  private boolean _isFirstCall = true;
  /**
   * Not parceled; once restored with _isFirstCall false it stays null, so any non-null activity
   * then counts as the target.
   */
  private BaseActivity _initialActivity = null;

  /* *****
   * MibetroParcelable
   * **** */

  public BaseGoOneBackNavigation() {
  }

  public BaseGoOneBackNavigation(ParcelReader source) {
    _isFirstCall = source.readBool();
  }

  @Override
  public void writeToParcel(ParcelWriter dest) {
    dest.writeBool(_isFirstCall);
  }

  @Override
  public final boolean isTargetActivity(BaseActivity currentActivity) {
    if (_isFirstCall) {
      _initialActivity = currentActivity;
      _isFirstCall = false;
    }
    // Compared by reference, so only a different activity instance matches.
    return currentActivity != _initialActivity;
  }

}
