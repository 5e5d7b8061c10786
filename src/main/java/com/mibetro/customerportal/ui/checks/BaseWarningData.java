/*
 * Parcelable warning state that records whether the user dismissed a check's warning. Check reads
 * this flag, and CheckList then skips that check on later runs. The flag starts as false and is
 * the first value in the parcel. Subclasses must write their own fields after it.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class BaseWarningData implements MibetroParcelable {
    private boolean _isWarningDismissedByUser;

    //Deserialize constructor
    @SuppressWarnings("UnusedDeclaration")
    public BaseWarningData(ParcelReader in) {
        // Must stay first so that subclass reads line up with writeToParcel, which writes this
        // flag before any subclass data.
        _isWarningDismissedByUser = in.readBool();
    }

    public BaseWarningData() {
    }

    public final boolean isWarningDismissedByUser() {
        return _isWarningDismissedByUser;
    }

    public final void setWarningDismissedByUser(boolean isWarningDismissedByUser) {
        _isWarningDismissedByUser = isWarningDismissedByUser;
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeBool(_isWarningDismissedByUser);
    }
}
