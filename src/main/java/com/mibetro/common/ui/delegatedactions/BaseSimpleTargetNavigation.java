/*
 * Navigation whose target is matched by exact activity class. The class is its only state, and it
 * is written to and read from the parcel.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

public abstract class BaseSimpleTargetNavigation implements CompoundNavigation {

  private final Class<? extends MibetroActivity> _targetActivityClass;

  /* *****
   * MibetroParcelable
   * **** */

  public BaseSimpleTargetNavigation(ParcelReader source) {
    _targetActivityClass = source.readSerializedClassObject();
  }

  @Override
  public void writeToParcel(ParcelWriter dest) {
    dest.writeSerializedClassObject(_targetActivityClass);
  }

  public BaseSimpleTargetNavigation(Class<? extends MibetroActivity> targetActivityClass) {
    // Null is rejected here; the parcel constructor does no such check.
    if (targetActivityClass == null) {
      throw new IllegalArgumentException("targetActivityClass is null");
    }
    _targetActivityClass = targetActivityClass;
  }

  @Override
  public final boolean isTargetActivity(BaseActivity currentActivity) {
    // Exact class equality, so a subclass of the target class does not match.
    return currentActivity.getClass() == _targetActivityClass;
  }

}
