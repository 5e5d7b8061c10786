/*
 * Base list message that passes "GetContactRequests" to the online list base and parses the
 * response's "items" array into WoListItem objects.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.util.List;

public abstract class BaseWoListMessage extends BaseOnlineListMessage<WoListItem> {
    public BaseWoListMessage() {
        super("GetContactRequests");
    }

    @Override
    public List<WoListItem> parseChildren(JsonNodeParser jsonParser) {
        return jsonParser.parseList("items", WoListItem.class);
    }
}
