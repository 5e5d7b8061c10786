/*
 * Holds a free-text search pattern and the caret position in its edit field. The holder is empty
 * when the text is empty according to Tools.isEmpty, and clear() sets the text to null and the
 * cursor to 0. The text and the cursor are saved in a fixed order that subclasses add their own
 * fields after.
 */
package com.mibetro.common.ui.datasources.filters.data;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public class SearchPatternDataHolder implements FilterDataHolder {

    private String _value;

    /**
     * This is an index into the text. The setters store it as given and do not check it against
     * the text length.
     */
    private int _cursorPosition = 0;

    public SearchPatternDataHolder(String value) {
        _value = value;
    }

    public SearchPatternDataHolder(ParcelReader reader) {
        _value = reader.readString();
        // The read order matches writeToParcel: string first, then int.
        _cursorPosition = reader.readInt();
    }

    @Override
    public void clear() {
        _value = null;
        _cursorPosition = 0;
    }

    public int getCursorPosition() {
        return _cursorPosition;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public boolean isEmpty() {
        return Tools.isEmpty(_value);
    }

    @Override
    public void mergeBaseDataHolder(FilterDataHolder dataHolder) {
        // empty
    }

    public void setValue(String value) {
        // This places the cursor at the end of the text, for example at 3 for "abc". The value
        // must not be null, because its length is taken.
        setValue(value, value.length());
    }

    public void setValue(String value, int cursorPosition) {
        _value = value;
        _cursorPosition = cursorPosition;
    }

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeString(_value);
        parcel.writeInt(_cursorPosition);
    }
}
