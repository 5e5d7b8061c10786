/*
 * Request for the EditWorkOrderAssignee web method, which sets a work order's assignee and sends
 * the concurrency id along. A COI warranty missing error is recorded in a flag instead of going to
 * the default error handling, so the caller reads isCoiMissing after sending.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.customerportal.network.ServerErrorCode;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.ServerExceptionHelper;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.fasterxml.jackson.databind.JsonNode;

public class WoReAssignMessage extends BaseJsonMessage {
	private final int _woId;
	private final int _woCid;
	private final int _assigneeId;
    private final String _nteRecalculationState;
    /**
     * Not final because only handleError sets it. It stays false when no such error arrives.
     */
    private boolean _isCoiMissing;

    public WoReAssignMessage(int woId, int woCid, int assigneeId, String nteRecalculationState) {
		_woId = woId;
		_woCid = woCid;
		_assigneeId = assigneeId;
        _nteRecalculationState = nteRecalculationState;
	}
	
	@Override
	public String getWebMethodName() {
		return "EditWorkOrderAssignee";
	}

	@Override
	public void fillRequest(JsonNodeWriter w) {
		w.put("workOrderId", _woId);
		w.put("concurrencyId", _woCid);
		w.put("assigneeId", _assigneeId);
        // The key is left out when the state is null, so the request then carries only the three
        // ids.
        if (_nteRecalculationState != null) {
            w.put("nteRecalculateState", _nteRecalculationState);
        }
    }
	
	@Override
	public void handleError(ServerException err, JsonNode bodyNode) {
		// The flag is set only when the missing-COI code is the sole error. An error list that
		// mixes it with any other code goes to the default handling.
		if (ServerExceptionHelper.hasSomeOfListedErrorsAndNoOthers(err,
				ServerErrorCode.CP_MOBILE_APP_COI_WARRANTY_MISSING))
		{
			_isCoiMissing = true;
		} else {
			super.handleError(err, bodyNode);
		}
	}
	
	public boolean isCoiMissing() {
		return _isCoiMissing;
	}
}
