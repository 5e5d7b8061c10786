/*
 * Range filter with integer bounds; the parent still accepts in-range fractional text such as
 * "1.5".
 */
package com.mibetro.common.ui.inputfilters;

import java.math.BigDecimal;

public class IntegerFilter extends BigDecimalFilter {
    public IntegerFilter(int min, int max) {
        super(new BigDecimal(min), new BigDecimal(max));
    }
}
