/*
 * Wraps an OnlineSelectionListModel so that showing the action opens the model's first activity
 * from the starting activity. The model is the only state written to the parcel.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;

public class ModelIntentWrapper implements ParcelableDelegatedUIAction<BaseActivity> {

  private final String TAG = getClass().getSimpleName();

  private OnlineSelectionListModel _model;

  public ModelIntentWrapper(ParcelReader in) {
    _model = in.readMibetroParcelable();
  }

  public ModelIntentWrapper(OnlineSelectionListModel model) {
    _model = model;
  }

  @Override
  public void showUI(BaseActivity startingActivity) {
    // All the work is left to the model.
    _model.showFirstActivity(startingActivity);
  }

  @Override
  public String toString() {
    return "ModelIntentWrapper{" +
      "_model=" + _model +
      '}';
  }

  /* *****
   * MibetroParcelable
   * **** */

  @Override
  public void writeToParcel(ParcelWriter out) {
    out.writeMibetroParcelable(_model);
  }
}
