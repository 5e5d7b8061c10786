package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/**
 * Base for stateless actions. Parceling writes and reads nothing, so subclasses with fields must
 * override both and call super first.
 */
public abstract class SimpleActivityAction<ActivityT> implements ParcelableActivityAction<ActivityT> {

  /* *****
   * MibetroParcelable
   * **** */

  public SimpleActivityAction(ParcelReader source) {
  }

  @Override
  public void writeToParcel(ParcelWriter out) {
  }

  /* *****
   * Construction
   * **** */

  public SimpleActivityAction() {
  }

}
