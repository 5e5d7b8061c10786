package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds exactly one child, the view from createView, and sizes itself to that child.
 */
public abstract class WrapperView<T extends View> extends ViewGroup {
    protected final T _delegate;
    /**
     * Still false while the constructor runs, which lets the constructor add the delegate itself.
     */
    private final boolean _isAfterConstructor;

    public WrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor, before subclass fields are initialized, so createView must
        // not rely on them.
        _delegate = createView(context, attrs);
        // With no layout params on the delegate, addView supplies generateDefaultLayoutParams().
        // onMeasure depends on those params being present.
        addView(_delegate);
        _isAfterConstructor = true;
    }

    /**
     * We do not allow this method to be overridden as you MUST call super.addView to add real native view
     * So if there is an attempt to add view to this view, it is considered to be illegal and IJ shows warning.
     */
    public final void addView(View child, int index, LayoutParams params) {
        // After construction any further child is rejected, so the delegate stays the only child.
        if (_isAfterConstructor) {
            throw new RuntimeException("addView is not allowed on WrapperView");
        }
        super.addView(child, index, params);
    }

    public abstract T createView(Context context, AttributeSet attrs);

    /**
     * Default layout params for the wrapped view: match parent width, wrap content height.
     */
    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The delegate is placed at the top-left padding offset.
        _delegate.layout(left, top, left + _delegate.getMeasuredWidth(), top + _delegate.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // vPadding holds the left and right padding and is applied to the width spec. hPadding
        // holds the top and bottom padding and is applied to the height spec.
        int vPadding = getPaddingLeft() + getPaddingRight();
        int hPadding = getPaddingTop() + getPaddingBottom();

        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, vPadding, _delegate.getLayoutParams().width);
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, hPadding, _delegate.getLayoutParams().height);

        _delegate.measure(childWidthSpec, childHeightSpec);

        // The wrapper takes the delegate's measured size plus padding, limited by the parent's constraints.
        setMeasuredDimension(
                resolveSize(_delegate.getMeasuredWidth() + vPadding, widthMeasureSpec),
                resolveSize(_delegate.getMeasuredHeight() + hPadding, heightMeasureSpec)
        );
    }
}
