/*
 * Base navigation for restarting the create-work-order wizard. Its target is the class that the
 * wizard config gives as the source activity, and it carries the work zone and the drill-down
 * flag. The superclass state is written first, then the zone, then the flag, and the parcel
 * constructor reads them back in that order after super(in).
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;

public abstract class BaseReStartNavigation<T extends BaseInitialStepResult> extends BaseSimpleTargetNavigation {

    protected final boolean _isDrillDownWizard;
    protected final WorkZoneWrapper _workZoneWrapper;

    public BaseReStartNavigation(final ParcelReader in) {
        super(in);
        _workZoneWrapper = in.readMibetroParcelable();
        _isDrillDownWizard = in.readBool();
    }

    public BaseReStartNavigation(final CreateWoWizard.Config config,
                                 final WorkZoneWrapper workZoneWrapper,
                                 final boolean isDrillDownWizard) {
        super(config.getSourceActivityClass());
        _workZoneWrapper = workZoneWrapper;
        _isDrillDownWizard = isDrillDownWizard;
    }

    @Override
    public void writeToParcel(final ParcelWriter out) {
        super.writeToParcel(out);
        out.writeMibetroParcelable(_workZoneWrapper);
        out.writeBool(_isDrillDownWizard);
    }
}
