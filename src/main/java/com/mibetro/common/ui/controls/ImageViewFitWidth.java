/*
 * Image view whose measured height follows the drawable's aspect ratio at the width the parent
 * offers.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewFitWidth extends ImageView {

	public ImageViewFitWidth(Context context) {
		super(context);
	}

	public ImageViewFitWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewFitWidth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final Drawable d = getDrawable();
		if (d != null && d.getIntrinsicHeight() > 0 && d.getIntrinsicWidth() > 0) {
			// Keep the drawable aspect ratio for the available width
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer arithmetic truncates: a 200x100 drawable at width 600 gives height 300, and
			// at width 333 it gives 166. Without a drawable, or with a non-positive intrinsic
			// size, the standard measurement is used.
			int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
