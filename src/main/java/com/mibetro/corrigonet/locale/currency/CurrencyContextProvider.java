/*
 * Declares one accessor through which an object supplies its CurrencyContext.
 */
package com.mibetro.corrigonet.locale.currency;

public interface CurrencyContextProvider
{
    CurrencyContext getCurrencyContext();
}
