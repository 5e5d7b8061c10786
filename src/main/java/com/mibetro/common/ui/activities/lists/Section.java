package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;

import java.util.List;

/**
 * One list section whose rows come from the item list, with an optional header.
 */
public abstract class Section<T> extends BaseSectionAdapter<T> {
    protected final String TAG = this.getClass().getSimpleName();

    public Section(Context context, List<T> itemList) {
        this(context, null, itemList);
    }

    public Section(Context context, LS headerTitle, List<T> itemList) {
        super(context, itemList);
        // A null title gives a section without a header row.
        if (headerTitle != null) {
            addHeaderView(new DefaultHeaderViewFactory(headerTitle));
        }
    }

    /**
     * @param position - index of the item to show
     * @param data - the item at that position
     * @param convertView
     *            The old view to reuse, if possible. If it is null, a new
     *            view is created.
     *
     * @param parent
     *            The parent that this view will eventually be attached to
     * @return View
     *            View object to use in the list for the item specified by argument position var.
     */
    @Override
    public View getInnerView(int position, T data, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            // if it's not recycled, create a new one
            v = createItemView();
        } else {
            v = convertView;
        }

        if (v.getLayoutParams() != null) {
            Log.d(TAG, "BaseListAdapter overrides layout params for view " + v);
        }
        // Always replaces the view's layout params, because ListView children need
        // AbsListView.LayoutParams. Params already set, e.g. from inflation, are logged and
        // discarded; rows take full width and wrap their height.
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fillItemView(v, data);

        return v;
    }

    public abstract View createItemView();
    public abstract void fillItemView(View view, final T data);

    public abstract void onClick(T data);

    @Override
    public T getExactInnerItem(int position) {
        // The position must lie within the item list.
        return _list.get(position);
    }

    @Override
    public void onInnerClick(int position, T data) {
        onClick(data);
    }

    @Override
    public int getInnerCount() {
        return _list.size();
    }

    /**
     * All rows of a section use a single view type.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getInnerItemViewType(int position) {
        // Only one view type is used
        return 0;
    }
    @Override
    public boolean isInnerEnabled(int position) {
        return true;
    }
}
