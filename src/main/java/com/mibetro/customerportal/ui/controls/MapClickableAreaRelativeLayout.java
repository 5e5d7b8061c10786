/*
 * A RelativeLayout that measures itself square, taking its size from the height it is given.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MapClickableAreaRelativeLayout extends RelativeLayout {
    public MapClickableAreaRelativeLayout(Context context) {
        this(context, null);
    }

    public MapClickableAreaRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapClickableAreaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Square: the width follows the height spec.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height of 200 px yields a 200 by 200 layout. The parent's width spec is
        // ignored entirely.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
