/*
 * Adapts one async task to the data-source loading and message-sending contracts. Almost every
 * getter goes through getContext(), which asks the task for its MibetroContext on each call, so a
 * context change on the task shows up here at once. loadDataSource records each data source it
 * loads, together with the reload flag used, so repeated requests from the same task are skipped.
 * The one exception is a later forced reload of a source that was first loaded normally.
 * sendMessageOnline shows the task's progress UI and then hands the message to the context's HTTP
 * client.
 */
package com.mibetro.common.ui.asynctask;

import android.content.Context;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.Formatter;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.staticdata.CompanySettings;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.ThemeSettings;
import com.mibetro.customerportal.network.HttpClient;
import com.mibetro.customerportal.network.UserData;
import com.mibetro.customerportal.network.messages.JsonMessage;
import com.mibetro.customerportal.notifications.WoNotificationsManager;
import com.mibetro.customerportal.ui.createwo.LastWorkZoneManager;
import com.mibetro.customerportal.workzone.WorkZoneSettingsManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance per async task. Every getter forwards to the task's MibetroContext, and the map
 * remembers which data sources this task has already loaded. Nothing here is synchronized.
 */
final class InternalDataSourceLoadingContext implements DataSourceLoadingContext,
		MessageSender {
	private final String TAG = InternalDataSourceLoadingContext.class
			.getSimpleName();
	private final MibetroAsyncTask<?, ?> _asyncTask;

	/**
	 * The value is the forceReload flag of the last load, and a missing key means the source was
	 * never loaded here. Lookup depends on DataSource's equals and hashCode.
	 */
	private final Map<DataSource, Boolean> _loadedDataSources = new HashMap<DataSource, Boolean>();

	public InternalDataSourceLoadingContext(MibetroAsyncTask<?, ?> asyncTask) {
		// Rejecting null here lets every getter below dereference _asyncTask without checks.
		if (null == asyncTask) {
			throw new IllegalArgumentException("asyncTask is null");
		}
		_asyncTask = asyncTask;
	}

	@Override
	public Context getAndroidContext() {
		return _asyncTask.getAndroidContext();
	}

	@Override
	public CompanySettings getCompanySettings() {
		return this.getContext().getCompanySettings();
	}

	@Override
	public MibetroContext getContext() {
		return _asyncTask.getContext();
	}

	@Override
	public CommonPersistenceHelper getDBHelper() {
		return this.getContext().getDBHelper();
	}

	@Override
	public Formatter getFormatter() {
		return this.getContext().getFormatter();
	}

	@Override
	public HttpClient getHttpClient() {
		return this.getContext().getHttpClient();
	}

	@Override
	public LastWorkZoneManager getLastWorkZoneManager() {
		return this.getContext().getLastWorkZoneManager();
	}

	@Override
	public PrefManager getPrefManager() {
		return this.getContext().getPrefManager();
	}

	@Override
	public StaticDataManager getStaticData() {
		return this.getContext().getStaticData();
	}

	@Override
	public String getString(LS locStr) {
		return this.getContext().getString(locStr);
	}

	@Override
	public String getStringFromResId(int resId, Serializable... params) {
		// Wraps the resource id and its arguments in an LS, so resource strings are resolved the
		// same way as other localized strings.
		return this.getString(LS.fromResId(resId, params));
	}

	@Override
	public ThemeSettings getThemeSettings() {
		return this.getContext().getThemeSettings();
	}

	@Override
	public UserData getUserData() {
		return this.getContext().getUserData();
	}

	@Override
	public UserSettingsManager getUserSettingsManager() {
		return this.getContext().getUserSettingsManager();
	}

	@Override
	public WoNotificationsManager getWoNotificationsManager() {
		return this.getContext().getWoNotificationsManager();
	}

	@Override
	public WorkZoneSettingsManager getWorkZoneSettingsManager() {
		return this.getContext().getWorkZoneSettingsManager();
	}

	@Override
	public boolean isCP3Enabled() {
		return this.getContext().isCP3Enabled();
	}

	@Override
	public boolean isLoggedIn() {
		return this.getContext().isLoggedIn();
	}

	@Override
	public void loadDataSource(DataSource dataSource, boolean forceReload) {
		// The lookup returns a Boolean rather than a boolean, so null can tell "never loaded"
		// apart from "loaded normally".
		final Boolean alreadyReloaded = _loadedDataSources.get(dataSource);
		// There are four cases. No entry means load. An entry of false with forceReload true means
		// reload, and the entry becomes true. An entry of false with forceReload false means skip.
		// An entry of true always means skip. For example, calling (ds,false), (ds,true),
		// (ds,true) loads, reloads, then skips.
		if (null == alreadyReloaded || (!alreadyReloaded && forceReload)) {
			Log.i(TAG, "Loading DS: " + dataSource + " mode = " + forceReload + ".");
			dataSource.loadData(forceReload, this);
			// The entry is written only after loadData returns. If loadData throws, nothing is
			// recorded, and a later call tries the load again.
			_loadedDataSources.put(dataSource, forceReload);

		} else {
			Log.i(TAG, "Skip loading " + dataSource
					+ " mode = " + forceReload
					+ " because it was already loaded in this async task.");
		}
	}

	@Override
	public void sendMessageOnline(JsonMessage msg) {
		// Progress is shown before the send starts.
		_asyncTask.showProgressUI();
		this.getContext().getHttpClient().sendMessage(msg);

	}

}
