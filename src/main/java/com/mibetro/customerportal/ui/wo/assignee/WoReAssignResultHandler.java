/*
 * Applies the chosen assignee to one work order. The work order id and concurrency id are captured
 * at creation and parcelled with the handler. A SAVE task sends WoReAssignMessage in the
 * background, then either shows the missing-COI alert or refreshes the work order timeline.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.wo.RefreshWoTimelineNavigation;

public class WoReAssignResultHandler extends ReAssignResultHandler {
	private final int _woId;
	private final int _woCid;

	public WoReAssignResultHandler(int woId, int woCid) {
		_woId = woId;
		_woCid = woCid;
	}

	/**
	 * Reads superclass state first, then the two ids, in the order writeToParcel writes them.
	 */
	private WoReAssignResultHandler(ParcelReader reader) {
		super(reader);
		_woId = reader.readInt();
		_woCid = reader.readInt();
	}
	
	@Override
	public void handleResult(BaseActivity container, final ReAssignResult result) {
		container.executeTask(new MibetroAsyncTask<BaseActivity, Boolean>(AsyncTaskKind.SAVE) {

			@Override
			public void handleResult(Boolean isCoiMissing, BaseActivity container) {
				// The Boolean comes from makeBackgroundJob and is unboxed here.
				if (isCoiMissing) {
					container.alert(LS.fromResId(R.string.Cmn_DlgTitle_Error), AssigneeHelper.getAssigneeMissingCOIErrorMessage(result.getAssignee()));
				} else {					
					// Refreshing the timeline happens only when the reassignment did not fail on a
					// missing COI.
					container.applyCompoundNavigation(new RefreshWoTimelineNavigation());
				}
			}

			@Override
			public Boolean makeBackgroundJob() {
				// A null NTE recalculation state makes the message leave that key out of the
				// request.
				WoReAssignMessage msg = new WoReAssignMessage(_woId, _woCid, result.getAssignee().getServerId(), result.getNteRecalculationState());
				getContext().getHttpClient().sendMessage(msg);
				// The flag is read after sendMessage returns, because handleError is the only code
				// that sets it.
				return msg.isCoiMissing();
			}
		});
	}

	@Override
	public void writeToParcel(ParcelWriter out) {
		super.writeToParcel(out);
		out.writeInt(_woId);
		out.writeInt(_woCid);
	}
}
