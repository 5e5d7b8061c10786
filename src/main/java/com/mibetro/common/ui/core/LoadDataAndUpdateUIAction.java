/*
 * Activity action that calls loadDataAndUpdateUI on the activity it runs against; the ParcelReader
 * constructor passes the reader to the base class.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.ParcelReader;

public class LoadDataAndUpdateUIAction<ActivityT extends MibetroActivity> extends SimpleActivityAction<ActivityT> {

    public LoadDataAndUpdateUIAction() {
    }

    public LoadDataAndUpdateUIAction(ParcelReader parcelReader) {
        super(parcelReader);
    }

    @Override
    public void onAction(ActivityT activity) {
        activity.loadDataAndUpdateUI();
    }
}
