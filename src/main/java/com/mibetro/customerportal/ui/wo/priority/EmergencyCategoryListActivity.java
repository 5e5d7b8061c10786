/*
 * Lets the user pick an emergency category from a static-data list and hands a copy of the
 * change-priority data, with that category set, on to EditWoPriorityActivity. Callers start it
 * through one of four static entry points, each fixing a Mode that travels in the launch intent
 * with the action data. init reads both back, and onClick and getBackButtonStyle then branch on
 * that mode. Forward modes open the edit screen anew, while backward modes return to it with a
 * result.
 */
package com.mibetro.customerportal.ui.wo.priority;

import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.BaseStaticDataListDataSource;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.corrigonet.staticdata.EmergencyCategory;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

public class EmergencyCategoryListActivity
		extends BaseListActivity<EmergencyCategory, EmergencyCategoryListActivity.DataSource, NonParcelableListDataHolder<EmergencyCategory>> {
	/**
	 * Mode decides where a picked category goes and how the back button looks; no entry point here
	 * launches UNKNOWN, which reaches the default branches and throws.
	 */
	public enum Mode {
		UNKNOWN,
		FORWARD_EDIT_PRIORITY,
		FORWARD_ESCALATE,
		BACKWARD_EDIT_PRIORITY,
		BACKWARD_EDIT_EMERGENCY_CATEGORY
	}

	private static final String INTENT_MODE = "mode";
	private static final String INTENT_ACTION_DATA = "actionData";

	private Mode _mode;
	private ChangePriorityActionData _actionData;

	/**
	 * Shared launcher: the mode goes in as a Serializable extra and the action data through
	 * IntentHelper, under the same keys init reads back.
	 */
	private static void show(final BaseActivity activity, final Mode mode, final ChangePriorityActionData actionData) {
		Intent intent = new Intent(activity, EmergencyCategoryListActivity.class);
		intent.putExtra(INTENT_MODE, mode);
		IntentHelper.putExtra(intent, INTENT_ACTION_DATA, actionData);
		activity.startActivity(intent);
	}

	public static void showInForwardEditPriorityMode(final BaseActivity activity, final ChangePriorityActionData actionData) {
		show(activity, Mode.FORWARD_EDIT_PRIORITY, actionData);
	}

	public static void showInForwardEscalateMode(final BaseActivity activity, final ChangePriorityActionData actionData) {
		show(activity, Mode.FORWARD_ESCALATE, actionData);
	}

	public static void showInBackwardEditPriorityMode(final BaseActivity activity, final ChangePriorityActionData actionData) {
		show(activity, Mode.BACKWARD_EDIT_PRIORITY, actionData);
	}

	public static void showInBackwardEditEmergencyCategoryMode(final BaseActivity activity, final ChangePriorityActionData actionData) {
		show(activity, Mode.BACKWARD_EDIT_EMERGENCY_CATEGORY, actionData);
	}

	/**
	 * The no-argument constructor asks the base class for EmergencyCategory static data with null
	 * as its second argument; the ParcelReader constructor defers wholly to the base class.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public static class DataSource extends BaseStaticDataListDataSource<EmergencyCategory, NonParcelableListDataHolder<EmergencyCategory>> {
		public DataSource() {
			super(EmergencyCategory.class, null);
		}

		public DataSource(final ParcelReader parcelReader) { super(parcelReader); }

		@Override
		public NonParcelableListDataHolder<EmergencyCategory> createEmptyDataHolder() { return new NonParcelableListDataHolder<>(); }
	}

	/**
	 * The intent is not consulted, so the list is the same in every mode.
	 */
	@Override
	public DataSource createDataSource(final Intent intent) { return new DataSource(); }

	@Override
	@CallSuper
	public void init(final Intent intent) {
		super.init(intent);
		// onClick and getBackButtonStyle both switch on _mode, so they depend on init having set
		// it from the intent.
		_mode = (Mode) intent.getSerializableExtra(INTENT_MODE);
		_actionData = (ChangePriorityActionData) IntentHelper.getParcelableExtra(intent, INTENT_ACTION_DATA);
	}

	@Override
	public void onClick(final EmergencyCategory emergencyCategory) {
		// Works on a new ChangePriorityActionData built from the incoming one, so the setter below
		// changes the copy and not _actionData.
		ChangePriorityActionData actionData = new ChangePriorityActionData(_actionData);
		actionData.setEmergencyCategory(emergencyCategory);

		// Both forward modes open a new edit screen, while each backward mode returns with its own
		// kind of result, a priority edit or an emergency category edit.
		switch (_mode) {
			case FORWARD_EDIT_PRIORITY:
			case FORWARD_ESCALATE: {
				EditWoPriorityActivity.show(this, actionData);
				break;
			}
			case BACKWARD_EDIT_PRIORITY: {
				EditWoPriorityActivity.backToSelfWithEditPriorityResult(this, actionData);
				break;
			}
			case BACKWARD_EDIT_EMERGENCY_CATEGORY: {
				EditWoPriorityActivity.backToSelfWithEditEmergencyCategoryResult(this, actionData);
				break;
			}
			default:
				throw new RuntimeException("The \"_mode\" field has an incorrect value.");
		}
	}

	@NonNull
	@Override
	public StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_EmergencyCategory);
	}

	@Override
	public BackButtonStyle getBackButtonStyle() {
		// The forward and backward priority edits show the default back button, while escalation
		// and category-only editing show the close style.
		switch (_mode) {
			case FORWARD_EDIT_PRIORITY:
			case BACKWARD_EDIT_PRIORITY:
				return BackButtonStyle.BACK_DEFAULT;
			case FORWARD_ESCALATE:
			case BACKWARD_EDIT_EMERGENCY_CATEGORY:
				return BackButtonStyle.BACK_CLOSE;
			default:
				throw new RuntimeException("The \"_mode\" field has an incorrect value.");
		}
	}

	@Override
	public LS getInstructionText(final NonParcelableListDataHolder<EmergencyCategory> dataHolder) {
		// The same escalation instruction is shown in every mode, whatever the list holds.
		return LS.fromResId(R.string.Cmn_Instruction_SelectEmergencyCategoryToEscalateWo);
	}
}
