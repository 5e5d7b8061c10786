/*
 * Asks the SrwGetSpecialInstructionData web method for the special-instruction data of one task in
 * one community, sending both ids as request fields. The reply is turned into a
 * SpecialInstructionsInitData, which getSpecialInstructionData returns once handleResponse has
 * run; before that it returns null.
 */
package com.mibetro.customerportal.ui.createwo.specialinstructions;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class GetSpecialInstructionsMessage extends BaseJsonMessage {

    private final int _taskId;
    private final int _communityId;
    private SpecialInstructionsInitData _specialInstructionsInitData;

    public GetSpecialInstructionsMessage(int taskId, int communityId) {
        super();
        _taskId = taskId;
        _communityId = communityId;
    }

    @Override
    public void fillRequest(JsonNodeWriter requestJson) {
        requestJson.put("taskId", _taskId);
        requestJson.put("communityId", _communityId);
    }

    @Override
    public String getWebMethodName() {
        return "SrwGetSpecialInstructionData";
    }

    @Override
    public void handleResponse(JsonNodeParser result) {
        super.handleResponse(result);
        // The init data keeps the raw reply only when its "html" value is non-empty, so a reply
        // without content yields init data holding null.
        _specialInstructionsInitData = new SpecialInstructionsInitData(result);
    }

    public SpecialInstructionsInitData getSpecialInstructionData() {
        return _specialInstructionsInitData;
    }
}
