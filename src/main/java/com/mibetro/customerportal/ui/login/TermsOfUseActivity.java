/*
 * Legal document screen for the terms of use. show starts it from any activity, and the URL comes
 * from the shared helper with the user's locale parameters added.
 */
package com.mibetro.customerportal.ui.login;

import android.content.Intent;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.customerportal.R;

public class TermsOfUseActivity extends LegalDocActivity {
	public static void show(BaseActivity activity) {
		activity.startActivity(new Intent(activity, TermsOfUseActivity.class));
	}

	@Override
	public TitleProvider<? super IDataHolder> getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Preferences_Title_TermsOfUse);
	}

	@Override
	public String getLegalDocUrl() {
		// The URL is built when requested, so it reflects the locale preferences at that moment.
		return LegalDocsHelper.getTermsOfUseUrl(getContext());
	}
}
