/*
 * Runs a list screen. createUI sets the content view, finds the ListView with ID base_list and
 * attaches a BaseListAdapter and an EmptyListViewHelper to it. onFillUI builds the row list from
 * the data holder's records plus optional fixed header and footer items, hands it to the adapter,
 * and updates the instruction text, the list title and the divider. An item click goes from the
 * ListView through the adapter's position mapping to the subclass's onClick(T). createUI must run
 * before onFillUI, the header/footer methods and state save/restore, because they all use
 * _listView and _adapter, which only createUI assigns.
 */
package com.mibetro.common.ui.activities.lists;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.common.Displayable;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.AbstractSafeClickListener;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity<T, DataSourceT extends ListDataSource<? extends T, ? extends DataHolderT>, DataHolderT extends ListDataHolder<T>>
        extends ActivityWithDataSource<DataSourceT, DataHolderT> implements ListActivity<T> {

    private TextView _instructionTextView;
    /**
     * True when the layout itself contains the instruction view. False when createUI inflated it
     * standalone, in which case onFillUI places it in the list as an adapter header view.
     */
    private boolean _instructionTextViewAttached;
    private TextView _listTitleTextView;
    private ListView _listView;
    private BaseListAdapter<T> _adapter;
    private EmptyListViewHelper _emptyListViewHelper;
    private final int _layoutResID;
    /**
     * Zero means there is no wrapping layout, and createUI then uses the single-argument
     * setContentView.
     */
    private final int _wrappingLayoutResId;

    /**
     * Bundle key under which saveUiState stores the ListView's own instance state and
     * restoreUiState reads it back.
     */
    private static final String LIST_STATE_KEY = "__listState__";

    /**
     * @param view footer view
     * @see #clearListFooterViews()
     * @see #removeListFooterView(android.view.View)
     */
    public void addListFooterView(View view) {
        // Adapter footers come after the data rows and are counted in adapter positions, unlike
        // the native footers added by addNativeListFooterView.
        _adapter.addFooterView(view);
    }

    /**
     * @param view footer view
     * @see #clearListHeaderViews()
     */
    public void addListHeaderView(View view) {
        _adapter.addHeaderView(view);
    }

    /**
     * Special method to add header view directly to ListView
     * <p/>
     * Use on your own responsibility
     *
     * @param view header view
     * @see #removeNativeListHeaderView(View)
     */
    public void addNativeListHeaderView(View view) {
        // The ListView counts native headers in getHeaderViewsCount. The click listener in
        // createUI subtracts that count, so clicks on these headers never reach the adapter.
        _listView.addHeaderView(view);
    }

    /**
     * Special method to add footer view directly to ListView
     * <p/>
     * Use on your own responsibility
     *
     * @param view footer view
     * @see #removeNativeListFooterView(android.view.View)
     */
    public void addNativeListFooterView(View view) {
        _listView.addFooterView(view);
    }

    public void clearListFooterViews() {
        _adapter.clearFooterViews();
    }

    public void clearListHeaderViews() {
        _adapter.clearHeaderViews();
    }

    /**
     * Uses no wrapping layout (0).
     */
    public BaseListActivity(int layoutResID) {
        this(layoutResID, 0);
    }

    public BaseListActivity(int layoutResID, int wrappingLayoutResId) {
        _layoutResID = layoutResID;
        _wrappingLayoutResId = wrappingLayoutResId;
    }

    /**
     * The default layout must also contain a ListView with ID base_list, or createUI throws.
     */
    public BaseListActivity() {
        this(R.layout.base_offline_list);
    }

    /**
     * The adapter calls this when it has no recycled view for a data row; it delegates to the
     * overridable overload.
     */
    public final View createItemView() {
        return createItemView(getLayoutInflaterWrapper());
    }

    public View createItemView(LayoutInflaterWrapper inflaterWrapper) {
        // The default ignores the inflater. The default fillItemView accepts only a
        // DefaultFieldLayout, so a replacement view of another type needs fillItemView overridden
        // as well.
        return FieldFactory.getValueAccentedField(this);
    }

    public void createUI() {
        if(_wrappingLayoutResId == 0) {
            setContentView(_layoutResID);
        } else {
            setContentView(_layoutResID, _wrappingLayoutResId);
        }
        _listView = findViewById(R.id.base_list);
        if (_listView == null) {
            throw new IllegalStateException("layout passed to createListUI should contain ListView with ID = R.id.base_list");
        }
        // The custom divider applies only when logged in with CP3 enabled; otherwise the divider
        // from the layout stays. onFillUI re-evaluates this after each fill.
        if (isLoggedIn() && getContext().isCP3Enabled()) {
            _listView.setDivider(getDividerDrawable());
        }
        _listView.setHeaderDividersEnabled(isHeaderDividersEnabled());
        _listView.setFooterDividersEnabled(isFooterDividersEnabled());
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Native header views are skipped, and the rest of the position is forwarded. The
                // adapter ignores clicks on headers, the no-data row and footers.
                int adapterPosition = position - _listView.getHeaderViewsCount();
                if (adapterPosition < 0) {
                    return;
                }
                _adapter.onClick(adapterPosition);
            }
        });
        _emptyListViewHelper = getEmptyListViewHelper();
        // The default empty-list view starts disabled; onFillUI sets it again from
        // showsCustomViewInEmptyList after every fill.
        _emptyListViewHelper.setShowDefaultViewInEmptyList(false);
        _adapter = new BaseListAdapter<>(this, _emptyListViewHelper);
        _adapter.setClickListener(new OnListItemClickListener<T>() {
            public Void handle(T t) {
                BaseListActivity.this.onClick(t);
                return null;
            }
        });
        _listView.setAdapter(_adapter);
        // If the layout has no instruction view, one is inflated with no parent. onFillUI then
        // manages it as an adapter header view.
        _instructionTextViewAttached = true;
        _instructionTextView = findViewById(R.id.component_instruction);
        if (_instructionTextView == null) {
            _instructionTextViewAttached = false;
            _instructionTextView = getLayoutInflaterWrapper().inflate(R.layout.component_instruction_standalone, null).findViewById(R.id.component_instruction);
        }

        // May be null when the layout has no title view; onFillUI checks for that.
        _listTitleTextView = findViewById(R.id.component_list_title);
    }

    /**
     * Rejects null items, and any item whose view is not a DefaultFieldLayout or which is not
     * Displayable. The item is logged before the exception so the failing record can be
     * identified.
     */
    public void fillItemView(View itemView, T t) {
        if (t == null) {
            throw new IllegalStateException("List item is null");
        }
        if (!(itemView instanceof DefaultFieldLayout) || !(t instanceof Displayable)) {
            Log.d("Failed Item", String.valueOf(t));
            throw new IllegalStateException("If you need custom layout you have to override fillItemView");
        }
        DefaultFieldLayout itemLayout = (DefaultFieldLayout) itemView;
        itemLayout.applyLabelOnlyStyle();
        itemLayout.setArrow(true);
        itemLayout.setLabel(((Displayable) t).getDisplayableName());
    }

    /**
     * Null or an empty string hides the instruction view in onFillUI.
     */
    public LS getInstructionText(DataHolderT dataHolder) {
        return LS.EMPTY_STRING;
    }

    public LS getListTitle(DataHolderT dataHolder) {
        return LS.EMPTY_STRING;
    }

    /**
     * Added first in every fill, even when there are no records.
     */
    public T getAlwaysHeaderItem() {
        return null;
    }

    /**
     * Added last in every fill, after the records.
     */
    public T getAlwaysFooterItem(DataHolderT dataHolder) {
        return null;
    }

    /**
     * Added after the always-present header, and only when the holder has at least one record.
     */
    public T getNonEmptyListHeaderItem() {
        return null;
    }

    public Drawable getDividerDrawable() {
        return ContextCompat.getDrawable(this, R.drawable.pin_line_divider_padded);
    }

    public EmptyListViewHelper getEmptyListViewHelper() {
        return EmptyListViewHelper.getDefaultHelper(this);
    }

    public boolean isFooterDividersEnabled() {
        return true;
    }

    public boolean isHeaderDividersEnabled() {
        return true;
    }

    /**
     * onClick is final and goes through onAbstractClick of AbstractSafeClickListener; subclasses
     * implement handle, as createUI does.
     */
    public static abstract class OnListItemClickListener<T> extends AbstractSafeClickListener<T, Void> {

        public final void onClick(T t) {
            onAbstractClick(t);
        }

    }

    public abstract void onClick(T item);

    public void onFillUI(DataHolderT dataHolder) {
        super.onFillUI(dataHolder);
        // A null LS leaves the instruction null, which counts as empty and hides the view.
        String instruction = null;
        LS instructionLS = getInstructionText(dataHolder);
        if (instructionLS != null) {
            instruction = getString(instructionLS);
        }
        boolean showsInstruction = !Tools.isEmpty(instruction);
        _instructionTextView.setText(instruction);
        _instructionTextView.setVisibility(showsInstruction ? View.VISIBLE : View.GONE);
        // For the standalone view, removing it before adding it keeps repeated fills from stacking
        // duplicates. It is added only when there is text, so it ends up after any earlier adapter
        // headers.
        if (!_instructionTextViewAttached) {
            removeListHeaderView(_instructionTextView);
            if (showsInstruction) {
                addListHeaderView(_instructionTextView);
            }
        }

        LS listTitle = getListTitle(dataHolder);
        // Visibility is only ever set to visible here, and only when a non-empty title exists.
        if (_listTitleTextView != null && !Tools.isEmpty(this, listTitle)) {
            _listTitleTextView.setText(getString(listTitle));
            _listTitleTextView.setVisibility(View.VISIBLE);
        }

        List<T> dataList = dataHolder.getRecords();
        // The order is always-header, non-empty header, records, footer. With 2 records and all
        // three hooks non-null the list is [H, N, r1, r2, F]; with 0 records it is [H, F]. The +3
        // reserves room for those extras. Any extra item makes the adapter's list non-empty, so no
        // no-data row is shown.
        List<T> list = new ArrayList<>(dataList.size() + 3);
        T headerItem = getAlwaysHeaderItem();
        if (headerItem != null) {
            list.add(headerItem);
        }
        if (dataList.size() > 0) {
            headerItem = getNonEmptyListHeaderItem();
            if (headerItem != null) {
                list.add(headerItem);
            }
        }
        list.addAll(dataList);
        T footerItem = getAlwaysFooterItem(dataHolder);
        if (footerItem != null) {
            list.add(footerItem);
        }
        _adapter.setList(list);
        // The helper is updated with the new adapter contents before the default empty view flag
        // is reset for the next fill.
        _emptyListViewHelper.onFillUi(_adapter);
        _emptyListViewHelper.setShowDefaultViewInEmptyList(!showsCustomViewInEmptyList());
        if (isLoggedIn() && getContext().isCP3Enabled()) {
            Drawable divider = null;
            // While the empty-state view is shown the divider is removed (null); otherwise the
            // custom divider is restored.
            if (!_emptyListViewHelper.shouldShowView(_adapter.isListEmpty())) {
                divider = getDividerDrawable();
            }
            _listView.setDivider(divider);
        }
        _adapter.notifyDataSetChanged();
    }

    /**
     * Special method to remove header view directly from ListView
     * <p/>
     * Use on your own responsibility
     *
     * @param view header view
     * @see #addNativeListHeaderView(View)
     */
    public void removeNativeListHeaderView(View view) {
        _listView.removeHeaderView(view);
    }

    /**
     * @param view header view
     * @see #addListHeaderView(android.view.View)
     * @see #clearListHeaderViews()
     *      <p/>
     *      Not thread safe
     */
    public void removeListHeaderView(View view) {
        _adapter.removeHeaderView(view);
    }

    /**
     * Special method to remove footer view directly from ListView
     * <p/>
     * Use on your own responsibility
     *
     * @param view footer view
     * @see #addNativeListFooterView(android.view.View)
     */
    public void removeNativeListFooterView(View view) {
        _listView.removeFooterView(view);
    }

    /**
     * @param view footer view
     * @see #addListFooterView(android.view.View)
     * @see #clearListFooterViews()
     */
    public void removeListFooterView(View view) {
        _adapter.removeFooterView(view);
    }

    @Override
    public void restoreUiState(Bundle savedInstanceState) {
        super.restoreUiState(savedInstanceState);
        // Assumes a non-null bundle; scroll position is restored only if saveUiState stored one.
        Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        if (listState != null) {
            _listView.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void saveUiState(Bundle bundle) {
        super.saveUiState(bundle);
        bundle.putParcelable(LIST_STATE_KEY, _listView.onSaveInstanceState());
    }

    public boolean showsCustomViewInEmptyList() {
        return false;
    }

    public void scrollToTop() {
        // A zero-distance smooth scroll halts any fling in progress. The selection is posted so it
        // runs after pending layout and scroll work on the UI thread.
        _listView.clearFocus();
        _listView.smoothScrollBy(0, 0);
        _listView.post(new Runnable() {
            public void run() {
                _listView.setSelection(0);
            }
        });
    }

    public void setScrollListener(AbsListView.OnScrollListener onScrollListener) {
        _listView.setOnScrollListener(onScrollListener);
    }

}
