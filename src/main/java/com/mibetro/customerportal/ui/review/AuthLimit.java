/*
 * Holds an authorization limit that is either a decimal amount or flagged as unlimited. It is
 * filled from a JSON node by updateFromJson or restored from a parcel. The parcel constructor
 * reads the limit and then the flag, in the same order writeToParcel writes them.
 */
package com.mibetro.customerportal.ui.review;

import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.network.json.JsonNodeParser;

import java.math.BigDecimal;

public class AuthLimit implements OnlineListDataObject {
	private BigDecimal _limit;
	private boolean _unlimited;

	/**
	 * Shared instance whose limit stays null, so callers must check isUnlimited before reading
	 * getLimit.
	 */
	public static final AuthLimit UNLIMITED = new AuthLimit(true);

	private AuthLimit(boolean unlimited) {
		_unlimited = unlimited;
	}

	public AuthLimit() {
	}

	private AuthLimit(ParcelReader parcelReader) {
		_limit = (BigDecimal)parcelReader.readSerializable();
		_unlimited = parcelReader.readBool();
	}

	public BigDecimal getLimit() {
		return _limit;
	}

	public boolean isUnlimited() {
		return _unlimited;
	}

	public void writeToParcel(ParcelWriter parcelWriter) {
		parcelWriter.writeSerializable(_limit);
		parcelWriter.writeBool(_unlimited);
	}

	/**
	 * Either side unlimited wins; otherwise the larger amount is returned, and on a tie limit1 is
	 * returned. For example, 100 and 250 give the 250 instance.
	 */
	public static AuthLimit max(AuthLimit limit1, AuthLimit limit2) {
		if (limit1.isUnlimited() || limit2.isUnlimited())
			return UNLIMITED;
		return limit1.getLimit().compareTo(limit2.getLimit()) < 0 ? limit2 : limit1;
	}

	//region OnlineListDataObject

	public void updateFromJson(JsonNodeParser jsonParser) {
		_limit = jsonParser.getDecimal("limit");
		_unlimited = jsonParser.getBoolean("isUnlimited");
	}

	//endregion

}
