/*
 * Identifies a currency by an integer id and converts amounts between currencies using exchange
 * rates looked up in static data through a BaseContext. Rates are applied relative to the base
 * currency. An amount in base is multiplied by the target's rate, and an amount going to base is
 * divided by the source's rate. Any other pair is routed through base in two steps.
 * getMultiCurrencyValue picks the best entry from a map of per-currency amounts and converts only
 * when the requested currency is absent from it.
 */
package com.mibetro.corrigonet.locale.currency;

import com.mibetro.common.core.BaseContext;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Map;

public class CurrencyContext implements Serializable
{
    private static final long serialVersionUID = -9177005714581967459L;

    public static final Integer BASE_CURRENCY_ID = 1033;

    private final int _currencyId;

    private CurrencyContext(int currencyId)
    {
        _currencyId = currencyId;
    }

    /**
     * Every result has scale 2 and uses RoundingMode.UP, which rounds away from zero. Example with
     * rate 1.2345: 10.00 in base becomes 12.345, which rounds to 12.35. Converting 12.35 back
     * divides to 10.00405, which rounds to 10.01, so a round trip can drift by a cent. Two
     * non-base currencies are converted through a base value that was itself rounded, so rounding
     * happens twice. When both sides are base, the first branch multiplies by the base currency's
     * own rate.
     */
    private static CurrencyValue convertCurrency(BaseContext context, CurrencyValue currencyValue,
            CurrencyContext newCurrencyContext)
    {
        final StaticDataManager staticData = context.getStaticData();
        if (currencyValue.getCurrencyContext().isBaseCurrency())
        {
            final BigDecimal currencyExchangeRate = staticData.getRateByCurrencyId(newCurrencyContext.getCurrencyId());
            return new CurrencyValue(currencyValue.getValue().multiply(currencyExchangeRate).setScale(2, RoundingMode.UP),
                    newCurrencyContext);
        }
        else if (newCurrencyContext.isBaseCurrency())
        {
            final BigDecimal currencyExchangeRate = staticData.getRateByCurrencyId(currencyValue.getCurrencyContext()
                    .getCurrencyId());
            return new CurrencyValue(currencyValue.getValue().divide(currencyExchangeRate, 2, RoundingMode.UP), newCurrencyContext);
        }
        else
        {
            // NOTE: convert via base rate
            return convertCurrency(context, convertCurrency(context, currencyValue, getBaseCurrencyContext()), newCurrencyContext);
        }
    }

    public static CurrencyContext fromInt(int currencyId)
    {
        return new CurrencyContext(currencyId);
    }

    /** Reads the currency of the response from its "currency" node. */
    public static CurrencyContext fromResponse(JsonNodeParser parser)
    {
        final int currencyId = parser.getChildNodeParser("currency").getInteger("id");
        return new CurrencyContext(currencyId);
    }

    private static CurrencyContext getBaseCurrencyContext()
    {
        return new CurrencyContext(BASE_CURRENCY_ID);
    }

    /**
     * Get multicurrency value of object in given currency context, trying it to convert if it is not in in multicurrency value directly
     */
    public static CurrencyValue getMultiCurrencyValue(BaseContext context, Map<Integer, CurrencyValue> multiCurrencyValue,
            CurrencyContext newCurrencyContext)
    {
        final CurrencyValue directCurrencyValue = multiCurrencyValue.get(newCurrencyContext.getCurrencyId());
        if (directCurrencyValue != null)
        {
            return directCurrencyValue;
        }

        final CurrencyValue baseCurrencyValue = multiCurrencyValue.get(CurrencyContext.BASE_CURRENCY_ID);
        if (baseCurrencyValue != null)
        {
            return convertCurrency(context, baseCurrencyValue, newCurrencyContext);
        }

        final Collection<CurrencyValue> values = multiCurrencyValue.values();
        // The map must hold at least one entry, because next() on an empty collection throws
        // NoSuchElementException. Which entry counts as first follows the map's iteration order.
        final CurrencyValue firstCurrencyInMixedValue = values.iterator().next();
        return convertCurrency(context, firstCurrencyInMixedValue, newCurrencyContext);
    }

    private boolean isBaseCurrency()
    {
        return _currencyId == BASE_CURRENCY_ID;
    }

    public void fillRequest(BaseContext context, JsonNodeWriter writer)
    {
        // Written under the flat key "currencyId", while fromResponse reads the id nested under
        // the "currency" node.
        writer.put("currencyId", _currencyId);
    }

    public CurrencyDataHolder getCurrencyDataHolder(BaseContext context)
    {
        return context.getStaticData().getCurrencyOrUnknown(_currencyId);
    }

    public int getCurrencyId()
    {
        return _currencyId;
    }

    @Override
    public String toString()
    {
        return "CurrencyContext{" +
                "_currencyId=" + _currencyId +
                '}';
    }
}
