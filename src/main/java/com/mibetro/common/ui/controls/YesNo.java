/*
 * Two-valued choice whose display name comes from a localized string resource; fromBoolean and
 * toBoolean convert between it and a boolean.
 */
package com.mibetro.common.ui.controls;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

import java.util.Arrays;
import java.util.List;

public enum YesNo implements Displayable {
    YES(R.string.Cmn_Value_Yes),
    NO(R.string.Cmn_Value_No);
    
    private final int _titleResId; 
    
    private YesNo(int titleResId) {
        _titleResId = titleResId; 
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    /**
     * Fixed-size list in declaration order, YES then NO, backed by a fresh values() array on each
     * call.
     */
    public static List<YesNo> asList() {
        return Arrays.asList(values());
    }

    public static YesNo fromBoolean(boolean yes) {
        return yes ? YES : NO;
    }

    public boolean toBoolean() {
        return this == YES;
    }
}
