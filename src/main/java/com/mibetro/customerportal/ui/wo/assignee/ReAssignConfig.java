/*
 * Parcelable wizard configuration that records only which activity class started the reassignment,
 * written and read back as one serializable value.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public class ReAssignConfig implements ReAssignWizard.Config {

    /**
     * Returned by getSourceActivityClass; it is the only state kept, so writeToParcel writes just
     * this.
     */
    private final Class<? extends BaseActivity> _sourceActivityClass;

    public ReAssignConfig(Class<? extends BaseActivity> sourceActivityClass) {
        _sourceActivityClass = sourceActivityClass;
    }

    private ReAssignConfig(ParcelReader parcelReader) {
        _sourceActivityClass = parcelReader.readSerializable();
    }

    @Override
    public Class<? extends BaseActivity> getSourceActivityClass() {
        return _sourceActivityClass;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_sourceActivityClass);
    }

}
