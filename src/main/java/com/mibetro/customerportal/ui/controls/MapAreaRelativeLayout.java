/*
 * A RelativeLayout whose height follows its width, scaled by a percentage from an integer
 * resource.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibetro.customerportal.R;

public class MapAreaRelativeLayout extends RelativeLayout {
    public MapAreaRelativeLayout(Context context) {
        this(context, null);
    }

    public MapAreaRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapAreaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Height is a configured percentage of the available width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightPercent = getContext().getResources().getInteger(R.integer.greeting_map_button_width_percent);
        // With a width of 1000 px and a resource value of 40, the height becomes 1000 * 40 / 100 =
        // 400 px. Multiplying before dividing keeps precision in integer math.
        int heightSize = View.MeasureSpec.getSize(widthMeasureSpec) * heightPercent / 100;
        // The parent's height mode is kept, and only the size is replaced, so an EXACTLY height
        // spec becomes exactly the derived size.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
