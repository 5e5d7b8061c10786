/*
 * Holds a CurrencyValue and renders it with the application formatter's formatMoney. The
 * KnownCurrencyFormat comes from the LS factories, as Money or Rate.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.KnownCurrencyFormat;
import com.mibetro.corrigonet.locale.currency.CurrencyValue;

class LSMoney extends LS {

    private static final long serialVersionUID = -7715419680594897234L;

    private final CurrencyValue _value;
    private final KnownCurrencyFormat _format;

    public LSMoney(CurrencyValue value, KnownCurrencyFormat format) {
        _value = value;
        _format = format;
    }

    @Override
    public boolean isEmpty(Context context) {
        // Only the CurrencyValue reference is checked here, not the amount inside it.
        return _value == null;
    }

    @Override
    public String toDebugString() {
        // The value part uses CurrencyValue's own toString.
        return "('Format=" + _format + "'  value='" + _value + "')";
    }

    @Override
    public String toString(Context context) {
        // A null value returns "" before the context is cast.
        if(_value == null) {
            return "";
        }
        return ((MibetroContext)context.getApplicationContext()).getFormatter().formatMoney(_format, _value);
    }
}
