/*
 * Action that finishes the current activity in one of three ways, chosen by which field is set.
 * Constructors are private, so instances come from the static factories, and each factory sets at
 * most one of the two fields.
 */
package com.mibetro.common.ui.delegatedactions;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public class FinishDelegatedUIAction implements ParcelableDelegatedUIAction<BaseActivity> {

  private final Intent _data;
  private final CompoundNavigation _addressedAction;

  /* *****
   * MibetroParcelable
   * **** */

  private FinishDelegatedUIAction() {
    this(null, null);
  }

  private FinishDelegatedUIAction(Intent data) {
    this(data, null);
  }

  private FinishDelegatedUIAction(Intent data, CompoundNavigation addressedAction) {
    _data = data;
    _addressedAction = addressedAction;
  }

  /**
   * Reads in the order writeToParcel writes: intent first, then navigation.
   */
  private FinishDelegatedUIAction(ParcelReader source) {
    _data = source.readParcelable();
    _addressedAction = source.readMibetroParcelable();
  }

  private FinishDelegatedUIAction(CompoundNavigation addressedAction) {
    this(null, addressedAction);
  }

  @Override
  public void writeToParcel(ParcelWriter out) {
    out.writeParcelable(_data, 0);
    out.writeMibetroParcelable(_addressedAction);
  }

  /* *****
   * Construction
   * **** */

  public static FinishDelegatedUIAction finishWithAddressedAction(CompoundNavigation addressedAction) {
    return new FinishDelegatedUIAction(addressedAction);
  }

  public static FinishDelegatedUIAction finishWithData(Intent data) {
    return new FinishDelegatedUIAction(data);
  }

  public static FinishDelegatedUIAction finishWithOk() {
    return new FinishDelegatedUIAction();
  }

  @Override
  public void showUI(BaseActivity currentActivity) {
    // A compound navigation takes precedence over result data; with neither set, the activity
    // finishes with OK and no data.
    if (_addressedAction != null) {
      currentActivity.applyCompoundNavigation(_addressedAction);
    }
    else if (_data != null) {
      currentActivity.finishWithOK(_data);
    }
    else {
      currentActivity.finishWithOK();
    }
  }

}
