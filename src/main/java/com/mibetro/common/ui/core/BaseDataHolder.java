package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class BaseDataHolder implements MibetroParcelable {

    private boolean _isDirty = false;

    /**
     * Показать, что состояние датахолдера отличается от исходного значения
     */
    public boolean isDirty() {
        return _isDirty;
    }

    /**
     * Поставить состояние датахолдера в грязное
     * или инициализировать значением, отличным от исходного
     */

    public void setDirty(boolean value) {
        this._isDirty = value;
    }

    public BaseDataHolder() {
    }

    public BaseDataHolder(ParcelReader reader) {
        // Must read exactly what writeToParcel writes, in the same order; subclass fields follow
        // this flag.
        _isDirty = reader.readBool();
    }

    public void writeToParcel(ParcelWriter writer) {
        writer.writeBool(_isDirty);
    }

}
