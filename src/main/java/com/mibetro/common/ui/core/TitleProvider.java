package com.mibetro.common.ui.core;

import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Gives the screen title and subtitle. The one-argument form is used before data is loaded, the
 * two-argument form once a data holder is available.
 */
public interface TitleProvider<DataHolderT extends IDataHolder> {
    CompositeTitle getScreenTitle(MibetroContext context);

    CompositeTitle getScreenTitle(MibetroContext context, DataHolderT dataHolder);
}
