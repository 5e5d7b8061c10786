/*
 * Maps the numeric quote status ids used in data to constants.
 */
package com.mibetro.customerportal.ui.review;

public enum QuoteStatus {
	UNKNOWN(0),
	NOT_SUBMITTED(1),
	REQUESTED(2),
	WAITING_FOR_APPROVAL(3),
	APPROVED(4),
	REJECTED(5),
	IN_PROPOSAL(6);

	private final int _id;

	QuoteStatus(int id) {
		_id = id;
	}

	/**
	 * A linear scan over the constants; any id without a match, such as 9, yields UNKNOWN instead
	 * of failing.
	 */
	public static QuoteStatus fromInt(int id) {
		for (QuoteStatus quoteStatus: values())
			if (quoteStatus._id == id)
				return quoteStatus;
		return UNKNOWN;
	}

	public int getId() {
		return _id;
	}
}
