/*
 * Pairs an amount with the CurrencyContext it is expressed in. Both fields are final, so
 * conversion code builds new instances rather than changing existing ones.
 */
package com.mibetro.corrigonet.locale.currency;

import java.io.Serializable;
import java.math.BigDecimal;

public class CurrencyValue implements Serializable
{
    private static final long serialVersionUID = 5494828920252836398L;
    /**
     * The scale is whatever the caller passed in; amounts produced by CurrencyContext conversion
     * always have scale 2.
     */
    private final BigDecimal _value;
    private final CurrencyContext _currencyContext;

    public CurrencyValue(BigDecimal value, CurrencyContext currencyContext)
    {
        this._value = value;
        this._currencyContext = currencyContext;
    }

    public CurrencyContext getCurrencyContext()
    {
        return _currencyContext;
    }

    public BigDecimal getValue()
    {
        return _value;
    }

    @Override
    public String toString()
    {
        return "CurrencyValue{" +
                "_currencyContext=" + _currencyContext +
                ", _value=" + _value +
                '}';
    }
}
