/*
 * Lets the user pick one customer as a filter value on a separate list screen and shows the chosen
 * customer's name in a label/value row. The nested Editor builds an intent to
 * FilterByCustomerListActivity that carries the data filter under "dataFilter". When that screen
 * returns, the Editor reads the "selectedItem" extra, wraps it and stores it through
 * setCurrentSelection. getValue turns the stored selection into the label text.
 */
package com.mibetro.customerportal.ui.wo;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;
import com.mibetro.common.ui.filters.SimpleUIFilterWithEditor;
import com.mibetro.common.ui.filters.UIFilterEditor;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.filters.FilterByCustomerListActivity;

/**
 * Задается выбор заказчика
 *
 */
public class UIFilterByCustomer extends SimpleUIFilterWithEditor<ObjectWithIdDataHolder<FilterByCustomer.CustomerInfoWrapper>,
        UIFilterEditor<? extends UIFilterByCustomer>> {

    /**
     * Typed reference to the filter passed to the constructor; the Editor reads it through
     * getDataFilter and puts it into the edit intent.
     */
    private final FilterByCustomer _dataFilter;

    public UIFilterByCustomer(FilterByCustomer dataFilter) {
        // Each filter gets its own Editor, which keeps no state of its own.
        super(dataFilter, new Editor());
        _dataFilter = dataFilter;
    }

    public static class Editor implements UIFilterEditor<UIFilterByCustomer> {

        @Override
        public Intent createEditIntent(UIFilterByCustomer filter, Context context) {
            FilterByCustomer dataFilter = filter.getDataFilter();
            Intent intent = new Intent(context, FilterByCustomerListActivity.class);
            IntentHelper.putExtra(intent, "dataFilter", dataFilter);
            return intent;
        }

        @Override
        public void handleEditResult(UIFilterByCustomer filter, Intent data) {
            // The cast expects the list screen to return a CustomerInfo under "selectedItem"; any
            // other parcelable type there throws ClassCastException.
            FilterByCustomerListActivity.CustomerInfo selected =
                    (FilterByCustomerListActivity.CustomerInfo) IntentHelper.getParcelableExtra(data, "selectedItem");
            FilterByCustomer.CustomerInfoWrapper wrapper = new FilterByCustomer.CustomerInfoWrapper(selected);
            filter.setCurrentSelection(wrapper);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.component_filter_label_value_item;
    }

    @Override
    public LS getValue(ObjectWithIdDataHolder<FilterByCustomer.CustomerInfoWrapper> dataHolder) {
        return dataHolder.getCurrentSelection().getDisplayableName();
    }

    public FilterByCustomer getDataFilter() {
        return _dataFilter;
    }

    /**
     * A non-null customer becomes the current selection, and null clears the holder, so passing
     * null resets the filter to no customer.
     */
    public final void setCurrentSelection(FilterByCustomer.CustomerInfoWrapper customer) {
        if (customer != null) {
            //noinspection unchecked
            ((ObjectWithIdDataHolder<FilterByCustomer.CustomerInfoWrapper>) getDataHolder()).setCurrentSelection(customer);
        } else {
            // Clearing needs no cast because clear is called on the holder as getDataHolder
            // returns it.
            getDataHolder().clear();
        }
    }
}
