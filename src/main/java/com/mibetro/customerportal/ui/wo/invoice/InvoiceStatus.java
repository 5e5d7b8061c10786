/*
 * Maps integer invoice status codes to named states, with UNKNOWN as the fallback.
 */
package com.mibetro.customerportal.ui.wo.invoice;

public enum  InvoiceStatus {
	UNKNOWN(-1),
	UNDEFINED(0),
	WAITING_FOR_APPROVAL(1),
	APPROVED(2),
	REJECTED(3);

	InvoiceStatus(int id) {
		_id = id;
	}

	/**
	 * Linear search over values(); for example, fromInt(2) returns APPROVED and fromInt(7) returns
	 * UNKNOWN.
	 */
	public static InvoiceStatus fromInt(int id) {
		for (InvoiceStatus status : values()) {
			if (status._id == id) {
				return status;
			}
		}
		return UNKNOWN;
	}

	public int getId() {
		return _id;
	}

	public boolean isWaitingForApproval() {
		return this == WAITING_FOR_APPROVAL;
	}

	private final int _id;
}
