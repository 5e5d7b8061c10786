/*
 * Handles models whose items are Displayable: each row is a label-only field with an arrow,
 * labelled with the item's displayable name. Subclasses still supply the data source and click
 * handling, and every constructor passes its arguments straight to the base model.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.view.View;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;

public abstract class SimpleOnlineSelectionListModel<T extends Displayable> extends OnlineSelectionListModel<T, OnlineListDataHolder<T>> {
    public SimpleOnlineSelectionListModel(ParcelReader parcelReader) {
        super(parcelReader);
    }

    public SimpleOnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle, LS filterScreenTitle, SearchOnlineListDataSource<T, OnlineListDataHolder<T>> dataSource) {
        super(filterPosition, listScreenTitle, filterScreenTitle, dataSource);
    }

    public SimpleOnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle, LS filterScreenTitle) {
        super(filterPosition, listScreenTitle, filterScreenTitle);
    }

    public SimpleOnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle) {
        super(filterPosition, listScreenTitle);
    }

    @Override
    public void fillItemView(View view, T value, MibetroActivity activity) {
        // The cast assumes the view was built by createItemView below.
        DefaultFieldLayout fieldLayout = (DefaultFieldLayout) view;
        fieldLayout.setArrow(true);
        fieldLayout.setLabel(value.getDisplayableName());
    }

    @Override
    public View createItemView(Context context, LayoutInflaterWrapper inflaterWrapper) {
        return FieldFactory.getLabelOnlyField(context);
    }
}
