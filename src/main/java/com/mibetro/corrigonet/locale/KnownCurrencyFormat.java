package com.mibetro.corrigonet.locale;

/**
 * Known currency formats which can be used for displaying currency values. <br/>
 */
public enum KnownCurrencyFormat {
    /**
     * Money uses the currency's decimal digits; Rate always uses 2 to 4.
     */
    Money, Rate
}
