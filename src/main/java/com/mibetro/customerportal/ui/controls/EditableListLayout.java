/*
 * A labelled list of removable text items with an add button and an error line. All UI derives
 * from the item list, label, hint and error fields through update. Update recomputes the label
 * text and style, the relative positions of label and button, and the error line, and rebuilds
 * every item row. The layout never changes its items itself: add and delete taps only call the
 * listeners, and the owner must call setItems to show the result.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public class EditableListLayout extends LinearLayout {
    /**
     * Owned copy of the items; setItems replaces the contents rather than keeping the caller's
     * list.
     */
    private List<String> _items = new ArrayList<>();
    private TextView _labelView;
    private Button _addButton;
    private LinearLayout _itemsContainer;
    private OnAddListener _onAddListener;
    private OnRemoveItemListener _onRemoveItemListener;
    private String _error;
    private TextView _errorView;
    /**
     * Decides the red tint, the error icon and whether the error line shows.
     */
    private boolean _errorEnabled;
    private View _dividerView;
    private String _label;
    private String _hint;

    public EditableListLayout(Context context) {
        this(context, null);
    }

    public EditableListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The index is captured when the row is built; it stays correct because update rebuilds every
     * row after each change.
     */
    private View createLabelView(final int index, final String item) {
        View itemView = LayoutInflaterWrapper.getInstance(getContext())
                .inflate(R.layout.component_editable_list_layout_item, _itemsContainer, false);
        TextView itemTextView = itemView.findViewById(R.id.editable_list_layout_item_title);
        itemTextView.setText(item);
        View deleteButton = itemView.findViewById(
                R.id.editable_list_layout_item_delete_btn);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                if (_onRemoveItemListener != null) {
                    _onRemoveItemListener.onRemoveItem(index);
                }
            }
        });
        return itemView;
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflaterWrapper.getInstance(getContext()).
                inflate(R.layout.component_editable_list_layout, this);

        _labelView = findViewById(R.id.editable_list_layout_label);
        _addButton = findViewById(R.id.editable_list_layout_add_btn);
        _itemsContainer = findViewById(R.id.editable_list_layout_items_container);
        _errorView = findViewById(R.id.editable_list_layout_error);
        _dividerView = findViewById(R.id.editable_list_layout_divider);
        update();
    }

    /**
     * Rebuilds everything from the fields on each call, so setters just store values and call it.
     */
    private void update() {
        boolean isZero = _items.size() == 0;
        // With no items the label shows the hint in edit-text style; otherwise it shows the label
        // as a heading for the rows.
        _labelView.setText(isZero ? _hint : _label);
        _labelView.setBackground(isZero ? ContextCompat.getDrawable(getContext(), R.drawable.edit_text_material) : null);
        // The tint switches to the attention colour while an error is enabled, and the error icon
        // appears at the end of the label.
        ViewCompat.setBackgroundTintList(_labelView, ContextCompat.getColorStateList(getContext(), _errorEnabled ? R.color.clrAttention : R.color.edit_text));
        _labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, _errorEnabled ? ContextCompat.getDrawable(getContext(),
                R.drawable.ic_pref_error_small) : null, null);
        TextViewCompat.setTextAppearance(_labelView, isZero ? R.style.H3_clrHint : R.style.Subhead2_clrMed2);

        // Both views are children of a RelativeLayout, so rules are moved between the two states
        // explicitly. With no items the button sits at the top and the label lies full width below
        // it. With items the label wraps beside the button, and both are centred vertically.
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) _addButton.getLayoutParams();
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) _labelView.getLayoutParams();

        labelParams.width = isZero ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

        if (isZero) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.removeRule(RelativeLayout.CENTER_VERTICAL);

            labelParams.addRule(RelativeLayout.BELOW, R.id.editable_list_layout_add_btn);
            labelParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            labelParams.removeRule(RelativeLayout.START_OF);
        } else {
            buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

            labelParams.removeRule(RelativeLayout.BELOW);
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            labelParams.addRule(RelativeLayout.START_OF, R.id.editable_list_layout_add_btn);
        }
        // Setting the params back makes the view re-layout with the changed rules.
        _labelView.setLayoutParams(labelParams);
        _addButton.setLayoutParams(buttonParams);

        _addButton.setText(StringTools.underline(LS.fromResId(R.string.Preferences_Btn_CustomerGroupsAdd).toString(getContext())));
        // A fresh click handler each update reads the current listener, so setOnAddListener takes
        // effect without another update.
        _addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                if (_onAddListener != null) {
                    _onAddListener.onAdd();
                }
            }
        });

        _itemsContainer.setVisibility(isZero ? GONE : VISIBLE);

        // Rows are rebuilt from scratch; an item list of n entries always yields n rows with
        // indexes 0 to n-1.
        _itemsContainer.removeAllViews();
        for (int i = 0; i < _items.size(); i++) {
            String item = _items.get(i);
            _itemsContainer.addView(createLabelView(i, item));
        }

        // INVISIBLE keeps the error line's height, so showing an error does not shift the layout.
        _errorView.setVisibility(_errorEnabled && !Tools.isEmpty(_error) ? VISIBLE : INVISIBLE);
        _errorView.setText(_error);

        _dividerView.setVisibility(isZero ? GONE : VISIBLE);
    }

    /**
     * An error that Tools.isEmpty treats as empty also turns error display off; any other error
     * turns it on and redraws.
     */
    public void setError(String error) {
        _error = error;
        _errorEnabled = !Tools.isEmpty(_error);
        update();
    }

    /**
     * Does not call update; the change shows on the next setError, setItems or setLabelAndHint.
     */
    public void setErrorEnabled(boolean enabled) {
        _errorEnabled = enabled;
    }

    /**
     * The previous items are cleared first, so passing the same list again does not duplicate
     * rows.
     */
    public void setItems(List<String> items) {
        _items.clear();
        _items.addAll(items);
        update();
    }

    public void setLabelAndHint(String label, String hint) {
        _label = label;
        _hint = hint;
        update();
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        _onAddListener = onAddListener;
    }

    public void setOnRemoveItemListener(OnRemoveItemListener onRemoveItemListener) {
        _onRemoveItemListener = onRemoveItemListener;
    }

    public interface OnAddListener {
        void onAdd();
    }

    public interface OnRemoveItemListener {
        void onRemoveItem(int index);
    }
}
