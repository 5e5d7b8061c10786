/*
 * Runs the home dashboard, which shows how many work orders need attention and offers QR and NFC
 * tag scanning to start creating a work order. The nested DataSource fetches the count and can run
 * a database clean-up first, and its DataHolder carries the result to onFillUI, which sets the
 * title, description, image and buttons. Each scan button runs an InitWorkZoneWrapperTask, which
 * loads the best location, builds a CreateWoScanTagHandler and stores it on the activity. Activity
 * results are then passed to that handler, and saveDataState and restoreDataState keep it when the
 * activity is recreated.
 */
package com.mibetro.customerportal.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.common.ui.lifecycle.LogoutTask;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.staticdata.ScanTagMode;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.CleanupHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.locations.BestLocationDataHolder;
import com.mibetro.customerportal.ui.locations.SimpleBestLocationDataSource;
import com.mibetro.customerportal.ui.notifications.NotificationsListActivity;
import com.mibetro.customerportal.ui.notifications.NotificationsListMessage;
import com.mibetro.customerportal.ui.prefs.PreferencesActivity;
import com.mibetro.customerportal.ui.tags.lookup.handler.StartCreateWoLookupResultHandler;
import com.mibetro.customerportal.ui.tags.scan.CreateWoScanTagHandler;
import com.mibetro.customerportal.ui.wo.NeedsAttentionWoCountMessage;
import com.mibetro.customerportal.ui.wo.WoListActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

public class DashboardActivity extends ActivityWithDataSource<DashboardActivity.DataSource, DashboardActivity.DataHolder>
{
	private Button _reloadBtn;
	private ImageView _statusImage;
	private TextView _title;
	private TextView _description;

	private MenuItem _menuItemPrefs;

	private ImageButton _scanTagQrBtn;
	private TextView _scanTagQrLabel;
	private ImageButton _scanTagNfcBtn;
	private TextView _scanTagNfcLabel;
	private View _scanTagNfcContainer;
	private View _scanTagQrContainer;

	/**
	 * Stays null until a scan-button task finishes, and each new scan click replaces it. It is
	 * written to and read from the saved state so that a scan result arriving after recreation
	 * still reaches a handler.
	 */
	private CreateWoScanTagHandler _scanTagHandler;

	@Override
	public DataSource createDataSource(Intent intent)
	{
		return new DataSource();
	}

	@Override
	public void createUI()
	{
		setContentView(R.layout.activity_dashboard);
		_title = findViewById(R.id.dashboard_title);
		_description = findViewById(R.id.dashboard_description);
		_statusImage = findViewById(R.id.dashboard_status_image);
		_reloadBtn = findViewById(R.id.dashboard_reload);
		_scanTagQrContainer = findViewById(R.id.dashboard_scan_tag_qr_container);
		_scanTagQrBtn = findViewById(R.id.dashboard_scan_tag_qr);
		_scanTagQrLabel = findViewById(R.id.dashboard_scan_tag_qr_label);
		_scanTagNfcContainer = findViewById(R.id.dashboard_scan_tag_nfc_container);
		_scanTagNfcBtn = findViewById(R.id.dashboard_scan_tag_nfc);
		_scanTagNfcLabel = findViewById(R.id.dashboard_scan_tag_nfc_label);
	}

	@Override
	public BackButtonStyle getBackButtonStyle()
	{
		return BackButtonStyle.BACK_LOGO;
	}

	@Override
	public boolean isRootStackActivity()
	{
		return true;
	}

	@Override
	public TitleProvider<? super IDataHolder> getTitleProvider()
	{
		return StaticTitleProvider.fromResId(R.string.Home_ScrTitle_MibetroHome);
	}

	@Override
	public boolean hasBottomNavigation()
	{
		return true;
	}

	@Override
	public void init(Intent intent)
	{
		super.init(intent);
		setSwipeRefreshEnabled(true);
	}

	@Override
	public boolean isSafeAfterReLoginActivity()
	{
		return true;
	}

	@Override
	public void onCreateOptionsMenu(MenuBuilder menuBuilder)
	{
		super.onCreateOptionsMenu(menuBuilder);

		menuBuilder.addSettingsMenuItem(false);

		// The item is kept so that onPrepareOptionsMenu can toggle its visibility, which relies on
		// this method having run first.
		_menuItemPrefs = menuBuilder.add(R.string.Home_Btn_Preferences, new ActivityAction<BaseActivity>()
		{
			@Override
			public void onAction(BaseActivity activity)
			{
				PreferencesActivity.show(activity);
			}
		});

		menuBuilder.add(R.string.Cmn_Btn_Logout, new ActivityAction<BaseActivity>()
		{
			@Override
			public void onAction(BaseActivity activity)
			{
				activity.executeTask(new LogoutTask());
			}
		});
	}

	@Override
	public void onFillUI(final DataHolder dataHolder)
	{
		super.onFillUI(dataHolder);

		// A failed load takes precedence in each of the ternaries below. For example, if loading
		// did not fail and the count is 3, the title shows the formatted 3 in the attention style
		// with the needs-attention icon; if it failed, the failed-to-load texts and icon are used
		// whatever the count.
		boolean hasNotifications = dataHolder.getNeedsAttentionCount() > 0;
		_title.setText(getString(dataHolder.isFailedLoading()
				? LS.fromResId(R.string.Home_Value_FailedToLoad)
				: hasNotifications
				? LS.fromResId(R.string.Home_Value_AttentionRequired_1, LS.formatInteger(dataHolder.getNeedsAttentionCount()))
				: LS.fromResId(R.string.Home_Value_NoAttentionRequired)));
		TextViewCompat.setTextAppearance(_title, dataHolder.isFailedLoading()
				? R.style.H3_clrStandard
				: hasNotifications
				? R.style.H3_clrAttention
				: R.style.H3_clrNew);
		// With a count of zero the listener is set to null, which removes any click handler left
		// from an earlier fill.
		_title.setOnClickListener(hasNotifications ? new SafeClickListener()
		{
			@Override
			public void handle()
			{
				// When the server reports counts, exactly one work order opens its timeline
				// directly, and more than one opens the filtered work order list if a notification
				// is enabled; otherwise the notifications list opens.
				boolean isCountSupported = ServerVersionHelper.isNeedAttentionWOsCountSupported(getContext().getUserData());
				if (isCountSupported && dataHolder.getNeedsAttentionCount() == 1)
				{
					WoTimelineActivity.show(DashboardActivity.this, dataHolder.getNeedsAttentionWoId(), true);
				}
				else if (isCountSupported && getContext().getThemeSettings().isAnyNotificationEnabled())
				{
					WoListActivity.show(DashboardActivity.this, true);
				}
				else
				{
					NotificationsListActivity.show(DashboardActivity.this);
				}
			}
		} : null);

		_description.setText(getStringFromResId(dataHolder.isFailedLoading()
				? R.string.Home_Value_FailedToLoadDescription
				: hasNotifications
				? R.string.Home_Value_AttentionRequiredDescription
				: R.string.Home_Value_NoAttentionRequiredDescription));
		_statusImage.setImageResource(dataHolder.isFailedLoading()
				? R.drawable.ic_wo_sth_wrong
				: hasNotifications
				? R.drawable.ic_wo_needs_attn
				: R.drawable.ic_wo_nothing_needs_attn);
		// The reload link is shown only after a failed load; a forced load also makes loadDataImpl
		// run the clean-up unconditionally.
		_reloadBtn.setVisibility(dataHolder.isFailedLoading() ? View.VISIBLE : View.GONE);
		_reloadBtn.setText(StringTools.underline(getStringFromResId(R.string.Cmn_Btn_Reload)));
		_reloadBtn.setOnClickListener(new SafeClickListener()
		{
			@Override
			public void handle()
			{
				loadDataAndUpdateUI(LoadMode.FORCED);
			}
		});

		// Each scan container is visible only when the drill-down wizard is available and the scan
		// mode enables that tag type.
		final ScanTagMode scanTagMode = getContext().getThemeSettings().getScanTagMode();
		final boolean drillDownWizardAvailable = getContext().getThemeSettings().isDrillDownWizardAvailable();

		_scanTagQrContainer.setVisibility(drillDownWizardAvailable && scanTagMode.isQrTagsEnabled() ? View.VISIBLE : View.GONE);
		_scanTagQrLabel.setText(getStringFromResId(R.string.Cmn_Value_ScanQrTag));
		_scanTagQrBtn.setOnClickListener(new SafeClickListener()
		{
			@Override
			public void handle()
			{
				// The location lookup runs in the task's job, and the QR scan starts only in
				// handleResultImpl once the handler exists.
				executeTask(new InitWorkZoneWrapperTask()
				{
					@Override
					public void handleResultImpl(DashboardActivity activity, CreateWoScanTagHandler handler)
					{
						ScanTagButtonsHelper.onScanQrTag(activity, handler);
					}
				});
			}
		});

		_scanTagNfcContainer.setVisibility(drillDownWizardAvailable && scanTagMode.isNfcTagsEnabled() ? View.VISIBLE : View.GONE);
		_scanTagNfcLabel.setText(getStringFromResId(R.string.Cmn_Value_ReadNfcTag));
		_scanTagNfcBtn.setOnClickListener(new SafeClickListener()
		{
			@Override
			public void handle()
			{
				// Same flow as the QR button, ending in the NFC scan helper instead.
				executeTask(new InitWorkZoneWrapperTask()
				{
					@Override
					public void handleResultImpl(DashboardActivity activity, CreateWoScanTagHandler handler)
					{
						ScanTagButtonsHelper.onScanNfcTag(activity, handler);
					}
				});
			}
		});
	}

	@Override
	public void onOkResult(int requestCode, Intent data)
	{
		super.onOkResult(requestCode, data);
		// Null while no scan has been started, so results for other requests are only passed to
		// the base class.
		if (_scanTagHandler != null)
		{
			_scanTagHandler.handleOnOkResult(this, requestCode, data);
		}
	}

	@Override
	public void onPrepareOptionsMenu(DataHolder dataHolder)
	{
		super.onPrepareOptionsMenu(dataHolder);
		_menuItemPrefs.setVisible(getContext().getThemeSettings().canEditPrefs());
	}

	@Override
	public void restoreDataState(BundleReader in)
	{
		super.restoreDataState(in);
		// The key must match the one used in saveDataState.
		_scanTagHandler = in.getMibetroParcelable("scanTagHandler");
	}

	@Override
	public void saveDataState(BundleWriter out)
	{
		super.saveDataState(out);
		out.putMibetroParcelable("scanTagHandler", _scanTagHandler);
	}

	/**
	 * Carries a failure flag, the needs-attention count and the single work order id used when
	 * that count is 1.
	 */
	public static class DataHolder extends AbstractDataHolder
	{
		private boolean _failedLoading;
		private int _needsAttentionCount;
		/**
		 * Set to 0 when the server does not support the count, since only the count-based path
		 * supplies an id.
		 */
		private int _needsAttentionWoId;

		public DataHolder() {}

		/**
		 * Reads the fields in the same order writeToParcel writes them (boolean, then two ints);
		 * reordering either side corrupts restored state.
		 */
		public DataHolder(ParcelReader parcelReader)
		{
			super(parcelReader);
			_failedLoading = parcelReader.readBool();
			_needsAttentionCount = parcelReader.readInt();
			_needsAttentionWoId = parcelReader.readInt();
		}

		/**
		 * Copies all three fields after the base class copies its own.
		 */
		public DataHolder(DataHolder source)
		{
			super(source);
			_failedLoading = source._failedLoading;
			_needsAttentionCount = source._needsAttentionCount;
			_needsAttentionWoId = source._needsAttentionWoId;
		}

		public int getNeedsAttentionCount()
		{
			return _needsAttentionCount;
		}

		public int getNeedsAttentionWoId()
		{
			return _needsAttentionWoId;
		}

		public boolean isFailedLoading()
		{
			return _failedLoading;
		}

		public void setFailedLoading(boolean failedLoading)
		{
			_failedLoading = failedLoading;
		}

		public void setNeedsAttentionCount(int needsAttentionCount)
		{
			_needsAttentionCount = needsAttentionCount;
		}

		public void setNeedsAttentionWoId(int needsAttentionWoId)
		{
			_needsAttentionWoId = needsAttentionWoId;
		}

		@Override
		public void writeToParcel(ParcelWriter out)
		{
			super.writeToParcel(out);
			out.writeBool(_failedLoading);
			out.writeInt(_needsAttentionCount);
			out.writeInt(_needsAttentionWoId);
		}
	}

	public static class DataSource extends AbstractDataSource<DataHolder>
	{
		private static final long CLEAN_UP_INTERVAL = DateTools.MILLISECONDS_IN_HOUR;
		private static final String CLEAN_UP_ACTION_NAME = "DbCleanUp";

		public DataSource()
		{
			// The base class receives the PersistIsLoadedState.ReLoadAfterRestore policy; the
			// parcel constructor below leaves that to the stored state.
			super(PersistIsLoadedState.ReLoadAfterRestore);
		}

		private DataSource(ParcelReader parcelReader)
		{
			super(parcelReader);
		}

		@Override
		public DataHolder createEmptyDataHolder()
		{
			return new DataHolder();
		}

		@Override
		public DataHolder loadDataImpl(DataHolder dataHolder, boolean forcedLoad, DataSourceLoadingContext ctx)
		{
			CleanupHelper cleanupHelper = new CleanupHelper();
			// Clean-up runs on every forced load, such as the reload link or swipe refresh, and
			// otherwise only when the helper reports it is ready.
			if (forcedLoad || cleanupHelper.isCleanUpReady(ctx))
			{
				cleanupHelper.cleanUp(ctx);
			}

			final DataHolder result = new DataHolder();
			boolean failedLoading = false;
			try
			{
				// The notifications list message is sent first on both server paths, so its
				// failure also marks the whole load as failed.
				ctx.getHttpClient().sendMessage(new NotificationsListMessage());
				if (ServerVersionHelper.isNeedAttentionWOsCountSupported(ctx.getUserData()))
				{
					NeedsAttentionWoCountMessage needsAttentionMsg = new NeedsAttentionWoCountMessage();
					ctx.getHttpClient().sendMessage(needsAttentionMsg);
					// getSingleWoId supplies the work order the title click opens directly when
					// the count is 1.
					result.setNeedsAttentionCount(needsAttentionMsg.getCount());
					result.setNeedsAttentionWoId(needsAttentionMsg.getSingleWoId());
				}
				else
				{
					// Older servers: count comes from locally stored notifications
					result.setNeedsAttentionCount(ctx.getWoNotificationsManager().getLegacyNeedsAttentionNotificationsCount());
					result.setNeedsAttentionWoId(0);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "Failed refreshing notifications on Dashboard screen", e);
				failedLoading = true;
			}
			result.setFailedLoading(failedLoading);
			return result;
		}
	}

	/**
	 * Delegated action that opens GreetingActivity on whichever activity runs it; the ParcelReader
	 * constructor lets the action be rebuilt from a parcel.
	 */
	public static class ShowGreetingAction extends SimpleDelegatedUIAction<BaseActivity>
	{
		public ShowGreetingAction()
		{
		}

		public ShowGreetingAction(ParcelReader in)
		{
			super(in);
		}

		@Override
		public void showUI(BaseActivity activity)
		{
			GreetingActivity.show(activity);
		}
	}

	/**
	 * Shared base for the two scan buttons: the final methods build the location-based handler,
	 * and subclasses only choose which scan to start in handleResultImpl.
	 */
	public abstract static class InitWorkZoneWrapperTask extends MibetroAsyncTask<DashboardActivity, WorkZoneWrapper>
	{
		public InitWorkZoneWrapperTask()
		{
			super(AsyncTaskKind.LOAD);
		}

		@Override
		public final WorkZoneWrapper makeBackgroundJob()
		{
			// Loads a SimpleBestLocationDataSource through the task's loading context and wraps
			// its holder in a WorkZoneWrapper for the lookup result handler.
			DataSourceLoadingContext ctx = getDataSourceLoadingContext();
			AbstractDataSource<BestLocationDataHolder> bestLocationDS = new SimpleBestLocationDataSource();
			ctx.loadDataSource(bestLocationDS, true);

			return new WorkZoneWrapper(bestLocationDS.getDataHolder());
		}

		@Override
		public final void handleResult(WorkZoneWrapper workZoneWrapper, DashboardActivity activity)
		{
			// The handler is stored on the activity before handleResultImpl starts the scan, so
			// that onOkResult can route the SCAN_TAG_FOR_CREATE_WO result to it and saveDataState
			// can persist it.
			activity._scanTagHandler = new CreateWoScanTagHandler(RequestCodes.SCAN_TAG_FOR_CREATE_WO, new StartCreateWoLookupResultHandler(workZoneWrapper));
			handleResultImpl(activity, activity._scanTagHandler);
		}

		public abstract void handleResultImpl(DashboardActivity activity, CreateWoScanTagHandler scanTagHandler);
	}
}
