/*
 * Holds the reassignment wizard state shared between steps: the fixed work order data, the result
 * handler, and the assignee chosen so far, which can change. The parcel holds the base wizard
 * fields, then data, handler and assignee.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wizard.BaseWizardDataHolder;

public class ReAssignDataHolder extends BaseWizardDataHolder<ReAssignWizard.Config> {

    private final ReAssignData _data;
    private final ReAssignResultHandler _handler;
    /**
     * Null until setAssignee is called; ReAssignActivity dereferences it when building its data
     * source and filling the screen.
     */
    private Assignee _assignee;

    public ReAssignDataHolder(ReAssignWizard.Config config, ReAssignData data, ReAssignResultHandler handler) {
        super(config);
        _data = data;
        _handler = handler;
    }

    private ReAssignDataHolder(ParcelReader parcelReader) {
        super(parcelReader);
        _data = parcelReader.readMibetroParcelable();
        _handler = parcelReader.readMibetroParcelable();
        // Read order must match writeToParcel: data, handler, then assignee.
        _assignee = parcelReader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_data);
        dest.writeMibetroParcelable(_handler);
        dest.writeMibetroParcelable(_assignee);
    }

    public Assignee getAssignee() {
        return _assignee;
    }

    public ReAssignData getData() {
        return _data;
    }

    public ReAssignResultHandler getHandler() {
        return _handler;
    }

    public void setAssignee(Assignee assignee) {
        _assignee = assignee;
    }

}
