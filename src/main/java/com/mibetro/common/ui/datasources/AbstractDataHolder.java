package com.mibetro.common.ui.datasources;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;

/**
 * Base holder state is only the first-load flag and a loading task number. writeToParcel, the
 * parcel constructor and the copy constructor must all cover the same two fields.
 */
public class AbstractDataHolder implements IDataHolder, MibetroParcelable {
    protected final String TAG = getClass().getSimpleName();

    // determines, are we loading data for the first time or it was loaded at least
    // once since activity creation
    private boolean _afterFirstLoad = false;

    // needed to detect, does loading result is last one or outdated and shouldn't be used
    private long _loadingTaskNumber;

    public AbstractDataHolder() {
    }

    public AbstractDataHolder(final ParcelReader parcel) {
        // Read order must match writeToParcel: boolean first, then long.
        _afterFirstLoad = parcel.readBool();
        _loadingTaskNumber = parcel.readLong();

    }

    public AbstractDataHolder(final AbstractDataHolder source) {
    	_loadingTaskNumber = source.getLoadingTaskNumber();
    	_afterFirstLoad = source._afterFirstLoad;
    }

    /**
     * Use this method carefully
     * @param target Source to clone
     * @param <T> Type of DataHolder to clone
     * @return Cloned instance
     */
    public static <T extends AbstractDataHolder & MibetroParcelable> T getDataHolderClone(T target) {
        return SerializationUtils.cloneViaParcel(target);
    }
    
    @Override
    public long getLoadingTaskNumber() {
		return _loadingTaskNumber;
	}

    @Override
	public boolean isAfterFirstLoad() {
		return _afterFirstLoad;
	}

	@Override
	public void setAfterFirstLoad(boolean afterFirstLoad) {
		_afterFirstLoad = afterFirstLoad;
	}

	@Override
    public void writeToParcel(final ParcelWriter writer) {
        writer.writeBool(_afterFirstLoad);
        writer.writeLong(_loadingTaskNumber);
    }
}
