/*
 * Request review message that adds the user's comment to the JSON built by the base message and
 * targets the "ReviewRequestCommand" server command.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.customerportal.network.json.JsonNodeWriter;

public class ReviewRequestMessage extends BaseReviewMessage {
    private final String _comment;

    public ReviewRequestMessage(ReviewAmountData reviewAmountData, boolean approve, String comment) {
        super(reviewAmountData, approve);
        _comment = comment;
    }

    @Override
    public void fillRequest(JsonNodeWriter jsonNodeWriter) {
        // Base request fields are written before the comment is added to the same node.
        super.fillRequest(jsonNodeWriter);
        jsonNodeWriter.put("comment", _comment);
    }

    @Override
    public String getWebMethodName() {
        return "ReviewRequestCommand";
    }
}
