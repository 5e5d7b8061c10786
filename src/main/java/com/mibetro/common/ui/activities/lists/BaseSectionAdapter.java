/*
 * Defines an abstract section adapter whose rows run [header factories][inner items][footer
 * factories]. Subclasses supply the inner count, items, view types, views, enabled state and
 * clicks, all indexed from 0 at the first inner row. Headers and footers are kept as ViewFactory
 * objects, so each one either returns a fixed view or builds a new one on every getView call.
 * Example: with 1 header, 3 inner items and 2 footers, the count is 6; position 2 maps to inner
 * index 1 and position 5 to footer index 1.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSectionAdapter<T> extends SectionAdapter {

    /**
     * Produces a header or footer row on demand and decides whether that row is enabled for
     * clicks.
     */
    public interface ViewFactory {
        View getView(Context context, LayoutInflaterWrapper inflaterWrapper, ViewGroup parent);
        boolean isViewEnabled();
    }

    /**
     * Returns the same view instance on every call.
     */
    public static class ExistingViewFactory implements ViewFactory {
        private final View _view;
        private final boolean _isViewEnabled;

        public ExistingViewFactory(View view, boolean isViewEnabled) {
            _view = view;
            _isViewEnabled = isViewEnabled;
        }

        @Override
        public View getView(Context context, LayoutInflaterWrapper inflaterWrapper, ViewGroup parent) {
            return _view;
        }

        @Override
        public boolean isViewEnabled() {
            return _isViewEnabled;
        }
    }

    public static class DefaultHeaderViewFactory implements ViewFactory {
        private final LS _header;

        public DefaultHeaderViewFactory(LS header) {
            _header = header;
        }

        @Override
        public View getView(Context context, LayoutInflaterWrapper inflaterWrapper, ViewGroup parent) {
            // A new HeaderView is built on every call, and the text is resolved against the given
            // context.
            HeaderView view = FieldFactory.getHeaderField(context);
            view.setText(_header.toString(context));
            return view;
        }
        
        @Override
        public boolean isViewEnabled() {
            return true;
        }
    }

    /**
     * isEmpty reads this list directly, while counts and positions come from getInnerCount.
     */
    protected List<T> _list;
    private final List<ViewFactory> _headerViews = new ArrayList<>();
    private final List<ViewFactory> _footerViews = new ArrayList<>();
    private final Context _context;
    private final LayoutInflaterWrapper _inflater;

    public BaseSectionAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseSectionAdapter(Context context, List<T> list) {
        // The given list is stored as-is, not copied.
        _list = list;
        _context = context;
        _inflater = LayoutInflaterWrapper.getInstance(context);
    }

    private boolean isInnerListPosition(int position) {
        return position >= _headerViews.size() && position < _headerViews.size() + getInnerCount();
    }

    private boolean isHeaderPosition(int position) {
        return position < _headerViews.size();
    }

    private int adjustListPosition(int position) {
        return position - _headerViews.size();
    }

    private int adjustFooterPosition(int position) {
        return position - (_headerViews.size() + getInnerCount());
    }

    /**
     * A GONE view is replaced by a blank View, as in BaseListAdapter.
     */
    private View createHeaderFooterView(ViewFactory viewFactory, ViewGroup parent) {
        View view = viewFactory.getView(_context, _inflater, parent);
        if (View.GONE == view.getVisibility()) {
            return new View(_context);
        }
        return view;
    }

    private T getExactItem(int position) {
        if (isInnerListPosition(position)) {
            return getExactInnerItem(adjustListPosition(position));
        }
        return null;
    }

    @Override
    public final int getCount() {
        return _headerViews.size() + _footerViews.size() + getInnerCount();
    }

    public final Object getItem(int position) {
        return getExactItem(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Inner rows use the subclass's view types; header and footer rows are excluded from
        // recycling.
        if (isInnerListPosition(position)) {
            return getInnerItemViewType(adjustListPosition(position));
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isHeaderPosition(position)) {
            return createHeaderFooterView(_headerViews.get(position), parent);
        } else if (isInnerListPosition(position)) {
            return getInnerView(adjustListPosition(position), getExactItem(position), convertView, parent);
        } else {
            return createHeaderFooterView(_footerViews.get(adjustFooterPosition(position)), parent);
        }
    }

    private boolean _calculateEmptyByAllViews = false;

    @Override
    public final boolean isEmpty() {
        // By default only the inner list decides emptiness; once enabled, headers and footers also
        // keep the adapter non-empty.
        if (_calculateEmptyByAllViews) {
            return _list.isEmpty() && _headerViews.isEmpty() && _footerViews.isEmpty();
        }
        return _list.isEmpty();
    }

    public final void setCalculateEmptyByAllViews(boolean calculateEmptyByAllViews) {
        _calculateEmptyByAllViews = calculateEmptyByAllViews;
    }

    @Override
    public final boolean isEnabled(int position) {
        if (isHeaderPosition(position)) {
            // Views added through addHeaderView(View) or addFooterView(View) are always enabled.
            return _headerViews.get(position).isViewEnabled();
        } else if (isInnerListPosition(position)) {
            return isInnerEnabled(adjustListPosition(position));
        } else {
            return _footerViews.get(adjustFooterPosition(position)).isViewEnabled();
        }
    }

    public abstract boolean isInnerEnabled(int listPosition);

    /**
     * Returning false makes the ListView ask isEnabled for each position.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    public final void bindToListView(ListView listView) {
        // The ListView position is forwarded unchanged, so it equals the adapter position only
        // when no headers were added to the ListView itself.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onClick(position);
            }
        });
        listView.setAdapter(this);
    }

    public final void addHeaderView(View view) {
        addHeaderView(new ExistingViewFactory(view, true));
    }

    public final void addHeaderView(ViewFactory view) {
        _headerViews.add(view);
        notifyDataSetChanged();
    }

    public final void addFooterView(View view) {
        addFooterView(new ExistingViewFactory(view, true));
    }

    public final void addFooterView(ViewFactory view) {
        _footerViews.add(view);
        notifyDataSetChanged();
    }

    @Override
    public final void onClick(int position) {
        // Header and footer clicks are dropped; inner clicks receive both the inner index and the
        // item.
        if (isInnerListPosition(position)) {
            onInnerClick(adjustListPosition(position), getExactItem(position));
        }
    }

    /**
     * Subclass methods below take inner indexes, from 0 to getInnerCount() - 1.
     */
    public abstract T getExactInnerItem(int listPosition);

    public abstract int getInnerCount();

    public abstract int getInnerItemViewType(int listPosition);

    public abstract View getInnerView(int listPosition, T item, View convertView, ViewGroup parent);

    public abstract void onInnerClick(int listPosition, T item);

}
