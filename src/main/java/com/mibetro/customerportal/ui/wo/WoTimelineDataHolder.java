/*
 * Holds one WoTimeline on top of the base data-holder state. Parcels carry the base fields first
 * and the timeline after them. The copy constructor round-trips the timeline through a parcel
 * instead of sharing the reference.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.datasources.AbstractDataHolder;

public class WoTimelineDataHolder extends AbstractDataHolder {
	
	private WoTimeline _wo;

    public WoTimelineDataHolder() {
    }

    /**
     * The base reads its own part first, so the timeline comes next, mirroring writeToParcel.
     */
    public WoTimelineDataHolder(final ParcelReader in) {
        super(in);
        _wo = in.readMibetroParcelable();
    }

    public WoTimelineDataHolder(WoTimelineDataHolder holder) {
        super(holder);
        // SerializationUtils.cloneViaParcel is used so that the copy does not share the original
        // holder's WoTimeline reference.
        _wo = SerializationUtils.cloneViaParcel(holder._wo);
    }

	public WoTimeline getWo() {
		return _wo;
	}
	
	public void setWo(WoTimeline wo) {
		_wo = wo;
	}

    public void writeToParcel(ParcelWriter out) {
        super.writeToParcel(out);
		out.writeMibetroParcelable(_wo);
    }
}
