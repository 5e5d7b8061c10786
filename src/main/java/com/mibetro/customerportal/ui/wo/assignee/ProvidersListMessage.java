/*
 * Requests the SearchServicePros list. It sends the work zone as communityId, the country code,
 * and the current provider id when there is one, and it parses the response's items array into
 * Provider objects.
 */
package com.mibetro.customerportal.ui.wo.assignee;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.util.List;

public class ProvidersListMessage extends BaseOnlineListMessage<Provider> {
    private final int _currentProviderId;
    private final int _workZoneId;
    private final String _countryCode;

    public ProvidersListMessage(int currentProviderId, int workZoneId, String countryCode) {
        super("SearchServicePros");
        _currentProviderId = currentProviderId;
        _workZoneId = workZoneId;
        _countryCode = countryCode;
    }

    @Override
    public List<Provider> parseChildren(JsonNodeParser parser) {
        return parser.parseList("items", Provider.class);
    }

    @Override
    public void fillRequest(JsonNodeWriter data) {
        super.fillRequest(data);
        // Ids of zero or less mean there is no current provider, so selectedId is left out. An id
        // of 0 omits the field, while 42 sends selectedId 42.
        if (_currentProviderId > 0)
            data.put("selectedId", _currentProviderId);
        data.put("communityId", _workZoneId);
        data.put("country", _countryCode);
    }
}
