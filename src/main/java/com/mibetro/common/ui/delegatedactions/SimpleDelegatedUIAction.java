/*
 * Base for delegated UI actions with no parceled state. Both constructors and writeToParcel do
 * nothing, and subclasses supply showUI.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public abstract class SimpleDelegatedUIAction<ActivityT extends BaseActivity> implements ParcelableDelegatedUIAction<ActivityT> {

  /* *****
   * MibetroParcelable
   * **** */

  public SimpleDelegatedUIAction(ParcelReader source) {
  }

  @Override
  public void writeToParcel(ParcelWriter out) {
  }

  /* *****
   * Construction
   * **** */

  public SimpleDelegatedUIAction() {
  }

}
