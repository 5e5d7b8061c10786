package com.mibetro.common.ui.asynctask;

import com.mibetro.common.localization.LS;
import com.mibetro.customerportal.R;

/**
 * Each constant maps to a string resource. LOAD uses the Unknown text and SAVE uses the Update
 * text.
 */
public enum AsyncTaskKind {

    /**
     * Text to show when underlying operation is not known.
     */
    LOAD(R.string.Enum_TaskKnownKind_Unknown),
    /**
     * Text to show when underlying operation is downloading data from server.
     */
    DOWNLOAD(R.string.Enum_TaskKnownKind_Download),
    /**
     * Text to show when underlying operation is updating data.
     */
    SAVE(R.string.Enum_TaskKnownKind_Update);

    private final int _uiTextResId;

    AsyncTaskKind(int uiTextResId) {
        _uiTextResId = uiTextResId;
    }

    public LS getUiText() {
        // Wraps the resource id as LS; the text is resolved later through the context.
        return LS.fromResId(_uiTextResId);
    }
}
