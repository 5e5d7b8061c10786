/*
 * Paints a round status badge for a work order list item. It draws a filled disc in the status
 * colour, a faint white full ring and a solid white progress arc from the top. An optional
 * notification dot sits at the bottom-right, and an optional icon is centred on top. All sizes are
 * converted from dp once in the constructor, and each draw call recomputes geometry from the
 * current bounds. onBoundsChange keeps the icon centred. setAlpha fades every layer, while
 * setColorFilter only affects the disc.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.common.Tools;
import com.mibetro.customerportal.R;

public class WoListItemStatusDrawable extends Drawable {
    private static final int RING_ALPHA = 76; // 0.3 * 255
    private static final float RING_STROKE_WIDTH_DP = 3f;
    private static final float RING_INSET_DP = 8f;
    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_STROKE_WIDTH_DP = 2f;

    private final Paint _arcPaint;
    private final Paint _dotBgPaint;
    private final float _dotBgRadius;
    private final Paint _dotPaint;
    private final float _dotRadius;
    private final Drawable _iconDrawable;
    private final NotificationType _notificationType;
    private final Paint _ringPaint;
    private final float _ringStrokeWidth;
    private final float _ringInset;
    private final RectF _roundRect;
    private final Paint _roundPaint;
    private final RectF _ringRect;
    private final float _value;
    private final int _color;

    /**
     * value is the arc fraction, as produced by WoListItem.getCompletionPercentage. A null
     * notificationType hides the dot, and a null iconDrawable skips the icon.
     */
    public WoListItemStatusDrawable(Context context, int colorRes, float value, NotificationType notificationType, Drawable iconDrawable) {
        _color = ContextCompat.getColor(context, colorRes);
        _value = value;
        _notificationType = notificationType;
        _iconDrawable = iconDrawable;

        _dotRadius = Tools.dp2px(context, DOT_RADIUS_DP);
        // The white background circle is 2dp larger in radius than the dot, which leaves a white
        // halo around the coloured dot.
        _dotBgRadius = Tools.dp2px(context, DOT_RADIUS_DP + DOT_STROKE_WIDTH_DP);

        _ringStrokeWidth = Tools.dp2px(context, RING_STROKE_WIDTH_DP);
        _ringInset = Tools.dp2px(context, RING_INSET_DP);

        _roundPaint = new Paint();
        _roundPaint.setAntiAlias(true);
        _roundPaint.setColor(_color);

        _ringPaint = new Paint();
        _ringPaint.setAntiAlias(true);
        _ringPaint.setStyle(Paint.Style.STROKE);
        _ringPaint.setStrokeWidth(_ringStrokeWidth);
        _ringPaint.setStrokeCap(Paint.Cap.SQUARE);
        _ringPaint.setColor(Color.WHITE);
        _ringPaint.setAlpha(RING_ALPHA);

        _arcPaint = new Paint();
        _arcPaint.setAntiAlias(true);
        _arcPaint.setStyle(Paint.Style.STROKE);
        _arcPaint.setStrokeWidth(_ringStrokeWidth);
        _arcPaint.setStrokeCap(Paint.Cap.ROUND);
        _arcPaint.setColor(Color.WHITE);

        _dotPaint = new Paint();
        // The dot paint is only configured when there is a notification; draw never uses it
        // otherwise. It is orange when action is required, else the new-item colour.
        if (notificationType != null) {
            _dotPaint.setAntiAlias(true);
            _dotPaint.setColor(ContextCompat.getColor(context, notificationType.isActionRequired() ? R.color.clrLinksOrange : R.color.clrNew));
        }

        _dotBgPaint = new Paint();
        _dotBgPaint.setAntiAlias(true);
        _dotBgPaint.setColor(Color.WHITE);

        _roundRect = new RectF();
        _ringRect = new RectF();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        _roundRect.set(bounds);

        _ringRect.set(bounds);
        // Insetting the ring by 8dp keeps its 3dp stroke inside the disc edge.
        _ringRect.inset(_ringInset, _ringInset);

        float centerX = _roundRect.centerX();
        float centerY = _roundRect.centerY();
        // Both coordinates move from the centre by half the shorter side minus the dot radius, so
        // the dot sits on the bottom-right of the diagonal. For example, with 48x48 bounds and an
        // 8px dot radius, the dot centre is at 24 + 24 - 8 = 40 on each axis.
        float dotXCenter = centerX + Math.min(_roundRect.width() / 2, _roundRect.height() / 2) - _dotRadius;
        float dotYCenter = centerY + Math.min(_roundRect.width() / 2, _roundRect.height() / 2) - _dotRadius;

        // Layers are painted back to front. The arc starts at -90 degrees (the top) and sweeps 360
        // * value, so a value of 0.5 gives a 180-degree half ring.
        canvas.drawOval(_roundRect, _roundPaint);
        canvas.drawArc(_ringRect, 0f, 360f, false, _ringPaint);
        canvas.drawArc(_ringRect, -90f, 360f * _value, false, _arcPaint);
        if (_notificationType != null) {
            canvas.drawCircle(dotXCenter, dotYCenter, _dotBgRadius, _dotBgPaint);
            canvas.drawCircle(dotXCenter, dotYCenter, _dotRadius, _dotPaint);
        }

        // The icon is drawn last, so it sits over the ring and dot, using bounds set in
        // onBoundsChange.
        if (_iconDrawable != null) {
            _iconDrawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        if (_iconDrawable != null) {
            // Insetting by half the size difference centres the icon at its intrinsic size. For
            // example, 48px bounds and a 24px icon give an inset of 12.
            int dw = (bounds.width() - _iconDrawable.getIntrinsicWidth()) / 2;
            int dh = (bounds.height() - _iconDrawable.getIntrinsicHeight()) / 2;

            Rect iconBounds = new Rect(bounds);
            iconBounds.inset(dw, dh);

            _iconDrawable.setBounds(iconBounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        _roundPaint.setAlpha(alpha);
        // The ring alpha is scaled rather than replaced, so the ring stays about 30% of the
        // overall alpha. For example, alpha 128 gives 76 * 128 / 255 = 38.
        _ringPaint.setAlpha(RING_ALPHA * alpha / 255);
        _arcPaint.setAlpha(alpha);
        _dotBgPaint.setAlpha(alpha);
        _dotPaint.setAlpha(alpha);
        if (_iconDrawable != null) {
            _iconDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _roundPaint.setColorFilter(colorFilter);
    }
}
