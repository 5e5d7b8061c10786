/*
 * Extends the base work order list response by reading an optional resetCustomerFilter flag, which
 * defaults to false when absent.
 */
package com.mibetro.customerportal.ui.wo;

import com.mibetro.customerportal.network.json.JsonNodeParser;

public class WoListMessage extends BaseWoListMessage {
    private boolean _resetCustomerFilter;

    @Override
    public void handleCustomResponseAttributes(JsonNodeParser json) {
        super.handleCustomResponseAttributes(json);
        _resetCustomerFilter = json.getBoolean("resetCustomerFilter", false);
    }

    public boolean isResetCustomerFilter() {
        return _resetCustomerFilter;
    }
}
