/*
 * Requests the details of one work order by id from GetWoDetails and keeps the number field of the
 * response. The number is null until handleResponse has run.
 */
package com.mibetro.customerportal.network.messages;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class WoDetailsMessage extends BaseJsonMessage {
    private final int _woId;
    private String _woNumber;

    public WoDetailsMessage(int woId) {
        _woId = woId;
    }

    @Override
    public void fillRequest(JsonNodeWriter sink) {
        sink.put("woId", _woId);
    }

    @Override
    public String getWebMethodName() {
        return "GetWoDetails";
    }

    public String getWoNumber() {
        return _woNumber;
    }

    @Override
    public void handleResponse(JsonNodeParser source) {
        super.handleResponse(source);
        // Reads the number field of the response into the work-order number.
        _woNumber = source.getString("number");
    }
}
