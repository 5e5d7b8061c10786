/*
 * Wraps a call to the GetCfAutoCompleteList web method. The constructor keeps a JSON object,
 * fillRequest copies its fields into the request, and handleResponse stores the parsed reply for
 * getResponse.
 */
package com.mibetro.customerportal.ui.createwo.specialinstructions;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;

public class GetCfAutoCompleteMessage extends BaseJsonMessage {

    private JsonNode _data;
    private JsonNodeParser _response;

    public GetCfAutoCompleteMessage(JsonNode data) {
        super();
        _data = data;
    }

    @Override
    public void fillRequest(JsonNodeWriter requestJson) {
        // Each top-level field is copied under its own key, so the request is flat rather than
        // nested under one key; an object with no fields adds nothing.
        Iterator<Map.Entry<String, JsonNode>> iterator = _data.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            requestJson.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String getWebMethodName() {
        return "GetCfAutoCompleteList";
    }

    @Override
    public void handleResponse(JsonNodeParser result) {
        super.handleResponse(result);
        // Until this runs, getResponse returns null.
        _response = result;
    }

    public JsonNodeParser getResponse() {
        return _response;
    }
}
