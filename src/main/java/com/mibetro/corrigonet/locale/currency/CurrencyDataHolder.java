/*
 * Read-only view of a currency's decimal digits, symbol and locale id, as returned by static data
 * lookups.
 */
package com.mibetro.corrigonet.locale.currency;

public interface CurrencyDataHolder
{
    int getDecimalDigits();

    String getSymbol();

    int getWinLocaleId();
}
