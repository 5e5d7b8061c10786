/*
 * Online list holder that adds paging state on top of the records: a has-more flag, a count of
 * loaded items and a last-needs-search flag. Records are parceled as a typed list. The three extra
 * fields are appended after the superclass state in the same order they are read.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

public class BaseOnlineListDataHolder<T extends MibetroParcelable> extends BaseListDataHolder<T>
		implements OnlineListDataHolder<T> {

	private boolean _lastNeedsSearch;

	private boolean _hasMore;

	private int _numberOfLoadedItems;

	public BaseOnlineListDataHolder() {
		this._lastNeedsSearch = false;
		this._hasMore = false;
		this._numberOfLoadedItems = 0;
	}

	public BaseOnlineListDataHolder(BaseOnlineListDataHolder<T> dataHolder) {
		super(dataHolder);
		// A copy keeps the loaded count but resets both flags to false.
		_lastNeedsSearch = false;
		_hasMore = false;
		_numberOfLoadedItems = dataHolder._numberOfLoadedItems;
	}

	public BaseOnlineListDataHolder(ParcelReader parcel) {
		super(parcel);
		_lastNeedsSearch = parcel.readBool();
		_hasMore = parcel.readBool();
		_numberOfLoadedItems = parcel.readInt();
	}

	public boolean hasMoreItems() {
		return _hasMore;
	}

	public int getNumberOfLoadedItems() {
		return _numberOfLoadedItems;
	}

	public boolean isLastNeedsSearch() {
		return _lastNeedsSearch;
	}

	public void setLastNeedsSearch(boolean lastNeedsSearch) {
		_lastNeedsSearch = lastNeedsSearch;
	}

	public void setHasMore(boolean hasMore) {
		_hasMore = hasMore;
	}

	/**
	 * The count accumulates: two pages of 20 give 40.
	 */
	public void increaseNumberOfLoadedItems(int value) {
		_numberOfLoadedItems += value;
	}

	/**
	 * Only the count goes back to 0; the records stay and must be cleared separately, for example
	 * with clearRecords.
	 */
	public void resetPaging() {
		_numberOfLoadedItems = 0;
	}

	public List<T> readRecordsFromParcel(ParcelReader parcel) {
		// Records are stored as a typed list, which relies on T being MibetroParcelable.
		return parcel.readTypedList();
	}

	public void writeRecordsToParcel(ParcelWriter out, List<T> records) {
		out.writeTypedList(records);
	}

	/**
	 * Written after the superclass state in the order the parcel constructor reads them:
	 * last-needs-search, has-more, count.
	 */
	@Override
	public void writeToParcel(ParcelWriter out) {
		super.writeToParcel(out);
		out.writeBool(_lastNeedsSearch);
		out.writeBool(_hasMore);
		out.writeInt(_numberOfLoadedItems);
	}

}
