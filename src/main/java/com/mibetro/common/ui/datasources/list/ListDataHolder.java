package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.ui.datasources.IDataHolder;

import java.util.List;

public interface ListDataHolder<T> extends IDataHolder {
    /**
     * Online sources compare each new page against these records.
     */
    List<T> getRecords();

    /**
     * Flag means if "else" ((other) text) button is needed for quick search
     */
    public boolean isNeedsSearch();
}
