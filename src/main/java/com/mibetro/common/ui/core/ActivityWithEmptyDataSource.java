/*
 * Base for activities that need no loaded data: each one creates a new SimpleEmptyDataSource typed
 * with a plain IDataHolder.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;

import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;

public abstract class ActivityWithEmptyDataSource extends ActivityWithDataSource<EmptyDataSource.SimpleEmptyDataSource, IDataHolder> {
    public EmptyDataSource.SimpleEmptyDataSource createDataSource(Intent intent) {
        return new EmptyDataSource.SimpleEmptyDataSource();
    }
}
