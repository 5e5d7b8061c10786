/*
 * Picks the authorization limit shown when an NTE is edited during work order creation, with the
 * choice depending on the NTE access rule.
 */
package com.mibetro.customerportal.ui.wo.nte;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.corrigonet.staticdata.NteAccessRule;
import com.mibetro.customerportal.ui.review.AuthLimit;

import java.math.BigDecimal;

public class CreateWoNteData extends NteData {
    public CreateWoNteData(ParcelReader reader) {
        super(reader);
    }

    public CreateWoNteData(BigDecimal nte, CurrencyContext currencyContext, int userId) {
        super(nte, currencyContext, userId);
    }

    @Override
    public AuthLimit getAuthLimit(AuthLimit authLimit, AuthLimit requestLimit, NteAccessRule rule) {
        switch (rule) {
            case Disabled:
            case View:
                return requestLimit;
            case Edit:
                // For Edit, both limits are combined through AuthLimit.max; for Disabled and View,
                // only the requestor's limit is returned; a null rule throws a
                // NullPointerException from the enum switch.
                return AuthLimit.max(authLimit, requestLimit);
            default:
                throw new RuntimeException("No NTE access rule");
        }
    }
}
