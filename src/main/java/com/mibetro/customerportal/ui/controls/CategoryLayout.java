/*
 * A vertical section with a title, a collapse button, an item RecyclerView and a divider, inflated
 * from one layout. Its state is two flags, collapsible and collapsed. Every setter that changes
 * either flag calls updateUi, which rebuilds the button's visibility, icon and click handler and
 * the list's visibility from the flags. A tap on the button flips collapsed and reports the new
 * value to the registered listener. setCollapsed never calls the listener, so a caller can restore
 * state without a callback loop.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.customerportal.R;

public class CategoryLayout extends LinearLayout {
    private TextView           _title;
    private View _titleContainer;
    private ImageButton _collapse;
    private RecyclerView _recycler;
    private View _divider;
    /**
     * Starts expanded and collapsible; init's updateUi applies these before any caller sets them.
     */
    private boolean _collapsed = false;
    private boolean _collapsible = true;
    private OnCollapsedChangeListener _collapsedChangeListener;

    public CategoryLayout(Context context) {
        this(context, null);
    }

    public CategoryLayout(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public CategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated with this view as root, so the lookups below search its children.
        View self = LayoutInflaterWrapper.getInstance(context).inflate(R.layout.component_category, this);
        _title = self.findViewById(R.id.category_title);
        _titleContainer = self.findViewById(R.id.category_title_container);
        _collapse = self.findViewById(R.id.category_collapse_btn);
        _recycler = self.findViewById(R.id.category_items_recycler);
        _divider = self.findViewById(R.id.category_items_divider);

        setOrientation(VERTICAL);

        updateUi();
    }

    /**
     * Recomputes everything from the two flags, so the calling order of setCollapsible and
     * setCollapsed does not matter.
     */
    private void updateUi() {
        _collapse.setVisibility(_collapsible ? VISIBLE : GONE);
        _collapse.setImageResource(_collapsed ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
        // A non-collapsible section gets a null listener as well as a hidden button, so it cannot
        // toggle.
        _collapse.setOnClickListener(!_collapsible ? null : new SafeClickListener() {
            @Override
            public void handle() {
                // Toggles first, so the listener receives the new state; true means the list is
                // now hidden.
                setCollapsed(!_collapsed);
                if (_collapsedChangeListener != null) {
                    _collapsedChangeListener.onCollapsedChange(_collapsed);
                }
            }
        });
        // The list hides only when both flags are true. setCollapsed(true) on a non-collapsible
        // section leaves the items visible.
        _recycler.setVisibility(_collapsible && _collapsed ? GONE : VISIBLE);
    }

    public RecyclerView getRecycler() {
        return _recycler;
    }

    public TextView getTitle() {
        return _title;
    }

    public View getTitleContainer() {
        return _titleContainer;
    }

    public void setCollapsed(boolean collapsed) {
        _collapsed = collapsed;
        updateUi();
    }

    public void setCollapsedChangeListener(OnCollapsedChangeListener collapsedChangeListener) {
        _collapsedChangeListener = collapsedChangeListener;
    }

    public void setCollapsible(boolean collapsible) {
        _collapsible = collapsible;
        updateUi();
    }

    /**
     * Shadow on means the divider is visible and the elevation is the default dimension; off means
     * no divider and zero elevation.
     */
    public void setDropShadow(boolean shadow) {
        _divider.setVisibility(shadow ? VISIBLE : GONE);
        setElevation(shadow ? getContext().getResources().getDimensionPixelSize(R.dimen.default_elevation) : 0);
    }

    /**
     * Changes only the top padding and keeps the title's other three sides.
     */
    public void setTitlePaddingTop(int paddingTop) {
        _title.setPadding(_title.getPaddingLeft(), paddingTop, _title.getPaddingRight(), _title.getPaddingBottom());
    }

    public interface OnCollapsedChangeListener {
        void onCollapsedChange(boolean collapsed);
    }
}
