/*
 * Flattens one list into rows laid out as [header views][optional no-data row][items][footer
 * views]. The no-data row exists only while the EmptyListViewHelper says to show it for the
 * current emptiness. Click positions are adapter positions, and only item rows reach the click
 * listener. Example: with 2 headers, an empty list with the no-data row shown, and 1 footer, the
 * count is 4: headers at 0–1, no-data at 2, footer at 3. With 3 items and the no-data row hidden,
 * items sit at 2–4 and the footer at 5.
 */
package com.mibetro.common.ui.activities.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mibetro.common.ui.core.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

    protected final String TAG = getClass().getSimpleName();

    private final List<View> _headerViews = new ArrayList<>();
    private final List<View> _footerViews = new ArrayList<>();

    /**
     * Starts as an empty list so counts and lookups work before the first setList.
     */
    private List<T> _list = Collections.emptyList();
    private final ListActivity<T> _activity;
    private BaseListActivity.OnListItemClickListener<T> _clickListener = null;
    private final EmptyListViewHelper _emptyListViewHelper;

    public <ActivityT extends BaseActivity & ListActivity<T>> BaseListAdapter(ActivityT activity, EmptyListViewHelper emptyListViewHelper) {
        _activity = activity;
        _emptyListViewHelper = emptyListViewHelper;
    }

    private int getAllHeaderViewsCount() {
        int transformedHeaderViewsCount = _headerViews.size();
        // The no-data row is counted as an extra leading row so item and footer offsets shift past
        // it.
        return showNoData() ? transformedHeaderViewsCount + 1 : transformedHeaderViewsCount;
    }

    private boolean isHeaderPosition(int position) {
        return position < _headerViews.size();
    }

    private boolean isNoDataPosition(int position) {
        return showNoData() && position == _headerViews.size();
    }

    private boolean isInnerListPosition(int position) {
        // Example: 1 header, no no-data row, 4 items gives item positions 1 through 4.
        return position >= getAllHeaderViewsCount() && position < getAllHeaderViewsCount() + _list.size();
    }

    private int adjustListPosition(int position) {
        return position - getAllHeaderViewsCount();
    }

    private int adjustFooterPosition(int position) {
        // Example: 1 header and 4 items puts the first footer at position 5, which maps to footer
        // index 0.
        return position - (getAllHeaderViewsCount() + _list.size());
    }

    private View transformNoDataView(View view) {
        if (showNoData()) {
            return view;
        }
        return new View(_activity.getWrappedActivity());
    }

    /**
     * A header or footer whose visibility is GONE is replaced by a fresh blank View, so the hidden
     * view itself is not placed in the row.
     */
    private View transformHeaderFooterView(View view) {
        if (View.GONE == view.getVisibility()) {
            return new View(_activity.getWrappedActivity());
        }
        return view;
    }

    private T getInnerItem(int position) {
        return _list.get(adjustListPosition(position));
    }

    public void onClick(int position) {
        if (isInnerListPosition(position)) {
            if (_clickListener != null) {
                _clickListener.onClick(getInnerItem(position));
            }
        }
    }

    public int getCount() {
        return getAllHeaderViewsCount() + _footerViews.size() + _list.size();
    }

    public Object getItem(int position) {
        if (isInnerListPosition(position)) {
            return getInnerItem(position);
        }
        return null;
    }

    public int getFooterViewsCount() {
        return _footerViews.size();
    }

    public int getHeaderViewsCount() {
        return _headerViews.size();
    }

    /**
     * IDs are just positions, so they change whenever headers or the list change.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isInnerListPosition(position)) {
            return 0;
        }
        // Non-item rows are ignored by the ListView's recycler, so any convertView given to an
        // item row comes only from another item row.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeaderPosition(position)) {
            return transformHeaderFooterView(_headerViews.get(position));
        }
        if (isNoDataPosition(position)) {
            return transformNoDataView(_emptyListViewHelper.getView());
        } else if (isInnerListPosition(position)) {
            if (convertView == null) {
                convertView = _activity.createItemView();
            }
            // Every item view gets match-parent width and wrap-content height, whether it is new
            // or recycled.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _activity.fillItemView(convertView, getInnerItem(position));
            return convertView;
        }
        return transformHeaderFooterView(_footerViews.get(adjustFooterPosition(position)));
    }

    public boolean isEmpty() {
        // The no-data row is not counted here; only items, headers and footers are.
        return isListEmpty() && _headerViews.isEmpty() && _footerViews.isEmpty();
    }

    public boolean isListEmpty() {
        return _list.isEmpty();
    }

    public void setClickListener(BaseListActivity.OnListItemClickListener<T> clickListener) {
        _clickListener = clickListener;
    }

    /**
     * If you really need custom layout (for instance, sections)
     * you can call this method
     *
     * @param view view
     * @see #clearHeaderViews()
     */
    public void addHeaderView(View view) {
        _headerViews.add(view);
        notifyDataSetChanged();
    }

    public void clearHeaderViews() {
        _headerViews.clear();
        notifyDataSetChanged();
    }

    /**
     * @param view view
     * @see #clearFooterViews()
     */
    public void addFooterView(View view) {
        _footerViews.add(view);
        notifyDataSetChanged();
    }

    public void clearFooterViews() {
        _footerViews.clear();
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        _headerViews.remove(view);
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        _footerViews.remove(view);
        notifyDataSetChanged();
    }

    public void setList(List<T> list) {
        // The list is copied, so later changes to the caller's list show only after the next
        // setList.
        _list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    private boolean showNoData() {
        return _emptyListViewHelper.shouldShowView(isListEmpty());
    }

}
