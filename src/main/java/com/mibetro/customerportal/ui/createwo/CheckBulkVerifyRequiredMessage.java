/*
 * Query to the IsBulkVerifyPromptNecessary web method with an empty request body. handleResponse
 * copies the boolean "result" field into the flag that isBulkVerificationRequired returns.
 */
package com.mibetro.customerportal.ui.createwo;

import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public class CheckBulkVerifyRequiredMessage extends BaseJsonMessage {

    /**
     * Stays false until a response has been handled, so reading it early means no prompt is
     * needed.
     */
    private boolean _bulkVerificationRequired;

    @Override
    public void fillRequest(final JsonNodeWriter writer) {
    }

    @Override
    public String getWebMethodName() {
        return "IsBulkVerifyPromptNecessary";
    }

    @Override
    public void handleResponse(final JsonNodeParser parser) {
        super.handleResponse(parser);
        _bulkVerificationRequired = parser.getBoolean("result");
    }

    public boolean isBulkVerificationRequired() {
        return _bulkVerificationRequired;
    }
}
