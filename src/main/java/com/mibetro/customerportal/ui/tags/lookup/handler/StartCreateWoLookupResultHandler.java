/*
 * Handles a tag lookup made to start the create-work-order wizard: assets with limited access are
 * rejected, otherwise the handler's stored WorkZoneWrapper is combined with the work zone from the
 * lookup result and the wizard is launched. The launch is wrapped in StartCreateWoWizardAction,
 * which either runs straight away or is handed to an IntelSupportTypeDialog for conference room
 * tags. The action applies StartCreateWoWizardNav, which runs CreateWoWizard.startWizard inside a
 * DelegatedUIActionAsyncTask targeting DashboardActivity. The handler, the action and the
 * navigation each write their own fields after the superclass state and read them back in that
 * same order.
 */
package com.mibetro.customerportal.ui.tags.lookup.handler;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.drilldown.CurrentAssetDataHolder;
import com.mibetro.customerportal.ui.dialogs.IntelSupportTypeDialog;
import com.mibetro.customerportal.ui.login.ShowIntelConfRoomUrlInBrowser;
import com.mibetro.customerportal.ui.tags.lookup.result.CreateWoTagLookupResult;

public class StartCreateWoLookupResultHandler
		extends TagLookupResultHandler<ActivityWithDataSource<?, ?>, CreateWoTagLookupResult> {
	/**
	 * Work zone context captured when the handler was created; it survives parcel round trips and
	 * is the base for the wrapper built in handleResult.
	 */
	private final WorkZoneWrapper _workZoneWrapper;

	/**
	 * Rebuilds the handler from a parcel: base class state first, then the wrapper, matching the
	 * order in writeToParcel.
	 */
	private StartCreateWoLookupResultHandler(final ParcelReader parcelReader) {
		super(parcelReader);
		_workZoneWrapper = parcelReader.readMibetroParcelable();
	}

	public StartCreateWoLookupResultHandler(final WorkZoneWrapper workZoneWrapper) {
		_workZoneWrapper = workZoneWrapper;
	}

	@Override
	public void handleResult(final CreateWoTagLookupResult result,
	                         final ActivityWithDataSource<?, ?> activity) {
		final CurrentAssetDataHolder currentAsset = result.getCurrentAsset();
		// A limited-access asset ends the flow with an error alert, so no wrapper is built and
		// neither the wizard nor the dialog is started.
		if (currentAsset.isLimitedAccess()) {
			activity.alert(
					LS.fromResId(R.string.Cmn_DlgTitle_Error),
					LS.fromResId(R.string.CreateWo_DlgMsg_AssetCantBeAdded));
			return;
		}
		// The wizard gets a new wrapper built from the stored one plus the work zone the lookup
		// returned, rather than the stored field itself.
		final WorkZoneWrapper workZoneWrapper = new WorkZoneWrapper(_workZoneWrapper,
		                                                            result.getWorkZone());

		final StartCreateWoWizardAction createWoWizardAction =
				new StartCreateWoWizardAction(workZoneWrapper, result);
		// For conference room tags the dialog is given both the wizard action and a browser action
		// for the tag data; any other tag runs the wizard action at once on the current activity.
		if (result.getTagData().isIntelConfRoom()) {
			activity.showDialog(new IntelSupportTypeDialog(
					createWoWizardAction,
					new ShowIntelConfRoomUrlInBrowser(result.getTagData())));
		}
		else {
			createWoWizardAction.onAction(activity);
		}
	}

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
		super.writeToParcel(parcelWriter);
		parcelWriter.writeMibetroParcelable(_workZoneWrapper);
	}

	/**
	 * Navigation that targets DashboardActivity and starts the wizard from a background task; it
	 * carries the wrapper and lookup result so its state survives a parcel round trip.
	 */
	public static class StartCreateWoWizardNav extends BaseSimpleTargetNavigation {
		private final WorkZoneWrapper _workZoneWrapper;
		private final CreateWoTagLookupResult _lookupResult;

		public StartCreateWoWizardNav(final WorkZoneWrapper workZoneWrapper,
		                              final CreateWoTagLookupResult lookupResult) {
			super(DashboardActivity.class);
			_workZoneWrapper = workZoneWrapper;
			_lookupResult = lookupResult;
		}

		@Override
		public CompoundNavigation.NavigationKind doForwardNavigation(final BaseActivity parent) {
			// CreateWoWizard.startWizard is called inside makeBackgroundJob with the task's
			// loading context, and the DelegatedUIAction it returns is the job's result.
			parent.executeTask(
					new DelegatedUIActionAsyncTask() {
						@Override
						public DelegatedUIAction<BaseActivity> makeBackgroundJob(
								final DataSourceLoadingContext context) {
							return CreateWoWizard.startWizard(DashboardActivity.class,
							                                  context,
							                                  _workZoneWrapper,
							                                  _lookupResult);
						}
					}
			);
			// Forward navigation is reported as done once the task has been passed to executeTask;
			// the wizard itself comes from the task's job.
			return CompoundNavigation.NavigationKind.ForwardNavigationDone;
		}

		/**
		 * Reads fields in the order writeToParcel writes them: super state, wrapper, then lookup
		 * result.
		 */
		private StartCreateWoWizardNav(final ParcelReader parcelReader) {
			super(parcelReader);
			_workZoneWrapper = parcelReader.readMibetroParcelable();
			_lookupResult = parcelReader.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(final ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);
			parcelWriter.writeMibetroParcelable(_workZoneWrapper);
			parcelWriter.writeMibetroParcelable(_lookupResult);
		}
	}

	/**
	 * Activity action that starts the wizard by applying StartCreateWoWizardNav; being parcelable,
	 * it can be handed to a dialog and keep its wrapper and lookup result.
	 */
	public static class StartCreateWoWizardAction
			extends SimpleActivityAction<BaseActivity> {
		private final WorkZoneWrapper _workZoneWrapper;
		private final CreateWoTagLookupResult _lookupResult;

		public StartCreateWoWizardAction(final WorkZoneWrapper workZoneWrapper,
		                                 final CreateWoTagLookupResult lookupResult) {
			_workZoneWrapper = workZoneWrapper;
			_lookupResult = lookupResult;
		}

		@Override
		public void onAction(final BaseActivity activity) {
			// Each call builds a new navigation from the same two fields, so running the action
			// twice applies two navigations.
			activity.applyCompoundNavigation(new StartCreateWoWizardNav(_workZoneWrapper,
			                                                            _lookupResult));
		}

		/**
		 * Order must match writeToParcel: super state, wrapper, then lookup result.
		 */
		private StartCreateWoWizardAction(final ParcelReader parcelReader) {
			super(parcelReader);
			_workZoneWrapper = parcelReader.readMibetroParcelable();
			_lookupResult = parcelReader.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(final ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);
			parcelWriter.writeMibetroParcelable(_workZoneWrapper);
			parcelWriter.writeMibetroParcelable(_lookupResult);
		}
	}

}
