/*
 * Lists the priorities a work order can be moved to and routes the user's choice onward. The data
 * source is built from the current priority and three theme-derived flags, loads active priorities
 * sorted by id and drops those that are not allowed. Those fields are written to and read from a
 * parcel in the same order. A pick that the action data counts as escalation goes to
 * EmergencyCategoryListActivity first, and other picks go straight to EditWoPriorityActivity.
 * Either step opens a new screen in FORWARD mode or returns a result in BACKWARD mode.
 */
package com.mibetro.customerportal.ui.wo.priority;

import android.content.Intent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseDbListDataSource;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class WoPriorityListActivity
		extends BaseListActivity<Priority, WoPriorityListActivity.DataSource, NonParcelableListDataHolder<Priority>> {
	/**
	 * FORWARD opens follow-up screens anew, and BACKWARD returns a result to an existing edit
	 * screen; UNKNOWN reaches the default branches and throws.
	 */
	public enum Mode {
		UNKNOWN,
		FORWARD,
		BACKWARD
	}

	private final static String INTENT_MODE = "mode";
	private final static String INTENT_ACTION_DATA = "actionData";

	private Mode _mode;
	private ChangePriorityActionData _actionData;

	private static void show(final BaseActivity activity, final Mode mode, final ChangePriorityActionData actionData) {
		Intent intent = new Intent(activity, WoPriorityListActivity.class);
		intent.putExtra(INTENT_MODE, mode);
		IntentHelper.putExtra(intent, INTENT_ACTION_DATA, actionData);
		activity.startActivity(intent);
	}

	public static void showInForwardMode(final BaseActivity activity, final ChangePriorityActionData actionData) {
		show(activity, Mode.FORWARD, actionData);
	}

	public static void showInBackwardMode(final BaseActivity activity, final ChangePriorityActionData actionData) {
		show(activity, Mode.BACKWARD, actionData);
	}

	@SuppressWarnings("UnusedDeclaration")
	public static class DataSource extends BaseDbListDataSource<Priority, NonParcelableListDataHolder<Priority>> {
		/**
		 * The priority the work order has now; it is never listed, and it decides which picks
		 * count as a change of emergency state.
		 */
		@NonNull
		private final Priority _currentPriority;
		/**
		 * When false, loadDataList returns an empty list without reading static data.
		 */
		private final boolean _isPrioritySelectionEnabled;
		private final boolean _isWoEscalationAllowed;
		private final boolean _isWoDeEscalationAllowed;

		public DataSource(@NonNull final Priority currentPriority,
				final boolean isPrioritySelectionEnabled,
				final boolean isWoEscalationAllowed,
				final boolean isWoDeEscalationAllowed) {
			_currentPriority = currentPriority;
			_isPrioritySelectionEnabled = isPrioritySelectionEnabled;
			_isWoEscalationAllowed = isWoEscalationAllowed;
			_isWoDeEscalationAllowed = isWoDeEscalationAllowed;
		}

		/**
		 * Must read its fields in exactly the order writeToParcelBeforeFilter writes them: the
		 * current priority first, then the three flags.
		 */
		public DataSource(final ParcelReader parcelReader) {
			super(parcelReader);
			_currentPriority = parcelReader.readMibetroParcelable();
			_isPrioritySelectionEnabled = parcelReader.readBool();
			_isWoEscalationAllowed = parcelReader.readBool();
			_isWoDeEscalationAllowed = parcelReader.readBool();
		}

		@Override
		public NonParcelableListDataHolder<Priority> createEmptyDataHolder() { return new NonParcelableListDataHolder<>(); }

		@NonNull
		@Override
		public List<Priority> loadDataList(@NonNull final DataSourceLoadingContext context, final boolean isPaging) {
			if (!_isPrioritySelectionEnabled) {
				return Collections.emptyList();
			}

			// The base class's active UI filters narrow the query; the result is trimmed in place
			// below, so removal through its iterator must be supported.
			List<Priority> priorities =
					context.getStaticData().getAll(Priority.class, getUiFilters().getAllActiveFilters(), StaticDataManager.SortBy.Id);

			// Example: the current priority is non-emergency, escalation is disallowed and
			// de-escalation is allowed. An emergency priority changes emergency state and counts
			// as escalation, so it is removed. Another non-emergency priority keeps the same
			// state, so the flags do not apply and it stays.
			for (ListIterator<Priority> i = priorities.listIterator(); i.hasNext(); ) {
				final Priority priority = i.next();
				// drop the current priority and priorities whose escalation/de-escalation is not allowed
				if (priority.equals(_currentPriority) || ((priority.isEmergency() != _currentPriority.isEmergency()) &&
						(priority.isEmergency() ? !_isWoEscalationAllowed : !_isWoDeEscalationAllowed))) {
					i.remove();
				}
			}

			return priorities;
		}

		@Override
		public void writeToParcelBeforeFilter(final ParcelWriter parcelWriter) {
			super.writeToParcelBeforeFilter(parcelWriter);
			// The write order must match the ParcelReader constructor, or the restored flags would
			// be swapped.
			parcelWriter.writeMibetroParcelable(_currentPriority);
			parcelWriter.writeBool(_isPrioritySelectionEnabled);
			parcelWriter.writeBool(_isWoEscalationAllowed);
			parcelWriter.writeBool(_isWoDeEscalationAllowed);
		}
	}

	@NonNull
	@Override
	public DataSource createDataSource(final Intent intent) {
		// The flags are computed once here, from the theme settings and the action mode, and then
		// stay fixed in the data source.
		final ThemeSettings themeSettings = getContext().getThemeSettings();
		return new DataSource(_actionData.getCurrentPriority(),
				themeSettings.isWoPriorityManualSelectionEnabled(),
				PriorityHelper.isWoEscalationAllowed(_actionData.getActionMode(), themeSettings),
				PriorityHelper.isWoDeEscalationAllowed(_actionData.getActionMode(), themeSettings));
	}

	private void showEditWoPriorityActivity(final Priority priority) {
		// Builds a new object from _actionData and sets the new priority before normalizing, so
		// the dependent fields are adjusted to match that priority.
		ChangePriorityActionData actionData = new ChangePriorityActionData(_actionData);
		actionData.setUpdatedPriority(priority);
		actionData.normalizeFieldsDependantOnUpdatedPriority();

		switch (_mode) {
			case FORWARD: {
				EditWoPriorityActivity.show(this, actionData);
				break;
			}
			case BACKWARD: {
				EditWoPriorityActivity.backToSelfWithEditPriorityResult(this, actionData);
				break;
			}
			default:
				throw new RuntimeException("The \"_mode\" field has an incorrect value.");
		}
	}

	/**
	 * Same preparation as showEditWoPriorityActivity, but the next step is choosing an emergency
	 * category, using the edit-priority modes of that screen.
	 */
	private void showEmergencyCategoryListActivity(final Priority priority) {
		ChangePriorityActionData actionData = new ChangePriorityActionData(_actionData);
		actionData.setUpdatedPriority(priority);
		actionData.normalizeFieldsDependantOnUpdatedPriority();

		switch (_mode) {
			case FORWARD: {
				EmergencyCategoryListActivity.showInForwardEditPriorityMode(this, actionData);
				break;
			}
			case BACKWARD: {
				EmergencyCategoryListActivity.showInBackwardEditPriorityMode(this, actionData);
				break;
			}
			default:
				throw new RuntimeException("The \"_mode\" field has an incorrect value.");
		}
	}

	@Override
	@CallSuper
	public void init(final Intent intent) {
		super.init(intent);
		_mode = (Mode) intent.getSerializableExtra(INTENT_MODE);
		_actionData = (ChangePriorityActionData) IntentHelper.getParcelableExtra(intent, INTENT_ACTION_DATA);
	}

	@Override
	public BackButtonStyle getBackButtonStyle() {
		// The back button uses the close style in both modes.
		return BackButtonStyle.BACK_CLOSE;
	}

	@NonNull
	@Override
	public StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SelectPriority);
	}

	@Override
	public void fillItemView(final View itemView, final Priority priority) {
		super.fillItemView(itemView, priority);
		DefaultFieldLayout defaultFieldLayout = (DefaultFieldLayout) itemView;
		// Replaces the label with the priority name, colored by its emergency state.
		defaultFieldLayout.setLabel(PriorityHelper.getColoredPriorityName(getContext(), priority));
	}

	@Override
	public void onClick(final Priority priority) {
		// An escalating pick needs an emergency category before it reaches the edit screen, while
		// any other pick skips that step.
		if (_actionData.isEscalation(priority)) {
			showEmergencyCategoryListActivity(priority);
		} else {
			showEditWoPriorityActivity(priority);
		}
	}
}
