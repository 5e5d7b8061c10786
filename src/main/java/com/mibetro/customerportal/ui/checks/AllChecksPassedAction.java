/*
 * Base for the callback that CheckList runs once every check has passed or been skipped as
 * dismissed. It is parcelable but holds no state of its own, so subclasses write and read all of
 * their own fields.
 */
package com.mibetro.customerportal.ui.checks;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;

public abstract class AllChecksPassedAction<ActivityT extends ActivityWithDataSource<?, ?>> implements MibetroParcelable {

    // Constructor to deserialize subclass
    @SuppressWarnings("UnusedParameters")
    public AllChecksPassedAction(ParcelReader in) {
    }

    public AllChecksPassedAction() {
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
    }

    /**
     * Receives the CheckList that just finished, so implementations can look at its checks or
     * their data holders.
     */
    public abstract void onAction(ActivityT activity, CheckList<ActivityT> checkList);
}
