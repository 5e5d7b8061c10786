/*
 * Maps a run flag to the label shown for it. Recognised notification types get a localized string
 * resource; any other type falls back to the name passed in.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.NotificationType;

public class RunFlagNameHelper {

    public static LS getRunFlagName(int rflagId, String rflagName) {
        // The id becomes a NotificationType; any type without a case here leaves the switch and
        // uses rflagName as given.
        switch (NotificationType.fromRunFlagId(rflagId)) {
            case WO_REJECTED: return LS.fromResId(R.string.Wo_Btn_RejectedByProvider);
            case QUOTE_NEEDS_APPROVAL: return LS.fromResId(R.string.Wo_Btn_ReviewQuote);
            case WORK_NEEDS_VERIFICATION: return LS.fromResId(R.string.Wo_Btn_VerifyWorkAction);
            case REQUEST_NEEDS_AUTHORIZING: return LS.fromResId(R.string.Wo_Btn_ReviewRequestAction);
            case NEW_MESSAGE_FROM_PROVIDER: return LS.fromResId(R.string.Wo_Btn_NewMessageFromServicePro);
            case ESTIMATE_NEEDS_APPROVAL: return LS.fromResId(R.string.Wo_Btn_ReviewEstimate);
            case VENDOR_INVOICE_ACTION_REQUIRED: return LS.fromResId(R.string.Wo_Btn_ReviewVendorInvoice);
            // Internal cost actions get the general review-invoice label; WoTimelineActionHandler
            // pairs this type with the customer invoice screen.
            case INTERNAL_COST_ACTION_REQUIRED: return LS.fromResId(R.string.Wo_Btn_ReviewInvoice);
        }
        return LS.fromString(rflagName);
    }
}
