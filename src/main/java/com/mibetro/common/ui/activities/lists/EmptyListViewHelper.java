/*
 * Builds one inflated empty-state view for a list activity and chooses which of three messages it
 * shows from the state of the activity's current data source. The factory methods fix the three
 * messages for each kind of list. onFillUi sets the view's dividers from the adapter's header and
 * footer counts, then sets or hides the text. shouldShowView combines a caller flag, a toggle and
 * the same message lookup. The message is looked up again on each call, so it follows whatever
 * data source the activity holds at that moment.
 */
package com.mibetro.common.ui.activities.lists;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.customerportal.R;

public class EmptyListViewHelper {

    private final BaseListActivity<?, ?, ?> _activity;
    private final LinearLayoutCompat _view;
    private final LS _tooManyResultsMsg;
    private final LS _noResultsFoundMsg;
    private final LS _noDataToSearchFromMsg;
    private final TextView _textView;

    /**
     * Only shouldShowView reads this toggle; onFillUi still fills the view when it is false.
     */
    private boolean _showDefaultViewInEmptyList = true;

    private EmptyListViewHelper(final BaseListActivity<?, ?, ?> activity, final LS tooManyResultsMsg, final LS noResultsFoundMsg,
                                final LS noDataToSearchFromMsg) {
        _activity = activity;
        _tooManyResultsMsg = tooManyResultsMsg;
        _noResultsFoundMsg = noResultsFoundMsg;
        _noDataToSearchFromMsg = noDataToSearchFromMsg;

        // Inflated once per helper, so every onFillUi call updates this same view and text view.
        _view = (LinearLayoutCompat)activity.getLayoutInflaterWrapper().inflate(R.layout.no_data_error, null);
        _textView = _view.findViewById(R.id.list_empty_view_msg);
    }

    /**
     * Appointment lists give only the third, no-data message a resource; the too-many and
     * no-results slots get LS.EMPTY_STRING.
     */
    public static final EmptyListViewHelper getAppointmentsListHelper(final BaseListActivity<?, ?, ?> activity) {
        return new EmptyListViewHelper(activity, LS.EMPTY_STRING, LS.EMPTY_STRING,
                LS.fromResId(R.string.Wo_Value_NoAppointmentSlots));
    }

    public static final EmptyListViewHelper getContactsListHelper(final BaseListActivity<?, ?, ?> activity) {
        return new EmptyListViewHelper(activity, LS.EMPTY_STRING, LS.EMPTY_STRING, LS.fromResId(R.string.CreateWo_Value_NoContacts));
    }

    public static final EmptyListViewHelper getDefaultHelper(final BaseListActivity<?, ?, ?> activity) {
        return getDefaultHelper(activity, false);
    }

    public static final EmptyListViewHelper getDefaultHelper(final BaseListActivity<?, ?, ?> activity, final boolean isSearchSupported) {
        return getDefaultHelper(activity, isSearchSupported, false);
    }

    /**
     * The shorter overloads pass false for each missing flag. For example,
     * getDefaultHelper(activity, true, false) gives the too-many and no-search-results messages,
     * and LS.EMPTY_STRING for a plain empty list.
     */
    public static final EmptyListViewHelper getDefaultHelper(final BaseListActivity<?, ?, ?> activity, final boolean isSearchSupported,
                                                             final boolean shouldShowSimpleMsg) {
        return new EmptyListViewHelper(activity, LS.fromResId(R.string.Search_Value_TooManySearchResults),
                isSearchSupported ? LS.fromResId(R.string.Search_Value_NoSearchResults) : LS.EMPTY_STRING,
                shouldShowSimpleMsg ? LS.fromResId(R.string.Cmn_Value_NoData) : LS.EMPTY_STRING);
    }

    /**
     * The checks run in order, so the too-many-results case wins even when UI filters are set. A
     * FilteredListDataSource with at least one UI filter gives the no-results message, and every
     * other source gives the no-data message. The cast assumes a search source's holder is an
     * OnlineListDataHolder.
     */
    private LS getEmptyListText() {
        final ListDataSource lds = _activity.getDataSource();
        LS txt;

        if (lds instanceof SearchOnlineListDataSource &&
                ((OnlineListDataHolder<?>)((SearchOnlineListDataSource<?,?>)lds).getDataHolder()).isLastNeedsSearch()) {
            txt = _tooManyResultsMsg;
        } else if (lds instanceof FilteredListDataSource && !(((FilteredListDataSource) lds).getUiFilters().isEmpty())) {// search present
            txt = _noResultsFoundMsg;
        } else {
            txt = _noDataToSearchFromMsg;
        }

        return txt;
    }

    private String getEmptyListTextString() {
        return _activity.getString(getEmptyListText());
    }

    public View getView() {
        return _view;
    }

    /**
     * Dividers are bit flags. Headers alone give SHOW_DIVIDER_BEGINNING, headers and footers give
     * BEGINNING|END, and neither gives 0, which shows no dividers.
     */
    public void onFillUi(final BaseListAdapter<?> adapter) {
        int divider = 0;

        if (adapter.getHeaderViewsCount() > 0) {
            divider |= LinearLayoutCompat.SHOW_DIVIDER_BEGINNING;
        }

        if (adapter.getFooterViewsCount() > 0) {
            divider |= LinearLayoutCompat.SHOW_DIVIDER_END;
        }

        _view.setShowDividers(divider);

        final String text = getEmptyListTextString();

        _textView.setText(text);
        // GONE rather than INVISIBLE, so an empty message takes no space in the layout.
        _textView.setVisibility(Tools.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setShowDefaultViewInEmptyList(final boolean showDefaultViewInEmptyList) {
        _showDefaultViewInEmptyList = showDefaultViewInEmptyList;
    }

    /**
     * All three must hold. A false argument, a cleared toggle or text that Tools.isEmpty reports
     * empty each make this false.
     */
    public boolean shouldShowView(final boolean shouldShow) {
        return shouldShow && _showDefaultViewInEmptyList && !Tools.isEmpty(getEmptyListTextString());
    }

}
