/*
 * Records the issue-search outcome for a work-order item: the chosen issue, plus an optional task
 * and asset that the user picked later and override the issue's own values. The getters fall back
 * from the explicit picks to the issue search item, or to the work zone when the issue is the "no
 * match" entry. handleAssetTaskStateResponse stores the server's offline and default-task flags.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.checks.SimpleWarningData;
import com.mibetro.customerportal.ui.createwo.tasks.AssetListItem;

/** Encapsulates the final answer given by the user during issue search / lookup */
public class IssueSearchResult implements MibetroParcelable {
	private final IssueWrapper _issueWrapper;
	
	private final SimpleWarningData _offlineAssetWarningData;
	private BaseOnlineListDataObject _taskListItem;
	private AssetListItem _assetListItem;
	private boolean _isAssetListItemAutoSelected;
	private boolean _isAssetOffline;
	private boolean _isDefaultTask;
	
	public IssueSearchResult(IssueWrapper issueWrapper) {
		_offlineAssetWarningData = new SimpleWarningData();
		_issueWrapper = issueWrapper;
	}

	/**
	 * The read order mirrors writeToParcel, with the warning data first, then the wrapper; the
	 * picked task and asset may be absent and come back as null.
	 */
	private IssueSearchResult(ParcelReader in) {
		_offlineAssetWarningData = in.readMibetroParcelable();
		_issueWrapper = in.readMibetroParcelable();
		_taskListItem = in.readMibetroParcelable();
		_assetListItem = in.readMibetroParcelable();
		_isAssetListItemAutoSelected = in.readBool();
		_isAssetOffline = in.readBool();
		_isDefaultTask = in.readBool();
	}

	/**
	 * The picked asset wins. Otherwise a no-match issue falls back to the work zone's asset, and a
	 * matched issue uses the search item's asset id.
	 */
	public int getAssetId() {
		return (_assetListItem != null) ?  _assetListItem.getServerId()
			: (isNoMatchItem()) ? _issueWrapper.getWorkZoneWrapper().getWorkZone().getAssetId() : _issueWrapper.getIssueSearchItem().getAssetId();
	}
	
	public AssetListItem getAssetListItem() {
		return _assetListItem;
	}

	public IssueWrapper getIssueWrapper() {
		return _issueWrapper;
	}

	public SimpleWarningData getOfflineAssetWarningData() {
		return _offlineAssetWarningData;
	}

	public int getTaskId() {
		// The picked task wins. Otherwise a no-match issue yields 0 (no task), and a matched issue
		// uses the search item's task id.
		return (_taskListItem != null) ? _taskListItem.getServerId() : (isNoMatchItem())? 0 : _issueWrapper.getIssueSearchItem().getTaskId();
	}

	/**
	 * Only stores the two flags. Nothing here checks them against the current asset or task, so
	 * callers must call this again after changing either pick.
	 */
	public void handleAssetTaskStateResponse(boolean isAssetOffline, boolean isDefaultTask) {
		_isAssetOffline = isAssetOffline;
		_isDefaultTask = isDefaultTask;
	}

	public boolean hasTask() {
		// Agrees with getTaskId: false only when nothing was picked and the issue is the no-match
		// entry, which is exactly the case where getTaskId returns 0.
		return (_taskListItem != null) || !isNoMatchItem();
	}

	public boolean isAssetListItemAutoSelected() {
		return _isAssetListItemAutoSelected;
	}

	public boolean isAssetOffline() {
		return _isAssetOffline;
	}

	public boolean isDefaultTask() {
		return _isDefaultTask;
	}
	
	public boolean isNoMatchItem() {
		return _issueWrapper.getIssueSearchItem().isNoMatchItem();
	}

	public void setAssetListItem(AssetListItem assetListItem) {
		_assetListItem = assetListItem;
	}

	public void setAssetListItemAutoSelected(boolean isAutoSelected) {
		_isAssetListItemAutoSelected = isAutoSelected;
	}

	public void setTaskListItem(BaseOnlineListDataObject taskListItem) {
		_taskListItem = taskListItem;
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		out.writeMibetroParcelable(_offlineAssetWarningData);
		out.writeMibetroParcelable(_issueWrapper);
		out.writeMibetroParcelable(_taskListItem);
		out.writeMibetroParcelable(_assetListItem);
		out.writeBool(_isAssetListItemAutoSelected);
		out.writeBool(_isAssetOffline);
		out.writeBool(_isDefaultTask);
	}
}
