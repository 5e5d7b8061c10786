/*
 * Result of the initial issue-search step. It extends the base result, which carries the work-zone
 * wrapper and the zone auto-select flag, with the chosen issue item, the search term, a work-order
 * key and an auto-disambiguate-asset flag. The fields are final and set once from the constructor
 * or a parcel.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.BaseInitialStepResult;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.tasks.IssueSearchItem;

public class IssueWrapper extends BaseInitialStepResult {
	private final IssueSearchItem _issueSearchItem;
	private final String _issueSearchTerm;
	private final String _woKey;
	private final boolean _isAutoDisambiguateAsset;
	
	public IssueWrapper(IssueSearchItem issueSearchItem, String issueSearchTerm, String woKey, WorkZoneWrapper workZoneWrapper, boolean isAutoSelectWorkZone, boolean isAutoDisambiguateAsset) {
		super(workZoneWrapper, isAutoSelectWorkZone);
		_issueSearchItem = issueSearchItem;
		_issueSearchTerm = issueSearchTerm;
		_woKey = woKey;
		_isAutoDisambiguateAsset = isAutoDisambiguateAsset;
	}

	/**
	 * The base fields are read first through super(in), then this class's four fields in the order
	 * writeToParcel writes them.
	 */
	private IssueWrapper(ParcelReader in) {
		super(in);
		_issueSearchItem = in.readMibetroParcelable();
		_issueSearchTerm = in.readString();
		_woKey = in.readString();
		_isAutoDisambiguateAsset = in.readBool();
	}

	public IssueSearchItem getIssueSearchItem() {
		return _issueSearchItem;
	} 

	public String getIssueSearchTerm() {
		return _issueSearchTerm;
	}

	public String getWoKey() {
		return _woKey;
	}

	public boolean isAutoDisambiguateAsset() {
		return _isAutoDisambiguateAsset;
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		// The base state goes first so that the parcel constructor's super(in) consumes it before
		// the fields below.
		super.writeToParcel(out);
		out.writeMibetroParcelable(_issueSearchItem);
		out.writeString(_issueSearchTerm);
		out.writeString(_woKey);
		out.writeBool(_isAutoDisambiguateAsset);
	}
}
