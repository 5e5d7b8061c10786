/*
 * Request for the WorkOrderSearchAssignee web method, which sends only the work order id, as
 * workOrderId.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class WoReAssignListsMessage extends BaseReAssignListsMessage {
	private final int _woid;
	
	public WoReAssignListsMessage(int woid) {
		_woid = woid;
	}
	
	@Override
	public String getWebMethodName() {
		return "WorkOrderSearchAssignee";
	}
	
	@Override
	public void fillRequest(JsonNodeWriter w) {
		w.put("workOrderId", _woid);
	}
}
