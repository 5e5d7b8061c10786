/*
 * Label and value pair whose value uses the standard body text style.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.mibetro.customerportal.R;

public class LabelValueLayout extends BaseLabelValueLayout {
    public LabelValueLayout(Context context) {
        this(context, null);
    }

    public LabelValueLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getDefaultValueStyleId() {
        // Read from the base constructor, so it must stay a constant.
        return R.style.Text1_clrStandard;
    }
}
