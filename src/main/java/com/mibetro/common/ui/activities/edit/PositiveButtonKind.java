/*
 * Choices for a config's confirm button, each pairing a localized title with an icon resource.
 * BaseEditLongTextActivity reads both to build its menu item, and BaseConfig falls back to Save
 * when none is set.
 */
package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

public enum PositiveButtonKind {
    Update(LS.fromResId(R.string.Cmn_Btn_Update), R.drawable.ic_done),
    Save(LS.fromResId(R.string.Cmn_Btn_Save), R.drawable.ic_pref_save),
    OK(LS.fromResId(R.string.Cmn_Value_Ok), R.drawable.ic_done),
    Continue(LS.fromResId(R.string.Cmn_Btn_Continue), R.drawable.ic_arrow),
    ;

    private final LS _title;
    private final int _iconResourceId;

    PositiveButtonKind(LS title, int iconResourceId) {
        _title = title;
        _iconResourceId = iconResourceId;
    }

    public int getIconResourceId() {
        return _iconResourceId;
    }

    public LS getTitle() {
        return _title;
    }
}
