/*
 * Label and value pair whose value uses the larger H3 heading style.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.mibetro.customerportal.R;

public class StrongLabelValueLayout extends BaseLabelValueLayout {
    public StrongLabelValueLayout(Context context) {
        this(context, null);
    }

    public StrongLabelValueLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrongLabelValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getDefaultValueStyleId() {
        // Read from the base constructor, so it must stay a constant.
        return R.style.H3_clrStandard;
    }
}
