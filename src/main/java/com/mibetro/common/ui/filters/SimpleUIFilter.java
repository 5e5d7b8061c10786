/*
 * Base UI filter that wraps a SimpleDataFilter and keeps no filter value of its own: the data
 * holder, label, editor request code and screen title all come from the data filter. The UIFilter
 * entry points clear, fillUI, isEmpty, readFromUI and validate are final, and each forwards to a
 * typed overridable or abstract method with the current data holder. createUI adds the subclass's
 * view to the container and keeps it until detachUI.
 */
package com.mibetro.common.ui.filters;

import android.view.View;
import android.view.ViewGroup;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;

public abstract class SimpleUIFilter<DataHolder extends FilterDataHolder> implements UIFilter {
    /**
     * Uses the runtime subclass name, so log lines show the concrete filter.
     */
    protected final String TAG = getClass().getSimpleName();
    private final SimpleDataFilter<DataHolder, ?> _dataFilter;
    private View _uiView;

    public SimpleUIFilter(SimpleDataFilter<DataHolder, ?> dataFilter) {
        _dataFilter = dataFilter;
    }

    @Override
    public final void clear() {
        // Depends on a non-null data holder; only fillUI checks for null explicitly.
        getDataHolder().clear();
    }

    public abstract View createFilterView(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper);

    @Override
    public void createUI(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper, ViewGroup container) {
        _uiView = createFilterView(activity, layoutInflaterWrapper);
        container.addView(_uiView);
    }

    @Override
    public void detachUI() {
        _uiView = null;
    }

    @Override
    public final void fillUI(BaseActivity activity) {
        // Hides the view but still runs the typed fill afterwards, and subclass fills may set
        // visibility again.
        if (_dataFilter.isDisabledByServer()) {
            _uiView.setVisibility(View.GONE);
        }

        final DataHolder dataHolder = getDataHolder();
        if (dataHolder == null) {
            throw new IllegalStateException("Filter DataHolder is null in fillUI for " + this);
        }
        fillUI(activity, dataHolder);
    }

    public abstract void fillUI(BaseActivity activity, DataHolder dataHolder);

    public LS getLabel() {
        return _dataFilter.getUiLabel();
    }

    public final DataHolder getDataHolder() {
        return _dataFilter.getDataHolder();
    }

    /**
     * Replaces the holder on the data filter itself, so every method here that reads the holder
     * sees the new one.
     */
    public final void setDataHolder(DataHolder dataHolder) {
        _dataFilter.setDataHolder(dataHolder);
    }

    @Override
    public final boolean isEmpty() {
        return getDataHolder().isEmpty();
    }

    @Override
    public boolean isEnoughForRequest() {
        // Defaults to true; subclasses such as the enum filter override it to ask their data
        // filter.
        return true;
    }

    @Override
    public final void readFromUI() {
        readFromUI(getDataHolder());
    }

    public abstract void readFromUI(DataHolder dataHolder);

    public int getEditorRequestCode() {
        return _dataFilter.getEditorRequestCode();
    }

    public LS getEditorScrTitle() {
        return _dataFilter.getEditorScrTitle();
    }

    /**
     * Empty by default; subclasses add warnings to the builder.
     */
    public void validate(DataHolder dataHolder, ValidationMessageBuilder validationMessageBuilder) {
    }

    @Override
    public final void validate(ValidationMessageBuilder validationMessageBuilder) {
        validate(getDataHolder(), validationMessageBuilder);
    }
}
