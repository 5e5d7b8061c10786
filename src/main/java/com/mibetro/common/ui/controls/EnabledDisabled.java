/*
 * Two-valued enum that pairs a boolean with a string resource for display. fromBoolean maps true
 * to ENABLED and false to DISABLED, toBoolean reverses this, and getDisplayableName wraps the
 * resource id in an LS.
 */
package com.mibetro.common.ui.controls;

import androidx.annotation.StringRes;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public enum EnabledDisabled implements Displayable {
    ENABLED(true, R.string.Cmn_Value_Enabled),
    DISABLED(false, R.string.Cmn_Value_Disabled);

    private final boolean _value;
    private final int _titleResId;

    EnabledDisabled(boolean value, @StringRes int titleResId) {
        _value = value;
        _titleResId = titleResId;
    }

    public static EnabledDisabled fromBoolean(boolean value) {
        return value ? ENABLED : DISABLED;
    }

    public boolean toBoolean() {
        return _value;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }
}
