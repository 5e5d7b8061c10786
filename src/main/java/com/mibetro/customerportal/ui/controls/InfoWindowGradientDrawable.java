/*
 * Fills its bounds with a radial gradient centred in the rectangle and sized to reach the corners.
 * The shader is rebuilt on each draw from the current bounds, so resizing needs no extra call.
 * Alpha and colour filter go to the shared paint.
 */
package com.mibetro.customerportal.ui.controls;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InfoWindowGradientDrawable extends Drawable {
    private final int[] _colors;
    private final float[] _stops;
    private final Paint _paint;

    public InfoWindowGradientDrawable(int[] colors) {
        this(colors, null);
    }

    /**
     * A null stops array spreads the colours evenly from centre to edge.
     */
    public InfoWindowGradientDrawable(int[] colors, float[] stops) {
       _colors = colors;
       _stops = stops;
       _paint = new Paint();
       _paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // For bounds of 300 by 400 the centre is (150, 200) and the radius is half the diagonal,
        // sqrt(90000 + 160000) / 2 = 250, so the last colour lands exactly on the corners. The
        // halving is integer division, so a width of 301 also gives 150.
        int width = getBounds().width();
        int height = getBounds().height();
        float cx = width / 2;
        float cy = height / 2;
        float diag = (float) (Math.sqrt(width * width + height * height) / 2);
        _paint.setShader(new RadialGradient(cx, cy, diag, _colors, _stops, Shader.TileMode.CLAMP));
        int saveCount = canvas.save();
        // The rectangle is drawn from 0,0 in a translated canvas, which is restored afterwards so
        // the translation does not leak to the caller.
        canvas.translate(getBounds().left, getBounds().top);
        canvas.drawRect(0, 0, width, height, _paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        // The base outline is the bounds rectangle; alpha 1 lets elevation cast a full-strength
        // shadow from it.
        super.getOutline(outline);
        outline.setAlpha(1);
    }

    @Override
    public void setAlpha(int i) {
        _paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        _paint.setColorFilter(colorFilter);
    }
}
