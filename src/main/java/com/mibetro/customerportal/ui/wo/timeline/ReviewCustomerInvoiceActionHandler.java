/*
 * Timeline action handler that opens CustomerInvoiceActivity for the work order it holds. The work
 * order is written to the parcel after the base handler's data and read back in that same
 * position, so the reading constructor and writeToParcel must keep matching order.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.ui.wo.WoTimeline;
import com.mibetro.customerportal.ui.wo.invoice.CustomerInvoiceActivity;

public class ReviewCustomerInvoiceActionHandler extends WoTimelineActionHandler {

    private final WoTimeline _wo;

    public ReviewCustomerInvoiceActionHandler(ParcelReader reader) {
        super(reader);
        _wo = reader.readMibetroParcelable();
    }

    public ReviewCustomerInvoiceActionHandler(WoTimeline wo) {
        _wo = wo;
    }

    public void handleAction(BaseActivity activity) {
        CustomerInvoiceActivity.show(activity, _wo);
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeMibetroParcelable(_wo);
    }

}
