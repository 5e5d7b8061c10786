/*
 * Recolours a wrapped drawable with a diagonal linear gradient while keeping its shape: draw
 * renders the drawable into an offscreen layer, then paints the gradient only where that layer
 * already has pixels.
 */
package com.mibetro.customerportal.ui.controls;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class GradientTintedDrawable extends DrawableWrapper {

	private final int[] _colors;
	/**
	 * Positions of the colours in the 0..1 range; null spreads the colours evenly from the
	 * top-left to the bottom-right corner.
	 */
	private final float[] _stops;
	private final Paint _paint;

	public GradientTintedDrawable(@NonNull Drawable drawable, @ColorInt @NonNull int[] colors) {
		this(drawable, colors, null);
	}

	public GradientTintedDrawable(@NonNull Drawable drawable, @ColorInt @NonNull int[] colors, @Nullable float[] stops) {
		super(drawable);

		_colors = colors;
		_stops = stops;
		_paint = new Paint();
		_paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// The offscreen layer isolates the drawable, so the blend below sees only its pixels and
		// not what the canvas already held.
		int saveCount = canvas.saveLayer(0, 0, width, height, null);
		super.draw(canvas);

		_paint.setShader(new LinearGradient(0, 0, width, height, _colors, _stops, Shader.TileMode.CLAMP));
		// SRC_IN keeps the gradient only where the layer has alpha, scaled by that alpha.
		_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(0, 0, width, height, _paint);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		_paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		super.setColorFilter(colorFilter);
		_paint.setColorFilter(colorFilter);
	}

}
