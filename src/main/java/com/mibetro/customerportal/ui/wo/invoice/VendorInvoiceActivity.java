/*
 * Vendor version of the invoice screen. It supplies invoice type 1, the vendor screen titles and
 * the theme flag that decides whether approval is enabled, and everything else comes from
 * BaseInvoiceActivity.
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

public class VendorInvoiceActivity extends BaseInvoiceActivity {
	/**
	 * Passes the work order timeline through IntentHelper under the "woTimeline" key, and the
	 * reading side must use the same key.
	 */
	public static void show(BaseActivity activity, WoTimeline woTimeline) {
		Intent intent = new Intent(activity, VendorInvoiceActivity.class);
		IntentHelper.putExtra(intent, "woTimeline", woTimeline);
		activity.startActivity(intent);
	}

	@Override
	public int getInvoiceTypeId() {
		// Agrees with the vendor value noted for the invoiceType field in ReviewInvoiceMessage.
		return 1;
	}

	@Override
	public LS getReviewScreenTitle() {
		return LS.fromResId(R.string.Wo_ScrTitle_ReviewVendorInvoice);
	}

	@Override
	public StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_VendorInvoice);
	}

	@Override
	public boolean isInvoiceApprovalEnabled(ThemeSettings themeSettings) {
		return themeSettings.isVendorInvoicesApprovalEnabled();
	}
}
