/*
 * Lookup result for the create-work-order flow: it adds the work zone and current asset to the
 * base tag data and writes them to the parcel after the base field.
 * StartCreateWoLookupResultHandler reads the asset's limited-access flag and the work zone from
 * it.
 */
package com.mibetro.customerportal.ui.tags.lookup.result;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.drilldown.CurrentAssetDataHolder;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.tags.data.TagData;

public class CreateWoTagLookupResult extends BaseTagLookupResult {
	private final WorkZone _workZone;
	private final CurrentAssetDataHolder _currentAsset;

	public CreateWoTagLookupResult(final TagData tagData,
	                               final WorkZone workZone,
	                               final CurrentAssetDataHolder currentAsset) {
		super(tagData);
		_workZone = workZone;
		_currentAsset = currentAsset;
	}

	/**
	 * Order must match writeToParcel: tag data via super, then work zone, then asset.
	 */
	private CreateWoTagLookupResult(final ParcelReader parcelReader) {
		super(parcelReader);
		_workZone = parcelReader.readMibetroParcelable();
		_currentAsset = parcelReader.readMibetroParcelable();
	}

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
		super.writeToParcel(parcelWriter);
		parcelWriter.writeMibetroParcelable(_workZone);
		parcelWriter.writeMibetroParcelable(_currentAsset);
	}

	/**
	 * Any call throws IllegalStateException, so code handling this result type must not ask about
	 * anonymous reporting.
	 */
	@Override
	public boolean canReportAnonymously() {
		throw new IllegalStateException("Should never get called in Create WO wizard workflow");
	}

	public CurrentAssetDataHolder getCurrentAsset() {
		return _currentAsset;
	}

	public WorkZone getWorkZone() {
		return _workZone;
	}

}
