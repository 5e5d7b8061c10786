/*
 * Adapts providers that yield a single localized title: both final getScreenTitle variants ignore
 * the context and wrap the subclass's LS in a CompositeTitle, passing the data holder through when
 * given.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.corrigonet.MibetroContext;

public abstract class SimpleTitleProvider<DataHolderT extends IDataHolder>
        implements TitleProvider<DataHolderT> {
    @Override
    public final CompositeTitle getScreenTitle(MibetroContext context) {
        return new CompositeTitle(getSimpleScreenTitle());
    }

    @Override
    public final CompositeTitle getScreenTitle(MibetroContext context, DataHolderT dataHolder) {
        return new CompositeTitle(getSimpleScreenTitle(dataHolder));
    }

    public abstract LS getSimpleScreenTitle();

    public abstract LS getSimpleScreenTitle(DataHolderT dataHolder);
}
