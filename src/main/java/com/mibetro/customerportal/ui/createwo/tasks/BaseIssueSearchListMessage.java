/*
 * Base for online list messages that return issue search items. It can send an existing work order
 * key with the request and keeps the work order key that comes back in the response. Subclasses
 * choose the server action through the constructor.
 */
package com.mibetro.customerportal.ui.createwo.tasks;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

public abstract class BaseIssueSearchListMessage extends BaseOnlineListMessage<IssueSearchItem> {

    // Instance members
    private String _woKey;

    /**
     * The key given at construction is only sent out. getWoKey returns the separate value taken
     * from the response.
     */
    private final String _existingWoKey;

    // Constructor
    public BaseIssueSearchListMessage(String action, String existingWoKey) {
        super(action);
        _existingWoKey = existingWoKey;
    }

    // Instance methods
    public void fillRequest(JsonNodeWriter mapper) {
        super.fillRequest(mapper);
        // With no existing key, the "woKey" field is left out of the request.
        if(_existingWoKey != null) {
            mapper.put("woKey", _existingWoKey);
        }
    }

    public String getWoKey() {
        return _woKey;
    }

    public void handleResponse(JsonNodeParser jsonNodeParser) {
        super.handleResponse(jsonNodeParser);
        // Read after the base response handling, so getWoKey returns null until a response has
        // been handled.
        _woKey = jsonNodeParser.getString("woKey");
    }
}
