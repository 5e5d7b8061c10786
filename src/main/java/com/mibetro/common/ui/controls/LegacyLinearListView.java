package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mibetro.customerportal.R;

/**
 * Vertical list of views laid out in a LinearLayout, with dividers between or around them. The
 * crgDividerDrawable and crgDividers attributes set the divider and where it is shown; crgDividers
 * takes the LinearLayout SHOW_DIVIDER_* flags.
 */
public class LegacyLinearListView extends LinearLayout {

    public LegacyLinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LegacyLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        parseXmlAttributes(attrs);
    }

    private void parseXmlAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LegacyLinearListView);
        // Only the attributes actually set in XML are visited.
        final int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.LegacyLinearListView_crgDividerDrawable) {
                setSupportDividerDrawable(a.getDrawable(attr));
            } else if (attr == R.styleable.LegacyLinearListView_crgDividers) {
                setSupportShowDividers(a.getInt(attr, SHOW_DIVIDER_NONE));
            }
        }
        a.recycle();
    }

    public void setSupportDividerDrawable(Drawable divider) {
        setDividerDrawable(divider);
    }

    /**
     * @param showDividers a combination of SHOW_DIVIDER_BEGINNING, SHOW_DIVIDER_MIDDLE and
     *                     SHOW_DIVIDER_END, or SHOW_DIVIDER_NONE
     */
    public void setSupportShowDividers(int showDividers) {
        setShowDividers(showDividers);
    }
}
