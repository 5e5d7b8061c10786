/*
 * Runs a two-step flow from a middle activity. startWizard launches this dispatcher for a result
 * under the result wrapper's request code, the dispatcher shows the wizard UI when first created,
 * and the wizard's result comes back through onActivityResultImpl. The first OK result hands the
 * wizard's data to the subclass, a second OK finishes with that data, and any other result code
 * finishes at once with the code and data received. The phase flag survives through saved state,
 * while both wrappers are read again from the launching intent on every create.
 */
package com.mibetro.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

/**
 * Intention:
 * Starts a wizard (some activities/dialogs), pass result of wizard to another activity
 * if wizard was O'K. Any other result is passed back to the starting point.
 */
public abstract class BaseWizardDispatchActivity extends BaseActivity {
	private static final String KEY_IS_AFTER_RESULT = "isAfterResult";
	public static final String INTENT_WIZARD_INTENT_WRAPPER = "wizardIntent";
	public static final String INTENT_RESULT_INTENT_WRAPPER = "resultIntent";
	
	private ParcelableDelegatedUIAction _wizardIntentWrapper;
	private ActivityIntentWrapper _resultIntentWrapper;
	private boolean _isAfterResult;
	
	public static void startWizard(
			Class<? extends BaseWizardDispatchActivity> clazz,
			Activity activity,
			ParcelableDelegatedUIAction wizardIntentWrapper,
			ActivityIntentWrapper resultIntentWrapper) {
		// Rejects an activity wizard wrapper with an empty request code before anything starts. A
		// null resultIntentWrapper fails on getRequestCode below.
		if (wizardIntentWrapper instanceof ActivityIntentWrapper && ((ActivityIntentWrapper)wizardIntentWrapper).isEmptyRequestCode()) {
			throw new IllegalArgumentException("wizardIntent request code is empty! " + wizardIntentWrapper);
		}
		final Intent i = new Intent(activity, clazz);
		IntentHelper.putExtra(i, INTENT_WIZARD_INTENT_WRAPPER, wizardIntentWrapper);
		IntentHelper.putExtra(i, INTENT_RESULT_INTENT_WRAPPER, resultIntentWrapper);
		activity.startActivityForResult(i, resultIntentWrapper.getRequestCode());
	}
	
	@Override
	public void onActivityResultImpl(int requestCode, int resultCode,	Intent data) {
		super.onActivityResultImpl(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			finishWithData(resultCode, data);
		}
		else {
			if (!_isAfterResult) {
				_isAfterResult = true;
				showAfterWizardOkResult(_resultIntentWrapper, data);
			}
			else {
				finishWithOK(data);
			}
		}
	}
	
	public abstract void showAfterWizardOkResult(ActivityIntentWrapper _resultIntentWrapper, Intent data);
	
	@Override
	public void onAfterCreateImpl(boolean isRestoredFromState, Bundle savedInstanceState) {
		super.onAfterCreateImpl(isRestoredFromState, savedInstanceState);
		_wizardIntentWrapper = (ParcelableDelegatedUIAction)IntentHelper.getParcelableExtra(getIntent(), INTENT_WIZARD_INTENT_WRAPPER);
		_resultIntentWrapper = (ActivityIntentWrapper)IntentHelper.getParcelableExtra(getIntent(), INTENT_RESULT_INTENT_WRAPPER);
		// Skipped on restore, so recreating this activity does not launch the wizard a second
		// time.
		if (!isRestoredFromState) {
			if (_wizardIntentWrapper instanceof ActivityIntentWrapper && ((ActivityIntentWrapper)_wizardIntentWrapper).isEmptyRequestCode()) {
				throw new IllegalStateException("_wizardIntentWrapper request code is empty! " + _wizardIntentWrapper);
			}
			//we'll wait result of this operation in onActivityResultImpl
			_wizardIntentWrapper.showUI(this);
		}
	}
	
	public BaseWizardDispatchActivity() {
		super(false);
	}
	
	@Override
	public void restoreDataState(BundleReader bundleReader) {
		super.restoreDataState(bundleReader);
		_isAfterResult = bundleReader.getBoolean(KEY_IS_AFTER_RESULT);
	}
	
	@Override
	public void saveDataState(BundleWriter bundleWriter) {
		super.saveDataState(bundleWriter);
		bundleWriter.putBoolean(KEY_IS_AFTER_RESULT, _isAfterResult);
	}
}
