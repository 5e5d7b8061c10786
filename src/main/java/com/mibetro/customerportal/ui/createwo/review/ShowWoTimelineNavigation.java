/*
 * Navigation step that is constructed with the dashboard activity as its target, but whose forward
 * navigation opens the timeline for one work order. It carries the work-order id and a new-order
 * flag and survives parcelling, so it can be queued and replayed later.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.customerportal.ui.DashboardActivity;
import com.mibetro.customerportal.ui.wo.WoTimelineActivity;

public class ShowWoTimelineNavigation extends BaseSimpleTargetNavigation {
	private final int _woId;
	private final boolean _isNewWo;
	
	public ShowWoTimelineNavigation(int woId, boolean isNewWo) {
		super(DashboardActivity.class);
		_woId = woId;
		_isNewWo = isNewWo;
	}
	
	/**
	 * Reads the base fields first, then the id and flag, in exactly the order writeToParcel writes
	 * them; changing one order without the other misreads the parcel.
	 */
	public ShowWoTimelineNavigation(ParcelReader in) {
		super(in);
		_woId = in.readInt(); 
		_isNewWo = in.readBool();
	}
	
	@Override
	public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity currentActivity) {
		// The third argument is always true here, and _isNewWo is passed through unchanged.
		WoTimelineActivity.show(currentActivity, _woId, true, _isNewWo);
		return CompoundNavigation.NavigationKind.ForwardNavigationDone;
	}
	
	@Override
	public void writeToParcel(ParcelWriter out)	{
		super.writeToParcel(out);
		out.writeInt(_woId);
		out.writeBool(_isNewWo);
	}
}
