/*
 * Navigation whose target is whichever activity reports itself as the root of the stack. It holds
 * no state, so reading and writing the parcel do nothing.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public abstract class BaseRootTargetNavigation implements CompoundNavigation {

  /* *****
   * MibetroParcelable
   * **** */

  public BaseRootTargetNavigation() {
  }

  public BaseRootTargetNavigation(ParcelReader source) {
  }

  @Override
  public void writeToParcel(ParcelWriter dest) {
  }

  @Override
  public final boolean isTargetActivity(BaseActivity currentActivity) {
    // The decision rests entirely on BaseActivity.isRootStackActivity.
    return currentActivity.isRootStackActivity();
  }

}
