/*
 * Immutable snapshot of a work order's amount under review, with its ids, priority and currency.
 * It is passed through intents as a parcel and checked against an AuthLimit to decide whether
 * approval is allowed.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.ui.wo.WoTimeline;

import java.math.BigDecimal;

public class ReviewAmountData implements MibetroParcelable {
	private final int _woId;
	private final int _woConcurrencyId;
	private final int _priorityId;
	private final BigDecimal _amount;
	private final CurrencyContext _currencyContext;

	public ReviewAmountData(ParcelReader parcelReader) {
		super();
		_woId = parcelReader.readInt();
		_woConcurrencyId = parcelReader.readInt();
		_priorityId = parcelReader.readInt();
		_amount = (BigDecimal)parcelReader.readSerializable();
		_currencyContext = (CurrencyContext)parcelReader.readSerializable();
	}

	/**
	 * Uses the timeline's getCustomerNte value as the amount.
	 */
	public ReviewAmountData(WoTimeline woTimeline) {
		this(woTimeline, woTimeline.getCustomerNte());
	}

	public ReviewAmountData(WoTimeline woTimeline, BigDecimal amount) {
		super();
		_woId = woTimeline.getId();
		_woConcurrencyId = woTimeline.getConcurrencyId();
		_priorityId = woTimeline.getPriorityId();
		_currencyContext = woTimeline.getCurrencyContext();
		_amount = amount;
	}

	public BigDecimal getAmount() {
		return _amount;
	}

	public CurrencyContext getCurrencyContext() {
		return _currencyContext;
	}

	public int getPriorityId() {
		return _priorityId;
	}

	public int getWoConcurrencyId() {
		return _woConcurrencyId;
	}

	public int getWoId() {
		return _woId;
	}

	/**
	 * Unlimited is checked first, so the null limit of AuthLimit.UNLIMITED is never compared. A
	 * limit equal to the amount counts as sufficient: 500 against 500 passes, and 499 against 500
	 * fails.
	 */
	public boolean hasSufficientAuthLimit(AuthLimit authLimit) {
		return authLimit.isUnlimited() || (authLimit.getLimit().compareTo(_amount) >= 0);
	}

	/**
	 * The field order here must match the parcel constructor exactly.
	 */
	public void writeToParcel(ParcelWriter parcelWriter) {
		parcelWriter.writeInt(_woId);
		parcelWriter.writeInt(_woConcurrencyId);
		parcelWriter.writeInt(_priorityId);
		parcelWriter.writeSerializable(_amount);
		parcelWriter.writeSerializable(_currencyContext);
	}
}
