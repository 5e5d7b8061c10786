/*
 * Parcelable contract pairing a test for the target activity with a forward step run on an
 * activity. The enum tells whether that step showed further UI.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;

public interface CompoundNavigation extends MibetroParcelable {

  public enum NavigationKind {
    /**
     * Returned when no forward action was run.
     */
    NoNavigation,
    ForwardNavigationDone
  }

  public NavigationKind doForwardNavigation(BaseActivity currentActivity);
  public boolean isTargetActivity(BaseActivity currentActivity);

}
