/*
 * Reads values from the current theme and walks view hierarchies for Android UI code. Theme
 * lookups go through obtainStyledAttributes, read one entry and recycle the TypedArray right away.
 * View ids come from the platform's View.generateViewId. visitViewsTree hands every view in a
 * subtree to a ViewVisitor in depth-first pre-order.
 */
package com.mibetro.common.utils.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class UITools {
    private static final String TAG = "UITools";

    public static int fetchAccentColor(final Context context, final int defaultValue) {
        final int attrs[] = new int[]{
                android.R.attr.colorAccent};

        // The attribute array has one entry, so the value sits at index 0. After recycle the
        // TypedArray returns to the framework and must not be read again.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int ret = ta.getColor(0, defaultValue);
        ta.recycle();
        return ret;
    }

    private static Drawable fetchDrawableAttribute(Context context, int attrId) {
        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(new int[]{attrId});
        // Returns null when the theme does not define the attribute.
        Drawable ret = ta.getDrawable(0);
        ta.recycle();
        return ret;
    }

    public static Drawable fetchListItemSelectorDrawable(Context context) {
        return fetchDrawableAttribute(context, android.R.attr.listChoiceBackgroundIndicator);
    }

    public static Drawable fetchSelectableItemBackgroundBorderless(Context context) {
        return fetchDrawableAttribute(context, android.R.attr.selectableItemBackgroundBorderless);
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        return wrappedGenerateViewId();
    }

    // Same algorithm as View.generateViewId()
    private static int copyOfGenerateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Reads the theme declared for the activity in its manifest entry. Any failure is logged and 0
     * is returned, so callers must treat 0 as "no theme found".
     */
    public static int getCurrentThemeId(final BaseActivity baseActivity) {
        int themeId = 0;
        try {
            themeId = baseActivity.getPackageManager()
                    .getActivityInfo(baseActivity.getComponentName(), 0).getThemeResource();
        } catch (Exception e) {
            Log.e(TAG, "Failed to find activity: " + baseActivity.getComponentName());
        }
        return themeId;
    }

    private static int wrappedGenerateViewId() {
        return View.generateViewId();
    }

    /**
     * Each parent is visited before its children, and children in index order. Recursion depth
     * grows with the depth of the hierarchy.
     */
    public static void visitViewsTree(View view, ViewVisitor viewVisitor) {
        viewVisitor.visit(view);
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = ((ViewGroup) view);
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                visitViewsTree(viewGroup.getChildAt(i), viewVisitor);
            }
        }
    }

    /**
     * Callback invoked once for each view reached by visitViewsTree.
     */
    public interface ViewVisitor {
        void visit(final View view);
    }
}
