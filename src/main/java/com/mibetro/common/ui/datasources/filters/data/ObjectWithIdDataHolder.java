/*
 * Keeps the selected item of an id-based filter, plus an "empty item" that means no filtering.
 * Both clear() and isEmpty() compare against that empty item, and they compare by id rather than
 * by reference. The selection and the empty item are saved and restored through the Parcel, in
 * matching order.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Displayable;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.utils.ObjectWithId;

public class ObjectWithIdDataHolder<T extends ObjectWithId & MibetroParcelable & Displayable> implements FilterDataHolder {

    /**
     * This may be null. In that case a null selection is what makes the holder empty.
     */
    private T _emptyItem;

    private T _currentSelection;

    public ObjectWithIdDataHolder(T emptyItem) {
        _emptyItem = emptyItem;
        // A new holder starts out empty: its selection is the empty item itself.
        _currentSelection = emptyItem;
    }

    @Override
    public final void clear() {
        _currentSelection = _emptyItem;
    }

    public final T getCurrentSelection() {
        return _currentSelection;
    }

    public final T getEmptyItem() {
        return _emptyItem;
    }

    @Override
    public final boolean isEmpty() {
        if (_emptyItem == null) {
            return _currentSelection == null;
        }
        // Two items match when their ids are equal, even if they are different objects. For
        // example, a selection with id 0 equals an empty item with id 0. Here the selection must
        // not be null, since getId() is called on it.
        return _currentSelection.getId() == _emptyItem.getId();
    }

    @Override
    public void mergeBaseDataHolder(FilterDataHolder dataHolder) {
        // empty
    }

    public final void setCurrentSelection(T currentSelection) {
        _currentSelection = currentSelection;
    }

    /**
     * Only the reference point changes. The current selection stays the same, so isEmpty() can
     * give a different answer right away.
     */
    public void setEmptyItem(T emptyItem) {
        _emptyItem = emptyItem;
    }

    // parcelable

    public ObjectWithIdDataHolder(ParcelReader reader) {
        // The read order is selection, then empty item, which is the order writeToParcel uses.
        _currentSelection = reader.readMibetroParcelable();
        _emptyItem = reader.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeMibetroParcelable(_currentSelection);
        parcel.writeMibetroParcelable(_emptyItem);
    }
}
