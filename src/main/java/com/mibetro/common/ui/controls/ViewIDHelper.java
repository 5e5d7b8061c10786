package com.mibetro.common.ui.controls;

import android.view.View;
import android.view.ViewGroup;

/**
 * For compound controls built from a layout: once the control has looked its children up by id,
 * the children's ids are cleared. Several such controls on one screen then neither clash in
 * findViewById nor restore each other's child state; the control saves its own state.
 */
public final class ViewIDHelper {
    private ViewIDHelper() {
    }

    /**
     * Clears the ids of all descendants of the control. The control keeps its own id.
     */
    public static void resetViewIds(ViewGroup control) {
        for (int i = 0, count = control.getChildCount(); i < count; i++) {
            final View child = control.getChildAt(i);
            child.setId(View.NO_ID);
            if (child instanceof ViewGroup) {
                resetViewIds((ViewGroup) child);
            }
        }
    }
}
