/*
 * Navigation back to a given activity class that does nothing further once there.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;

public final class SimpleBackTargetNavigation extends BaseSimpleTargetNavigation {

  /* *****
   * Construction
   * **** */

  public SimpleBackTargetNavigation(ParcelReader source) {
    super(source);
  }

  public SimpleBackTargetNavigation(Class<? extends BaseActivity> targetActivityClass) {
    super(targetActivityClass);
  }

  @Override
  public NavigationKind doForwardNavigation(BaseActivity currentActivity) {
    // Always NoNavigation, so no UI is shown when the target is reached.
    return NavigationKind.NoNavigation;
  }

}
