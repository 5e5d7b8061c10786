/*
 * Base type for the action attached to a work order timeline notification, plus the factory that
 * picks one. getInstance reads the work order's notification type and returns the matching
 * handler, or null when the type is unsupported, has no handler here, or its extra condition
 * fails. Handlers are parcelable; this base writes and reads nothing, so subclasses call super
 * first and then add their own fields.
 */
package com.mibetro.customerportal.ui.wo.timeline;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.staticdata.ReAssignmentMode;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.ui.wo.NotificationType;
import com.mibetro.customerportal.ui.wo.WoTimeline;

public abstract class WoTimelineActionHandler implements MibetroParcelable {
    public WoTimelineActionHandler() {
    }

    /**
     * Reads nothing, but takes the reader so subclass parcel constructors can chain here.
     */
    public WoTimelineActionHandler(ParcelReader reader) {
    }

    public abstract void handleAction(BaseActivity activity);

    public static WoTimelineActionHandler getInstance(WoTimeline wo, ThemeSettings themeSettings) {
        NotificationType notificationType = wo.getNotificationType();
        // Unsupported types get no action, so callers must handle null.
        if (!notificationType.isSupported())
            return null;

        // A rejected work order gets an action only when the theme allows reassignment; with
        // ReAssignmentMode.NONE no later branch matches and null is returned.
        if (NotificationType.WO_REJECTED == notificationType && ReAssignmentMode.NONE != themeSettings.getReAssignmentMode()) {
            return new WoRejectedActionHandler(wo);
        } else if (NotificationType.WORK_NEEDS_VERIFICATION == notificationType) {
            return new VerifyWorkActionHandler(wo.getId());
        } else if (NotificationType.QUOTE_NEEDS_APPROVAL == notificationType && wo.getQuote() != null) {
            return new ReviewQuoteActionHandler(wo.getReviewQuoteData());
        } else if (NotificationType.ESTIMATE_NEEDS_APPROVAL == notificationType && wo.getEstimate() != null) {
            return new ReviewEstimateActionHandler(wo.getReviewEstimateData());
        } else if (NotificationType.REQUEST_NEEDS_AUTHORIZING == notificationType) {
            return new ReviewRequestActionHandler(wo.getReviewRequestData());
        } else if (NotificationType.VENDOR_INVOICE_ACTION_REQUIRED == notificationType) {
            return new ReviewVendorInvoiceActionHandler(wo);
        } else if (NotificationType.INTERNAL_COST_ACTION_REQUIRED == notificationType) {
            return new ReviewCustomerInvoiceActionHandler(wo);
        }
        // Types outside every branch, such as a new message from the provider, get no handler.
        return null;
    }

    /**
     * Nothing to write; subclasses still call this first so parcel order stays consistent.
     */
    @Override
    public void writeToParcel(ParcelWriter writer) {}
}
