/*
 * Keeps a screen's current data holder, the time it was last set, a one-shot forced-refresh flag
 * and an in-progress flag. loadData passes the current holder to the subclass's loadDataImpl and
 * stores the result through setDataHolder, which marks the holder as after first load and stamps
 * the time. It then records whether that load was forced. The parcel constructor must read in the
 * same order writeToParcel writes: the persist mode comes first, and the holder and timestamp
 * follow only in PersistState mode.
 */
package com.mibetro.common.ui.datasources;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class AbstractDataSource<DataHolderT extends IDataHolder> implements DataSource<DataHolderT> {
	protected final String TAG = getClass().getSimpleName();

    /**
     * Monitor shared by isInProgress, setInProgress and isLoaded.
     */
    private final Object _lock = new Object();

    private final PersistIsLoadedState _persistIsLoadedState;
	private DataHolderT _dataHolder;
	
	private long _loadedTimestamp;
	/**
	 * Set by loadData to its forceRefresh argument and cleared by the next checkAfterForcedRefresh
	 * call.
	 */
	private boolean _afterForcedRefresh;
	private boolean _inProgress;

	public AbstractDataSource(final PersistIsLoadedState persistIsLoadedState) {
	    _persistIsLoadedState = persistIsLoadedState;
	}

    public AbstractDataSource(final ParcelReader parcel) {
        _persistIsLoadedState = (PersistIsLoadedState) parcel.readSerializable();
        // In any mode other than PersistState nothing more is read, so the holder stays null and
        // isLoaded reports false until the source loads again.
        if (shouldPersistLoadedState()) {
            _dataHolder = (DataHolderT) parcel.readMibetroParcelable();
            _loadedTimestamp = parcel.readLong();
        }
    }

	@Override
    public boolean checkAfterForcedRefresh(){
        boolean result = _afterForcedRefresh;
        _afterForcedRefresh = false;
        return result;
    }
	
	/**
	 * A non-null holder goes to Tools.copyInstance; with no holder yet, createEmptyDataHolder
	 * supplies the starting one.
	 */
	public DataHolderT createDataHolder(final DataHolderT sourceDataHolder){
		return sourceDataHolder != null 
			? Tools.copyInstance(sourceDataHolder)
			: createEmptyDataHolder();
	}

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isProgressUIEnabled() {
        return true;
    }

    public abstract DataHolderT createEmptyDataHolder();
	
	@Override
	public DataHolderT getDataHolder() {
		return _dataHolder;
	}

	@Override
    public final long getLoadedTimestamp(){
        return _loadedTimestamp;
    }

	@Override
    public final boolean isInProgress() {
	    synchronized (_lock) {
	        return _inProgress;
	    }
	}
	
    @Override
    public final boolean isLoaded(){
        synchronized (_lock) {
            return _dataHolder != null;
        }
    }
    
    @Override
    public final boolean isNotLoaded(){
		return !isLoaded();
	}
    
    @Override
    public final void loadData(final boolean forceRefresh, final DataSourceLoadingContext loadingContext){
		// _dataHolder is null before the first load. loadDataImpl must return a non-null instance
		// other than the stored one, because setDataHolder rejects both.
		final DataHolderT dataHolder = loadDataImpl(_dataHolder, forceRefresh, loadingContext);
		setDataHolder(dataHolder);
		_afterForcedRefresh = forceRefresh;
	}
	
	public abstract DataHolderT loadDataImpl(DataHolderT dataHolder, 
	        boolean forceRefresh, final DataSourceLoadingContext loadingContext);
	
	@Override
	public void setDataHolder(final DataHolderT dataHolder) {
		// The check is by identity only, so an equal but distinct holder is accepted. dataHolder
		// must be non-null, because it is marked before it is stored.
		if (_dataHolder == dataHolder)
			throw new RuntimeException("Attempt to set the same DataHolder we already have in DataSource");
		dataHolder.setAfterFirstLoad(true);
		_dataHolder = dataHolder;
		// The time is taken when the holder is set, after loading has finished, not when loading
		// began.
		_loadedTimestamp = CurrentTimeProvider.currentLocalTime();
	}
	
	@Override
	public final void setInProgress(final boolean inProgress) {
	    synchronized (_lock) {
	        _inProgress = inProgress;
	    }
	}

    @Override
    public void writeToParcel(final ParcelWriter writer) {
        writer.writeSerializable(_persistIsLoadedState);
        if (shouldPersistLoadedState()) {
            // A null holder is allowed and is written as is. A non-null holder must be
            // MibetroParcelable.
            if (_dataHolder != null && !(_dataHolder instanceof MibetroParcelable)) {
                throw new RuntimeException("DataSource is set to persist state, but corresponding DataHolder is not " +
                        "MibetroParcelable. " + _dataHolder.getClass().getName());
            }
            writer.writeMibetroParcelable((MibetroParcelable) _dataHolder);
            writer.writeLong(_loadedTimestamp);
        }
    }

    /**
     * True only for PersistState; ReLoadAfterRestore and any other mode keep the holder and
     * timestamp out of the parcel.
     */
    public final boolean shouldPersistLoadedState() {
        return (PersistIsLoadedState.PersistState == _persistIsLoadedState);
    }
}
