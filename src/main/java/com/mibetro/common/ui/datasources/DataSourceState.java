/*
 * Three loading states of a data source, each paired with a fixed integer id from 0 to 2.
 */
package com.mibetro.common.ui.datasources;

public enum DataSourceState {
    NOT_LOADED(0),
    LOADING(1),
    LOADED(2);
    private final int _stateId;

    DataSourceState(final int stateId) {
        _stateId = stateId;
    }

    ;
}
