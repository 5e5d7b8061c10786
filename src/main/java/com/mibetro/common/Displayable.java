package com.mibetro.common;

import com.mibetro.common.localization.LS;

/**
 * An item that has a name to show in the UI.
 */
public interface Displayable {
    LS getDisplayableName();
}
