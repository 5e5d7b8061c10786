/*
 * Customer-invoice variant of the invoice screen: it requests invoice type 0, ties the review
 * button to the theme's internal-costs approval flag, and supplies its own screen titles.
 */
package com.mibetro.customerportal.ui.wo.invoice;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.WoTimeline;

public class CustomerInvoiceActivity extends BaseInvoiceActivity {

    /**
     * The timeline goes under the key that both init and createDataSource read, so this is the
     * entry point that satisfies that requirement.
     */
    public static void show(final BaseActivity activity, WoTimeline timeline) {
        Intent intent = new Intent(activity, CustomerInvoiceActivity.class);
        IntentHelper.putExtra(intent, INTENT_WO_TIMELINE, timeline);
        activity.startActivity(intent);
    }

    @Override
    public boolean isInvoiceApprovalEnabled(ThemeSettings settings) {
        return settings.isInternalCostsApprovalEnabled();
    }

    @Override
    public LS getReviewScreenTitle() {
        return LS.fromResId(R.string.Wo_ScrTitle_ReviewCustomerInvoice);
    }

    @Override
    public StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_CustomerInvoice);
    }

    @Override
    public int getInvoiceTypeId() {
        // Sent to the server as the invoiceType request field.
        return 0;
    }
}
