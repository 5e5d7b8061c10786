/*
 * Default dispatcher: after an OK wizard result, it shows the result wrapper's UI with the
 * wizard's data merged in.
 */
package com.mibetro.common.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

/**
 * @see BaseWizardDispatchActivity
 */
public class WizardDispatchActivity extends BaseWizardDispatchActivity {	
	public static void startWizard(Activity a, ParcelableDelegatedUIAction wizardIntentWrapper, ActivityIntentWrapper _resultIntentWrapper) {
		startWizard(WizardDispatchActivity.class, a, wizardIntentWrapper, _resultIntentWrapper);
	}
	
	@Override
	public void showAfterWizardOkResult(ActivityIntentWrapper resultIntentWrapper, Intent data) {
		resultIntentWrapper.wrapperWithMergedData(data).showUI(this);
		// With an empty request code no result from that UI is awaited, so the dispatcher closes
		// right away instead of waiting for a second result.
		if (resultIntentWrapper.isEmptyRequestCode()) {
			finish();
			//and no data back!!
		}
	}
}
