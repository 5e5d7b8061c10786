/*
 * Data source whose load does no outside work: it returns a holder built from the current one or,
 * on the first load, a new empty one. It is built in ReLoadAfterRestore mode, so its holder is not
 * parcelled and it loads again after restore. SimpleEmptyDataSource supplies a plain
 * AbstractDataHolder as its empty holder.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.ParcelReader;

/**
 * Just set of dataHolder
 */
public abstract class EmptyDataSource<DataHolderT extends IDataHolder> extends AbstractDataSource<DataHolderT> {
	public EmptyDataSource() {
        // This data source doesn't need to be restored immediately
        super(PersistIsLoadedState.ReLoadAfterRestore);
	}

    public EmptyDataSource(final ParcelReader reader) {
        super(reader);
    }

	@Override
	public DataHolderT loadDataImpl(final DataHolderT dataHolder, final boolean forceRefresh, final DataSourceLoadingContext loadingContext) {
		// dataHolder is null on the first load, so createEmptyDataHolder is used then.
		return createDataHolder(dataHolder);
	}

    public static final class SimpleEmptyDataSource extends EmptyDataSource<IDataHolder> {
        public SimpleEmptyDataSource() {
            super();
        }

        public SimpleEmptyDataSource(final ParcelReader reader) {
            super(reader);
        }

        @Override
        public IDataHolder createEmptyDataHolder() {
            return new AbstractDataHolder();
        }

    }
}
