/*
 * Abstract base for search-based item holders that adds no state of its own. Each constructor
 * forwards to WoItemDataHolder: from a parcel, from a config and an item, or as a copy of another
 * holder.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.WoItem;
import com.mibetro.customerportal.ui.createwo.WoItemDataHolder;

public abstract class BaseSearchWoItemDataHolder extends WoItemDataHolder {
	// Constructor for reading from Parcel
	public BaseSearchWoItemDataHolder(ParcelReader in) {
		super(in);
	}
	
	public BaseSearchWoItemDataHolder(CreateWoWizard.Config config, WoItem woItem) {
		super(config, woItem);
	}

	public BaseSearchWoItemDataHolder(WoItemDataHolder woItemDataHolder) {
		super(woItemDataHolder);
	}
}
