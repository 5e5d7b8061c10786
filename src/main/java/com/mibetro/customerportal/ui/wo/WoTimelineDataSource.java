/*
 * Loads a work order's timeline by sending a WoTimelineMessage through the loading context's HTTP
 * client. It then puts the parsed WoTimeline into a holder made by the base createDataHolder. The
 * id and key given at construction are written after the base state in a parcel and read back in
 * that order, so a restored source can request the same order again.
 * PersistIsLoadedState.ReLoadAfterRestore is passed to the base.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public class WoTimelineDataSource extends AbstractDataSource<WoTimelineDataHolder> {
	
	private final int _woId;
	private final String _woKey;
	
	public WoTimelineDataSource(int woId, String woKey) {
		super(PersistIsLoadedState.ReLoadAfterRestore);
		_woId = woId;
		_woKey = woKey;
	}
	
	
	/**
	 * Reads the id and key after the base state, matching writeToParcel.
	 */
	public WoTimelineDataSource(final ParcelReader in ) {
        super(in);
        _woId = in.readInt();
        _woKey = in.readString();
    }
	
	@Override
	public WoTimelineDataHolder createEmptyDataHolder() {
		return new WoTimelineDataHolder();
	}

	@Override
	public WoTimelineDataHolder loadDataImpl(final WoTimelineDataHolder currentDataHolder,
			final boolean refresh, final DataSourceLoadingContext loadingContext) {
		
		// Both the id and the key go to the message; fillRequest sends the key when it is non-null
		// and the id otherwise.
		final WoTimelineMessage message = new WoTimelineMessage(_woId, _woKey);
		loadingContext.getHttpClient().sendMessage(message);
		
		// The holder is created only after sendMessage returns, and it takes the timeline that
		// handleResponse parsed during that call.
		final WoTimelineDataHolder dataHolder = createDataHolder(currentDataHolder);

		dataHolder.setWo(message.getWo());
		
		return dataHolder;
	}
	
	
	@Override
	public void writeToParcel(ParcelWriter out) {
		super.writeToParcel(out);
		out.writeInt(_woId);
		out.writeString(_woKey);
	}
}
