/*
 * Lists the selectable server targets, each paired with a string resource that serves as its
 * localized display name.
 */
package com.mibetro.corrigonet.ui.settings;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public enum ServerType implements Displayable {
    PRODUCTION(R.string.Preferences_Title_ServerProduction),
    QA(R.string.Preferences_Title_ServerQA),
    DEVELOPMENT(R.string.Preferences_Title_ServerDev),
    CUSTOM(R.string.Preferences_Title_ServerCustom);

    /**
     * String resource id given per constant; getDisplayableName wraps it in an LS.
     */
    private final int _titleResId;

    ServerType(int titleResId) {
        _titleResId = titleResId;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }
}
