/*
 * Base for the work order data the reassignment wizard uses. It stores and parcels the current
 * assignee's id and name, while subclasses supply the work order id, priority, NTE, currency,
 * authorization state and the messages for the assignee and provider lists.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.R;

import java.math.BigDecimal;

public abstract class ReAssignData implements MibetroParcelable {

    private int _assigneeId;
    private String _assigneeName;

    public ReAssignData(int assigneeId, String assigneeName) {
        _assigneeId = assigneeId;
        _assigneeName = assigneeName;
    }

    public ReAssignData(ParcelReader parcelReader) {
        _assigneeId = parcelReader.readInt();
        _assigneeName = parcelReader.readString();
    }

    /**
     * Subclasses that parcel extra fields must keep them after these two, in the same order their
     * parcel constructors read them.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeInt(_assigneeId);
        dest.writeString(_assigneeName);
    }

    /**
     * Defaults to false, so the pending estimate alert in ReAssignActivity appears only for
     * subclasses that override this.
     */
    public boolean hasPendingEstimate() {
        return false;
    }

    public LS getAssigneeNameForUi() {
        // An id of 0 means unassigned and the stored name is ignored; for example, id 0 with a
        // name still shows the unassigned text.
        return _assigneeId == 0 ? LS.fromResId(R.string.Wo_CellValue_Unassigned) : LS.fromString(_assigneeName);
    }

    public abstract boolean canSearchForProviders(BaseContext context);

    public abstract BaseReAssignListsMessage createAssigneesListMessage();

    public abstract ProvidersListMessage createProvidersListMessage();

    public abstract CurrencyContext getCurrencyContext();

    public abstract BigDecimal getServiceProNte();

    public abstract int getWoId();

    public abstract boolean isAwaitsAuthorization();

    public abstract int getPriorityId();

}
