/*
 * Hosts a UIFiltersList inside the online_list_filters container and passes the screen lifecycle
 * on to it. The filters build their UI, read and validate their input, refill the UI, clear, and
 * absorb edit results that mark the screen dirty. The data side is an EmptyDataSource whose
 * DataHolder creates a new BaseDataHolder. createUI must run first, since every other method uses
 * _uiFilters; only onDestroyUnsafe guards against it being null.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

public abstract class BaseOnlineListFiltersActivity
        extends ActivityWithDataHolder<BaseDataHolder, BaseOnlineListFiltersActivity.DataHolder, BaseOnlineListFiltersActivity.DataSource> {

    private UIFiltersList _uiFilters;

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    /**
     * Called once per createUI to supply the filters that this screen shows.
     */
    public abstract UIFiltersList createFiltersContainer();

    public void createUI() {
        setContentView(R.layout.online_list_filters);
        ViewGroup container = (ViewGroup) findViewById(R.id.online_list_filters_container);
        _uiFilters = createFiltersContainer();
        _uiFilters.createUI(this, getLayoutInflaterWrapper(), container);
    }

    /**
     * The dataHolder argument is not written; the filters only pull their current values from the
     * UI into their own state.
     */
    public void fillDataHolder(BaseDataHolder dataHolder) {
        _uiFilters.readFromUI();
    }

    @Override
    public void fillValidationMessageBuilder(BaseDataHolder dataHolder, ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(dataHolder, builder);
        // The base checks run first, then the filter checks add to the same builder.
        _uiFilters.validate(builder);
    }

    @Override
    public View getViewToFocus(DataHolder dataHolder) {
        // Focus goes to a placeholder view rather than to any filter field.
        return findViewById(R.id.online_list_filters_fake_focus);
    }

    public void onClearFilters() {
        // The filters are reset before the UI is rebuilt from a clone of the UI data holder, so
        // the rebuilt screen shows the cleared values.
        _uiFilters.clear();
        setDataHolderAndRebuildUI(getUiDataHolderClone());
    }

    @Override
    public void onDestroyUnsafe() {
        super.onDestroyUnsafe();
        // Null when the activity is destroyed before createUI ran.
        if (_uiFilters != null) {
            _uiFilters.detachUI();
        }
    }

    public void onFillUIImpl(DataHolder dataHolder, BaseDataHolder baseDataHolder) {
        super.onFillUIImpl(dataHolder, baseDataHolder);
        _uiFilters.fillUI(this);
    }

    @Override
    public void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // Marks the screen dirty only when the filters recognised the request code and consumed
        // the result.
        if (_uiFilters.handleEditResult(requestCode, data)) {
            markAsDirty();
        }
    }

    /**
     * Provides no loaded data; it only creates the empty holder below.
     */
    public static class DataSource extends EmptyDataSource<BaseOnlineListFiltersActivity.DataHolder> {
        public DataSource() {
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<BaseDataHolder> {

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        private DataHolder(ParcelReader in) {
            super(in);
        }

        /**
         * Ignores the context and the intent and always returns a new, empty BaseDataHolder.
         */
        public BaseDataHolder createDataHolder(MibetroContext ctx, Intent dataFromIntent) {
            return new BaseDataHolder();
        }

    }

}
