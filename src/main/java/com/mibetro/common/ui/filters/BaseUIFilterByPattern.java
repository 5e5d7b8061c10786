/*
 * Base for text-pattern filters. createFilterView lets the subclass build the view and report its
 * container and EditText, then applies a hint, falling back to Cmn_Btn_Search when no label was
 * given. fillUI copies the holder's text and cursor into the EditText and shows the container only
 * while isActive; readFromUI copies them back. validate warns about non-empty patterns outside 3
 * to 256 characters, but only when the filter is active and isValidateMinLength allows. _viewInfo
 * lives from createFilterView until detachUI.
 */
package com.mibetro.common.ui.filters;

import android.view.View;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;

/**
 * Search by name filter UI
 */
public abstract class BaseUIFilterByPattern<DataHolderT extends SearchPatternDataHolder> extends SimpleUIFilter<DataHolderT> {
    /**
     * The LS that subclass constructors pass as their label; it may be null, in which case the
     * default search string is used.
     */
    private final LS _hint;
    private TextFilterViewInfo _viewInfo;

    public BaseUIFilterByPattern(SimpleDataFilter<DataHolderT, ?> searchFilter, LS hint) {
        super(searchFilter);
        _hint = hint;
    }

    @Override
    public final View createFilterView(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper) {
        final LS hint = _hint != null ? _hint : LS.fromResId(R.string.Cmn_Btn_Search);
        // Must be assigned before setHint, which reads the EditText from _viewInfo.
        _viewInfo = createFilterViewImpl(activity, layoutInflaterWrapper);

        // Apply hint
        setHint(activity, hint);

        return _viewInfo.container;
    }

    public abstract TextFilterViewInfo createFilterViewImpl(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper);

    @Override
    public void detachUI() {
        super.detachUI();
        _viewInfo = null;
    }

    @Override
    public void fillUI(BaseActivity activity, DataHolderT dataHolder) {
        _viewInfo.editText.setText(Tools.nvl(dataHolder.getValue()));
        final int position = dataHolder.getCursorPosition();
        // A position of -1 is logged instead of applied, because Android's setSelection throws for
        // a negative index.
        if (position == -1) {
            Log.e(TAG, "Trying to restore invalid cursor position -1 for filter '" + activity.getString(getLabel()) + "'");
        } else {
            _viewInfo.editText.setSelection(position);
        }
        // The visibility is set on every fill, so it follows the data filter's active state.
        _viewInfo.container.setVisibility(isActive() ? View.VISIBLE : View.GONE);
    }

    public abstract boolean isActive();

    /**
     * Subclasses return false to skip the length warnings in validate.
     */
    public boolean isValidateMinLength() {
        return true;
    }

    @Override
    public void readFromUI(SearchPatternDataHolder dataHolder) {
        // The cursor is stored together with the text so that fillUI can put the caret back where
        // it was.
        dataHolder.setValue(_viewInfo.editText.getStringValue(), _viewInfo.editText.getCursorPositionForUiState());
    }

    public void setHint(BaseActivity activity, LS hint) {
        final String hintLbl = activity.getString(hint);
        _viewInfo.editText.setHint(hintLbl);
    }

    @Override
    public void validate(DataHolderT dataHolder, ValidationMessageBuilder validationMessageBuilder) {
        super.validate(dataHolder, validationMessageBuilder);
        // Example: "ab" is 2 characters and gets the too-short warning, "abc" gets none, and 300
        // characters get the too-long warning. Empty or null patterns are skipped. These are
        // warnings added to the builder, not errors.
        if (isActive() && isValidateMinLength()) {
            final String pattern = dataHolder.getValue();
            if (!Tools.isEmpty(pattern)) {
                final Integer warningResId;
                if (pattern.length() < 3) {
                    warningResId = R.string.Filter_Validation_SearchTermTooShort;
                } else if (pattern.length() > 256) {
                    warningResId = R.string.Filter_Validation_SearchTermTooLong;
                } else {
                    warningResId = null;
                }
                if (warningResId != null) {
                    validationMessageBuilder.addWarning(warningResId);
                }
            }
        }
    }

    /**
     * The container and EditText pair that subclasses return from createFilterViewImpl.
     */
    public static class TextFilterViewInfo {
        public final View container;
        public final EditText editText;

        public TextFilterViewInfo(View container, EditText editText) {
            this.container = container;
            this.editText = editText;
        }
    }
}
