/*
 * Value returned from the NTE edit screen to its result handler: the new amount, plus the currency
 * context and user id copied from the original NteData. It can be parcelled so that it can pass
 * between components.
 */
package com.mibetro.customerportal.ui.wo.nte;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;

import java.math.BigDecimal;

public class NteResult implements MibetroParcelable {

    private final BigDecimal _nte;
    private final CurrencyContext _currencyContext;
    private final int _userId;

    public NteResult(BigDecimal nte, CurrencyContext currencyContext,
                     int userId) {
        _nte = nte;
        _currencyContext = currencyContext;
        _userId = userId;
    }


    /**
     * Field order must match writeToParcel: the amount and currency are serializables, and the
     * user id is an int.
     */
    public NteResult(ParcelReader in){
        _nte = (BigDecimal) in.readSerializable();
        _currencyContext = (CurrencyContext) in.readSerializable();
        _userId = in.readInt();
    }

    public CurrencyContext getCurrencyContext() {
        return _currencyContext;
    }

    public BigDecimal getNte() {
        return _nte;
    }

    public int getUserId() {
        return _userId;
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
        out.writeSerializable(_nte);
        out.writeSerializable(_currencyContext);
        out.writeInt(_userId);
    }
}
