/*
 * Text search filter whose input sits inside a TextInputLayout. createFilterViewImpl inflates the
 * layout and returns the view and its edit text to the base class. It keeps the input layout so
 * setHint can put the label and hint on it. detachUI drops that reference, so setHint only works
 * between view creation and detach.
 */
package com.mibetro.common.ui.filters;

import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByPattern;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

public class UIFilterByPattern extends BaseUIFilterByPattern {
    private TextInputLayout _inputLayout;

    public UIFilterByPattern(BaseDataFilterByPattern<? extends SearchPatternDataHolder, ?> dataFilter, LS label) {
        super(dataFilter, label);
    }

    @Override
    public TextFilterViewInfo createFilterViewImpl(BaseActivity activity, LayoutInflaterWrapper inflater) {
        View view = inflater.inflate(R.layout.filter_by_pattern, null);
        EditText editText = (EditText) view.findViewById(R.id.filter_by_pattern_input);
        _inputLayout = (TextInputLayout) view.findViewById(R.id.filter_by_pattern_input_layout);
        // Reset the error state of the freshly inflated layout
        _inputLayout.setError(null);
        return new TextFilterViewInfo(view, editText);
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _inputLayout = null;
    }

    /**
     * Reports active at all times, whatever text has been entered.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setHint(BaseActivity activity, LS label) {
        // The label parameter is used as the hint, while the label itself comes from getLabel.
        _inputLayout.setLabelAndHint(getLabel(), label);
    }

}
