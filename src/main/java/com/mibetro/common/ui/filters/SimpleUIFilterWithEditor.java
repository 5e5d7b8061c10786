/*
 * Shows a filter as a label and value row that opens a separate editor screen when tapped, then
 * applies that screen's result back to the filter. createFilterView inflates the subclass's
 * layout, which must contain the filter_label_value_item_label and filter_label_value_item_value
 * views, sets the label text and attaches a click listener. The listener asks the editor for an
 * intent and launches it with the data filter's request code. handleEditResult matches that code
 * and passes the result to the editor, and fillUI shows getValue's string. Nothing is typed into
 * the row, so readFromUI is empty.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;

public abstract class SimpleUIFilterWithEditor<DataHolder extends FilterDataHolder, FilterT extends UIFilterEditor> extends SimpleUIFilter<DataHolder> implements UIFilterWithEditor {
    /**
     * Builds the edit intent for this filter and applies the returned result to it.
     */
    private final FilterT _filterEditor;

    private ViewHolder _viewHolder;

    public SimpleUIFilterWithEditor(SimpleDataFilter<DataHolder, ?> dataFilter, FilterT filterEditor) {
        super(dataFilter);
        this._filterEditor = filterEditor;
    }

    private ViewHolder createFilterViewImpl(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper) {
        final View container = layoutInflaterWrapper.inflate(getLayoutResId(), null);
        final TextView label = container.findViewById(R.id.filter_label_value_item_label);
        final TextView value = container.findViewById(R.id.filter_label_value_item_value);

        return new ViewHolder(container, label, value);
    }

    @Override
    public final View createFilterView(BaseActivity activity, LayoutInflaterWrapper layoutInflaterWrapper) {
        _viewHolder = createFilterViewImpl(activity, layoutInflaterWrapper);
        _viewHolder.container.setOnClickListener(createViewClickListener(activity));
        _viewHolder.labelView.setText(activity.getString(getLabel()));

        return _viewHolder.container;
    }

    /**
     * Captures the activity, so that the editor screen is launched from the activity that hosts
     * the filter.
     */
    public final View.OnClickListener createViewClickListener(final BaseActivity activity) {
        return new SafeClickListener() {
            @Override
            public void handle() {
                final Intent editorIntent = _filterEditor.createEditIntent(SimpleUIFilterWithEditor.this, activity);
                // The request code is what lets handleEditResult recognise the result as belonging
                // to this filter.
                final ActivityIntentWrapper editorIntentWrapper = new ActivityIntentWrapper(editorIntent, getEditorRequestCode());
                editorIntentWrapper.showUI(activity);
            }
        };
    }

    @Override
    public final void detachUI() {
        super.detachUI();
        _viewHolder = null;
    }

    @Override
    public final void fillUI(BaseActivity activity, DataHolder dataHolder) {
        // getValue returns an LS, which is resolved to a string through the activity.
        _viewHolder.valueView.setText(activity.getString(getValue(dataHolder)));
    }

    public abstract int getLayoutResId();

    public abstract LS getValue(DataHolder dataHolder);

    @Override
    public final boolean handleEditResult(int requestCode, Intent intent) {
        // Example: this filter's code is 5 and a result arrives with 7, so it returns false and
        // leaves the result for another handler.
        if (getEditorRequestCode() == requestCode) {
            _filterEditor.handleEditResult(this, intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void readFromUI(DataHolder dataHolder) {
    }

    @Override
    public void validate(DataHolder dataHolder, ValidationMessageBuilder validationMessageBuilder) {
        super.validate(dataHolder, validationMessageBuilder);
    }

    /**
     * Holds the views found in createFilterViewImpl; its private fields are still readable by the
     * enclosing class.
     */
    public static class ViewHolder {
        private final View container;
        private final TextView labelView, valueView;

        public ViewHolder(final View container, TextView labelView, TextView valueView) {
            this.container = container;
            this.labelView = labelView;
            this.valueView = valueView;
        }
    }
}
