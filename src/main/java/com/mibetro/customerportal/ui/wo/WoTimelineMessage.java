/*
 * Builds the "GetWoTimeLine" request, identifying the order by key or by id, and turns the reply
 * into a new WoTimeline. getWo stays null until handleResponse has run.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class WoTimelineMessage extends BaseJsonMessage {

	private final int _woId;
	private final String _woKey;
	
	private WoTimeline _wo;
	
	public WoTimelineMessage(int woId, String woKey) {
		_woId = woId;
		_woKey = woKey;
	}

	@Override
	public void fillRequest(JsonNodeWriter writer) {
		// A non-null key wins, so the id is not sent; an empty but non-null key is still sent as
		// the key.
		if (_woKey != null) {
			writer.put("woKey", _woKey);
		} else {
			writer.put("workOrderId", _woId);
		}
	}

	@Override
	public String getWebMethodName() {
		return "GetWoTimeLine";
	}

	public WoTimeline getWo() {
		return _wo;
	}

	@Override
	public void handleResponse(JsonNodeParser jnp) {
		// The base handling runs first, and then a fresh WoTimeline is parsed from the same JSON
		// node.
		super.handleResponse(jnp);
		
		_wo = new WoTimeline();
		_wo.updateFromJson(jnp);
		
	}
}
