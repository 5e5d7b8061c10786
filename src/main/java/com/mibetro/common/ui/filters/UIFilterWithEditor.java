package com.mibetro.common.ui.filters;

import android.content.Intent;

/**
 * A filter edited on a separate screen.
 */
public interface UIFilterWithEditor {
    /**
     * Returns true when the result belongs to this filter (its request code) and was applied.
     */
    boolean handleEditResult(int requestCode, Intent data);
}
