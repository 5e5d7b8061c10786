/*
 * Item holder whose item is an IssueSearchWoItem. The accessors for the search result and the task
 * search term delegate to that item.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.IssueSearchWoItem;
import com.mibetro.customerportal.ui.createwo.WoItem;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;

public class IssueSearchWoItemDataHolder extends WoItemDataHolder {
	// Constructor for reading from Parcel
	private IssueSearchWoItemDataHolder(ParcelReader in) {
		super(in);
	}
	
	public IssueSearchWoItemDataHolder(CreateWoWizard.Config config, int disambiguationId) {
		// Starts a fresh issue-search item keyed by the disambiguation id.
		super(config, new IssueSearchWoItem(disambiguationId));
	}
	
	public IssueSearchWoItemDataHolder(CreateWoWizard.Config config, WoItem woItem) {
		super(config, woItem);
	}

	public IssueSearchResult getIssueSearchResult() {
		return getWoItem().getIssueSearchResult();
	}

	@Override
	public IssueSearchWoItem getWoItem() {
		// The cast assumes the holder was built around an IssueSearchWoItem. The WoItem
		// constructor accepts any item, and another type throws ClassCastException here.
		return (IssueSearchWoItem) _woItem;
	}

	public void setIssueSearchResult(IssueSearchResult result) {
		getWoItem().setIssueSearchResult(result);
	}

	public void setTaskSearchTerm(String taskSearchTerm) {
		getWoItem().setTaskSearchTerm(taskSearchTerm);
	}
}
