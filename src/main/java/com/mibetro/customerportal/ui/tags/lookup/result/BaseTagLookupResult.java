/*
 * Shared parcelable base for tag lookup results: it holds the scanned TagData, writes it first to
 * the parcel and reads it first back, and leaves the anonymous-reporting rule to each subclass.
 */
package com.mibetro.customerportal.ui.tags.lookup.result;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.tags.data.TagData;

public abstract class BaseTagLookupResult implements MibetroParcelable {
	private final TagData _tagData;

	public BaseTagLookupResult(TagData tagData) {
		_tagData = tagData;
	}

	public BaseTagLookupResult(final ParcelReader parcelReader) {
		_tagData = parcelReader.readMibetroParcelable();
	}

	/**
	 * TagLookupResult computes this from company and asset settings, while CreateWoTagLookupResult
	 * throws.
	 */
	public abstract boolean canReportAnonymously();

	public TagData getTagData() {
		return _tagData;
	}

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
		parcelWriter.writeMibetroParcelable(_tagData);
	}
}
