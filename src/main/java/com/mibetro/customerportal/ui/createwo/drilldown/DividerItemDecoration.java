/*
 * Draws horizontal divider drawables between the rows of a vertical RecyclerView and reserves
 * space for them. getItemOffsets and onDraw both ask showDividerAt whether a divider belongs above
 * a given adapter position, treating position itemCount as the slot below the last item. Because
 * of this, the space reserved and the lines drawn follow the same rules. The drawable, the two
 * position predicates and the show-dividers bit mask are set through setters before the list is
 * drawn. onDraw fills in the horizontal extent that the two draw helpers read.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.utils.tools.Predicate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Bit flags combined with |; for example BEGINNING | END (0b101) draws a divider only above
     * the first item and below the last.
     */
    public static final int SHOW_DIVIDER_NONE = 0b000;
    public static final int SHOW_DIVIDER_BEGINNING = 0b001;
    public static final int SHOW_DIVIDER_MIDDLE = 0b010;
    public static final int SHOW_DIVIDER_END = 0b100;
    public static final int SHOW_DIVIDER_ALL = 0b111;

    /**
     * Reused by every onDraw call to receive each child's decorated bounds, so no Rect is
     * allocated per frame.
     */
    private final Rect _bounds = new Rect();
    private Drawable _divider;
    @Nullable
    private Predicate<Integer> _includePredicate;
    @Nullable
    private Predicate<Integer> _excludePredicate;

    private int _showDividers = SHOW_DIVIDER_ALL;

    /**
     * Horizontal extent of every divider, recomputed at the start of each onDraw before any
     * divider is drawn.
     */
    private int _left;
    private int _right;

    /**
     * Fills a strip from top downward by the drawable's intrinsic height, which is exactly the top
     * offset getItemOffsets reserved for this child.
     */
    private void drawDividerAbove(@NonNull final Canvas canvas, final int top) {
        if (_divider == null) {
            return;
        }

        final int bottom = top + _divider.getIntrinsicHeight();
        _divider.setBounds(_left, top, _right, bottom);
        _divider.draw(canvas);
    }

    /**
     * Mirrors drawDividerAbove: the strip ends at bottom and fills the bottom offset reserved for
     * the last item.
     */
    private void drawDividerBelow(@NonNull final Canvas canvas, final int bottom) {
        if (_divider == null) {
            return;
        }
        final int top = bottom - _divider.getIntrinsicHeight();
        _divider.setBounds(_left, top, _right, bottom);
        _divider.draw(canvas);
    }

    public void setDrawable(@NonNull final Drawable divider) {
        _divider = divider;
    }

    public void setExcludePredicate(@NonNull final Predicate<Integer> excludePredicate) {
        _excludePredicate = excludePredicate;
    }

    public void setIncludePredicate(@NonNull final Predicate<Integer> includePredicate) {
        _includePredicate = includePredicate;
    }

    public void setShowDividers(@RecyclerAdapterDrillDownDevider final int showDividers) {
        _showDividers = showDividers;
    }

    /**
     * Decides whether a divider sits above position; position equal to itemCount means the slot
     * below the last item. The exclude predicate is checked first, so it wins over the include
     * predicate, and both override the mask. With itemCount 3 and only MIDDLE set, positions 1 and
     * 2 get a divider, while position 0 and the end slot 3 do not.
     */
    private boolean showDividerAt(final int position, final int itemCount){
        if (itemCount == 0 || _divider == null) {
            return false;
        }

        if (_excludePredicate != null && _excludePredicate.matches(position)) {
            return false;
        }
        if (_includePredicate != null && _includePredicate.matches(position)) {
            return true;
        }

        if (position == 0) {
            return (_showDividers & SHOW_DIVIDER_BEGINNING) != 0;
        }
        if (position == itemCount) {
            return (_showDividers & SHOW_DIVIDER_END) != 0;
        }
        return (_showDividers & SHOW_DIVIDER_MIDDLE) != 0;
    }

    /**
     * Reserves the drawable's height at the top of any child that gets a divider. It also reserves
     * that height at the bottom of the last child when the end slot is enabled. No horizontal
     * space is ever added.
     */
    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        final RecyclerView.Adapter<?> adapter = parent.getAdapter();
        final int itemCount = adapter == null ? 0 : adapter.getItemCount();
        final int position = parent.getChildLayoutPosition(view);
        final int drawableHeight = _divider != null ? _divider.getIntrinsicHeight() : 0;

        outRect.set(0,
                showDividerAt(position, itemCount) ? drawableHeight : 0,
                0,
                position == itemCount - 1 && showDividerAt(itemCount, itemCount) ? drawableHeight : 0);
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView recyclerView,
                       @NonNull final RecyclerView.State state) {
        // Saved so the clip set below is undone by the restore at the end and does not leak into
        // later drawing on this canvas.
        canvas.save();

        // When the list clips to its padding, dividers are confined to the padded content area;
        // otherwise they span the full width.
        if (recyclerView.getClipToPadding()) {
            _left = recyclerView.getPaddingLeft();
            _right = recyclerView.getWidth() - recyclerView.getPaddingRight();
            canvas.clipRect(_left, recyclerView.getPaddingTop(), _right,
                    recyclerView.getHeight() - recyclerView.getPaddingBottom());
        } else {
            _left = 0;
            _right = recyclerView.getWidth();
        }

        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        final int itemCount = adapter == null ? 0 : adapter.getItemCount();
        final int count = recyclerView.getChildCount();
        View lastChild = null;
        for (int i = 0; i < count; i++) {
            final View child = recyclerView.getChildAt(i);
            final int position = recyclerView.getChildLayoutPosition(child);
            // Remembered so the end divider can be placed under the last item once the loop is
            // done.
            if (position == itemCount - 1) {
                lastChild = child;
            }
            if (showDividerAt(position, itemCount)) {
                recyclerView.getDecoratedBoundsWithMargins(child, _bounds);
                // Adding the translation keeps the divider attached to a child that an item
                // animation is moving.
                final int top = _bounds.top + Math.round(child.getTranslationY());
                drawDividerAbove(canvas, top);
            }
        }

        // The end divider is drawn only when the last item is laid out as a child.
        if (lastChild != null && showDividerAt(itemCount, itemCount)) {
            recyclerView.getDecoratedBoundsWithMargins(lastChild, _bounds);
            final int bottom = _bounds.bottom + Math.round(lastChild.getTranslationY());
            drawDividerBelow(canvas, bottom);
        }

        canvas.restore();
    }

    /**
     * flag = true lets lint accept bitwise combinations of these constants passed to
     * setShowDividers.
     */
    @IntDef(flag = true, value = {
            SHOW_DIVIDER_NONE,
            SHOW_DIVIDER_BEGINNING,
            SHOW_DIVIDER_MIDDLE,
            SHOW_DIVIDER_END,
            SHOW_DIVIDER_ALL
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface RecyclerAdapterDrillDownDevider {}


}
