/*
 * Section data for a work order's details that also decides whether a critical facility request is
 * on hold or read-only. The work order is parcelled after the base section state, matching the
 * reader constructor.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class DetailsSectionDataHolder extends SectionDataHolder {
    private final WoTimeline _wo;

    public DetailsSectionDataHolder(ParcelReader reader) {
        super(reader);
        _wo = reader.readMibetroParcelable();
    }

    public DetailsSectionDataHolder(WoTimeline wo, boolean collapsibleSection, boolean expanded) {
        super(true, false, collapsibleSection, expanded);
        _wo = wo;
    }

    public WoTimeline getWo() {
        return _wo;
    }

    public boolean isCriticalRequestOnHold() {
        return _wo.isCriticalFacilityWorkOrder() && _wo.isWaitingCfmApprovalRequired();
    }

    /**
     * On hold, the request is read-only unless the work order needs attention and the user is a
     * customer admin, so needs attention with admin true gives false, and admin false gives true.
     * Not on hold, it is read-only exactly when the critical request is approved.
     */
    public boolean isCriticalRequestReadOnly(boolean isCustomerAdmin) {
        if (isCriticalRequestOnHold()) {
            return !(_wo.isWoNeedAttention() && isCustomerAdmin);
        } else {
            return _wo.isCriticalFacilityWorkOrderApproved();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_wo);
    }
}
