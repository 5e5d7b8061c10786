/*
 * Base JSON request for approving or rejecting an amount. It sends the work order id, its
 * concurrency id and the decision. Subclasses extend BaseJsonMessage further as needed.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

public abstract class BaseReviewMessage extends BaseJsonMessage {
	private final ReviewAmountData _reviewAmountData;
	private final boolean _approve;

	public BaseReviewMessage(ReviewAmountData reviewAmountData, boolean approve) {
		super();
		_reviewAmountData = reviewAmountData;
		_approve = approve;
	}

	@Override
	public void fillRequest(JsonNodeWriter requestNodeWriter) {
		requestNodeWriter.put("workOrderId", _reviewAmountData.getWoId());
		// The concurrency id accompanies the id, so the server can match the request against the
		// work order version the user reviewed.
		requestNodeWriter.put("workOrderConcurrencyId", _reviewAmountData.getWoConcurrencyId());
		requestNodeWriter.put("approve", _approve);
	}
}
