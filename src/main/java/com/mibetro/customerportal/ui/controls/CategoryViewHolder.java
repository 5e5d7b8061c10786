/*
 * Binds one Category to a CategoryLayout row of the outer list. The constructor sets up the inner
 * item list once per holder. setItem pushes the title, inner adapter, collapse flags, listener and
 * shadow for each bind.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.Tools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.drilldown.Category;
import com.mibetro.customerportal.ui.createwo.drilldown.DividerItemDecoration;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    private final CategoryLayout _categoryLayout;
    private final RecyclerView _recycler;
    private final boolean _hideTitleWhenAlone;

    public CategoryViewHolder(@NonNull View itemView, boolean hideTitleWhenAlone) {
        super(itemView);
        _hideTitleWhenAlone = hideTitleWhenAlone;
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(itemView.getContext());
        // The item view must be a CategoryLayout, as inflated by
        // CategoriesAdapter.onCreateViewHolder.
        _categoryLayout = (CategoryLayout) itemView;
        _recycler = _categoryLayout.getRecycler();
        _recycler.setLayoutManager(layoutManager);
        // Nested scrolling is off, so scroll gestures go to the outer list instead of this inner
        // one.
        _recycler.setNestedScrollingEnabled(false);
        _recycler.setItemAnimator(null);
        DividerItemDecoration itemDecoration = new DividerItemDecoration();
        itemDecoration.setShowDividers(2);
        itemDecoration.setDrawable(
                ContextCompat.getDrawable(itemView.getContext(), R.drawable.pin_line_divider_padded));
        _recycler.addItemDecoration(itemDecoration);
    }

    /**
     * Hides the title only when hiding is enabled and the category is alone. The top padding is 24
     * dp for collapsible categories and 50 dp otherwise.
     */
    public void setItem(Category<?> category, boolean lastInList, boolean collapsed, CategoryLayout.OnCollapsedChangeListener changeListener) {
        Context context = _recycler.getContext();
        _categoryLayout.getTitleContainer().setVisibility(
                _hideTitleWhenAlone && category.isAlone() ? View.GONE : View.VISIBLE);
        _categoryLayout.getTitle().setText(category.getTitle());
        _categoryLayout.setTitlePaddingTop(Tools.dp2px(context, category.isCollapsible() ? 24 : 50));
        // Setting the category's adapter on each bind means a recycled holder never shows the
        // previous category's items.
        _categoryLayout.getRecycler().setAdapter(category.getAdapter());
        _categoryLayout.setCollapsible(category.isCollapsible());
        // A non-collapsible category is always shown expanded, whatever flag the adapter stored
        // for its id.
        _categoryLayout.setCollapsed(category.isCollapsible() && collapsed);
        _categoryLayout.setCollapsedChangeListener(changeListener);
        _categoryLayout.setDropShadow(!lastInList);
    }
}
