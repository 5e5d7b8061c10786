/*
 * Holds the loaded records of a list and a needs-search flag. The copy constructor copies the
 * record list so the two holders do not share it. Parcel layout is superclass state, a non-empty
 * flag, the records in the subclass's format, then needs-search.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListDataHolder<T> extends AbstractDataHolder implements ListDataHolder<T> {

	private boolean _needsSearch = false;

	private List<T> _records = new ArrayList<T>();

	public BaseListDataHolder() {
	}

	public BaseListDataHolder(BaseListDataHolder<T> dataHolder) {
		super(dataHolder);
		_needsSearch = dataHolder._needsSearch;
		_records = new ArrayList<T>(dataHolder._records);
	}

	public BaseListDataHolder(ParcelReader parcel) {
		super(parcel);
		// The flag records whether the list was non-empty when written; if it is set but reading
		// yields null or an empty list, loading fails with IllegalStateException instead of
		// silently losing records.
		final boolean recordsSaved = parcel.readBool();
		_records = readRecordsFromParcel(parcel);
		if (recordsSaved) {
			if (_records == null || _records.isEmpty()) {
				final String msg = "Failed to restore _records from serialized state";
				Log.e(TAG, msg);
				throw new IllegalStateException(msg);
			}
		}
		_needsSearch = parcel.readBool();
	}

	@Override
	public List<T> getRecords() {
		// Returns the live list, so changes by callers change this holder.
		return _records;
	}

	public final void setRecords(List<T> setRecords) {
		// Stores the reference without copying; a null argument makes later clearRecords,
		// addRecords and writeToParcel throw.
		this._records = setRecords;
	}

	public final void clearRecords() {
		_records.clear();
	}

	public final void addRecords(List<T> addRecords) {
		_records.addAll(addRecords);
	}

	public boolean isNeedsSearch() {
		return _needsSearch;
	}

	public void setNeedsSearch(boolean needsSearch) {
		_needsSearch = needsSearch;
	}

	public abstract List<T> readRecordsFromParcel(ParcelReader parcel);

	@Override
	public void writeToParcel(ParcelWriter out) {
		super.writeToParcel(out);

		// This order must match the parcel constructor: flag, records, then needs-search.
		out.writeBool(!_records.isEmpty());
		writeRecordsToParcel(out, _records);
		out.writeBool(_needsSearch);
	}

	public abstract void writeRecordsToParcel(ParcelWriter out, List<T> records);

}
