/*
 * Request for the GetAllMessages call. It adds the Wo id as workOrderId to the base list request,
 * and the base parses WoMessage objects from the response's items array.
 */
package com.mibetro.customerportal.ui.messages;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class WoMessagesListMessage extends SimpleOnlineListMessage<WoMessage> {

    private final int _woId;

    public WoMessagesListMessage(int woId) {
        super("GetAllMessages", WoMessage.class, "items");
        _woId = woId;
    }

    @Override
    public void fillRequest(JsonNodeWriter request) {
        super.fillRequest(request);
        request.put("workOrderId", _woId);
    }

}
