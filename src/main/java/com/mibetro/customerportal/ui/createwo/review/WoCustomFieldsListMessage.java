/*
 * Online list request for the "GetWorkOrderCustomFields" call that parses CustomFieldData entries
 * from the response's "items" array. It adds the server id of the wrapped work zone to the
 * request.
 */
package com.mibetro.customerportal.ui.createwo.review;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class WoCustomFieldsListMessage extends SimpleOnlineListMessage<CustomFieldData> {
	private final WorkZoneWrapper _workZoneWrapper;
	
	public WoCustomFieldsListMessage(WorkZoneWrapper workZoneWrapper) {
		super("GetWorkOrderCustomFields", CustomFieldData.class, "items");
		_workZoneWrapper = workZoneWrapper; 
	}

	@Override
	public void fillRequest(JsonNodeWriter out) {
		super.fillRequest(out);
		// The work zone is read from the wrapper when the request is built, not when the message
		// is constructed, so a wrapper whose zone changes in between sends the newer id.
		out.put("workZoneId", _workZoneWrapper.getWorkZone().getServerId());
	}
}
