package com.mibetro.common.ui.datasources;

/**
 * What a data source keeps of its loaded data when it is parceled.
 */
public enum PersistIsLoadedState {
    /**
     * The data holder and load time are parceled, so the restored source stays loaded.
     */
    PersistState,
    /**
     * Nothing loaded is parceled, so the restored source loads again.
     */
    ReLoadAfterRestore
}
