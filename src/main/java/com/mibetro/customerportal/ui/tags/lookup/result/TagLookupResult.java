/*
 * Lookup result that pairs the tag data with asset info, used to decide whether anonymous
 * reporting is allowed; the asset info is parcelled after the base tag data.
 */
package com.mibetro.customerportal.ui.tags.lookup.result;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.login.AssetInfo;
import com.mibetro.customerportal.ui.tags.data.TagData;

public class TagLookupResult extends BaseTagLookupResult {
	private final AssetInfo _assetInfo;

	public TagLookupResult(final TagData tagData,
	                       final AssetInfo assetInfo) {
		super(tagData);
		_assetInfo = assetInfo;
	}

	private TagLookupResult(final ParcelReader parcelReader) {
		super(parcelReader);
		_assetInfo = parcelReader.readMibetroParcelable();
	}

	@Override
	public boolean canReportAnonymously() {
		// Both levels must allow it, and missing company info or asset info counts as not allowed:
		// a company that allows it with null asset info gives false, and both allowing it gives
		// true.
		final boolean allowedAtCompanyLevel =
				getTagData().getCompanyInfo() != null
				&&
				getTagData().getCompanyInfo().isAnonymousSubmissionAllowed();
		final boolean allowedAtAssetLevel = _assetInfo != null
		                                    &&
		                                    _assetInfo.isAnonymousSubmissionAllowed();
		return allowedAtCompanyLevel && allowedAtAssetLevel;
	}

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
		super.writeToParcel(parcelWriter);
		parcelWriter.writeMibetroParcelable(_assetInfo);
	}

}
