/*
 * Parcelable callback that takes a BaseActivity and a ChangePriorityActionData result, so it can
 * be written to a parcel along with its state.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.wo.priority.ChangePriorityActionData;

public interface ChangePriorityResultHandler extends MibetroParcelable {
    void handleResult(BaseActivity baseActivity, ChangePriorityActionData result);
}
