/*
 * Request to the BulkVerify web method with an empty body; BulkVerifyDialog sends it when the user
 * chooses to rate past work orders as neutral.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class BulkVerifyMessage extends BaseJsonMessage {

    @Override
    public void fillRequest(final JsonNodeWriter writer) {
    }

    @Override
    public String getWebMethodName() {
        return "BulkVerify";
    }
}
