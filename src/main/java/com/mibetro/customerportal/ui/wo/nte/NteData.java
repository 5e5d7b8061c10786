/*
 * Base for the data passed to the NTE edit screen: the current amount, its currency context and
 * the owning user id. Subclasses decide which authorization limit applies. The fields are final
 * and set only by the constructors.
 */
package com.mibetro.customerportal.ui.wo.nte;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.NteAccessRule;
import com.mibetro.customerportal.ui.review.AuthLimit;

import java.math.BigDecimal;

public abstract class NteData implements MibetroParcelable {

    private final BigDecimal _nte;
    private final CurrencyContext _currencyContext;
    private final int _userId;

    public NteData(BigDecimal nte, CurrencyContext currencyContext,
                   int userId) {
        _nte = nte;
        _currencyContext = currencyContext;
        _userId = userId;
    }

    /**
     * Reads the amount, then the currency context, then the user id. This must stay in step with
     * writeToParcel, or the casts fail or fields get mixed up.
     */
    public NteData(ParcelReader in){
        _nte = (BigDecimal) in.readSerializable();
        _currencyContext = (CurrencyContext) in.readSerializable();
        _userId = in.readInt();
    }

    /**
     * Receives the contact's limit and the requestor's limit from the server, plus the access rule
     * from the theme settings, and returns the one limit used for display and validation.
     */
    public abstract AuthLimit getAuthLimit(AuthLimit contactLimit, AuthLimit requestorLimit, NteAccessRule rule);

    public CurrencyContext getCurrencyContext() {
        return _currencyContext;
    }

    public BigDecimal getNteValue() {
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
