/*
 * Builds the GetActiveWarranties request, whose response items are parsed as ActiveWarranty
 * objects from the "items" field.
 */
package com.mibetro.customerportal.ui.createwo.warranty;

import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.util.List;

public class ActiveWarrantiesListMessage
    extends SimpleOnlineListMessage<ActiveWarranty> {
    private List<Integer> _assetIds;

    public ActiveWarrantiesListMessage(List<Integer> assetIds) {
        super("GetActiveWarranties", ActiveWarranty.class, "items");
        this._assetIds = assetIds;
    }

    @Override
    public void fillRequest(JsonNodeWriter request) {
        super.fillRequest(request);
        // Adds the asset ids as the "assets" integer array after the base request fields.
        request.putIntegers("assets", this._assetIds);
    }
}
