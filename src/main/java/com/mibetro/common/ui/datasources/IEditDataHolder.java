package com.mibetro.common.ui.datasources;

import android.content.Intent;

import com.mibetro.corrigonet.MibetroContext;

/**
 * Data holder of an edit screen. It creates the UI-side holder that the screen's views fill and
 * that is saved after validation.
 */
public interface IEditDataHolder<UIDataHolderT> extends IDataHolder {
    UIDataHolderT createDataHolder(MibetroContext context, Intent intent);
}
