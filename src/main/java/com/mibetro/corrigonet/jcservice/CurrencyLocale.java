/*
 * Parses one currency element of an XML service response into an immutable holder of a win locale
 * id, a currency symbol and a count of decimal digits.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.corrigonet.locale.currency.CurrencyDataHolder;

import java.io.Serializable;

public class CurrencyLocale implements CurrencyDataHolder, Serializable {

	private static final long serialVersionUID = -430197011520370404L;

    private final int _winLocaleId;
    private final String _symbol;
    private final int _decimalDigits;
	
	public CurrencyLocale(XmlResponseElement parcel) {
		// The parcel must be positioned on a cur element; all three attributes below are read from
		// it.
		parcel.requireStartTag("cur");
        _winLocaleId = parcel.getIntAttribute("win_id");
        _symbol = parcel.getAttributeValue("sym");
        // When dd is absent the count defaults to 2, as in 12.50.
        _decimalDigits = parcel.getIntAttribute("dd", 2);
	}

	@Override
	public int getDecimalDigits() {
		return _decimalDigits;
	}

	@Override
	public String getSymbol() {
		return _symbol;
	}

	@Override
	public int getWinLocaleId() {
		return _winLocaleId;
	}
}
