package com.mibetro.common.ui.filters;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the editor screen of a filter and applies its result back to the filter. Not parcelable
 * by itself; editors that must be parceled also implement MibetroParcelable.
 */
public interface UIFilterEditor<FilterT> {
    Intent createEditIntent(FilterT filter, Context context);

    void handleEditResult(FilterT filter, Intent result);
}
