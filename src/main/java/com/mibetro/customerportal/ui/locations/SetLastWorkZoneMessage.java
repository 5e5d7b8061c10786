/*
 * Builds the JSON request for the UpdateLastLocation web method, sending a single work zone id
 * under the key lastLocationId.
 */
package com.mibetro.customerportal.ui.locations;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class SetLastWorkZoneMessage extends BaseJsonMessage {
    /**
     * Fixed at construction; the message carries no other request data.
     */
    private final int _workZoneId;

    public SetLastWorkZoneMessage(int workZoneId){
        _workZoneId = workZoneId;
    }

    @Override
    public void fillRequest(JsonNodeWriter requestWriter) {
        requestWriter.put("lastLocationId", _workZoneId);
    }

    @Override
    public String getWebMethodName() {
        return "UpdateLastLocation";
    }
}
