/*
 * NteData for an existing work order, where the limit never depends on the access rule.
 */
package com.mibetro.customerportal.ui.wo.nte;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.NteAccessRule;
import com.mibetro.customerportal.ui.review.AuthLimit;

import java.math.BigDecimal;

public class WoNteData extends NteData {
    public WoNteData(BigDecimal nte, CurrencyContext currencyContext, int userId) {
        super(nte, currencyContext, userId);
    }

    public WoNteData(ParcelReader in) {
        super(in);
    }

    @Override
    public AuthLimit getAuthLimit(AuthLimit contactLimit, AuthLimit requestorLimit, NteAccessRule rule) {
        // Returns the contact's limit for every rule.
        return contactLimit;
    }
}
