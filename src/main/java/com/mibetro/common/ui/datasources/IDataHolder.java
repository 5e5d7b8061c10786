package com.mibetro.common.ui.datasources;

/**
 * Data shown by an activity, as loaded by its DataSource. Not parcelable by itself: a data source
 * that persists its loaded state needs a holder that is also MibetroParcelable.
 */
public interface IDataHolder {
    /**
     * Number of the loading task that produced this holder, so an outdated result can be told
     * from the latest one.
     */
    long getLoadingTaskNumber();

    /**
     * True once the holder has been set on its data source after a load.
     */
    boolean isAfterFirstLoad();

    void setAfterFirstLoad(boolean afterFirstLoad);
}
