/*
 * Extends the field row with an icon placed right after the label, inside the label wrapper, and
 * it stays hidden until a positive resource id is given.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibetro.common.Tools;

public class DefaultFieldLayoutWithIcon extends DefaultFieldLayout {
    private ImageView _imageView;

    public DefaultFieldLayoutWithIcon(Context context) {
        this(context, null);
    }

    public DefaultFieldLayoutWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from DefaultFieldLayout's constructor, so _imageView is set before this class's own
     * constructor body runs, and a field initializer on _imageView would overwrite it with its own
     * value.
     */
    @Override
    public void buildView(Context context) {
        super.buildView(context);
        getLabelView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        _imageView = new ImageView(context);
        LinearLayout.LayoutParams rightMarkerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        _imageView.setLayoutParams(rightMarkerParams);
        _imageView.setPaddingRelative(Tools.dp2px(getContext(), 5),
                0,
                0,
                0);
        // Index 1 puts the icon right after the label view, which buildView added to this wrapper
        // at index 0.
        getLabelWrapperView().addView(_imageView, 1);
    }

    public void setIconResId(int iconResId) {
        _imageView.setImageResource(iconResId);
        // Ids of 0 or below use GONE, so the hidden icon takes no width and its 5 dp start padding
        // leaves no gap.
        _imageView.setVisibility(iconResId > 0 ? VISIBLE : GONE);
    }
}
