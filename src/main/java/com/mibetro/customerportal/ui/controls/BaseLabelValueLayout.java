/*
 * Shows a label text above a value text, with an optional row of image buttons, all taken from one
 * inflated layout. The constructor inflates that layout into this view, looks up the label, value
 * and button container once, and styles both texts. Subclasses choose only the value style,
 * through getDefaultValueStyleId. Callers set text through the two getters and manage the button
 * row with addButton, removeButtons or the single-button helpers.
 */
package com.mibetro.customerportal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.customerportal.R;

public abstract class BaseLabelValueLayout extends LinearLayoutCompat {
    private final TextView _labelView;
    private final TextView _valueView;
    private final ViewGroup _buttonsContainer;

    public BaseLabelValueLayout(Context context) {
        this(context, null);
    }

    public BaseLabelValueLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLabelValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as root attaches the layout's children directly, so the ids
        // below are found inside this view.
        View view = LayoutInflaterWrapper.getInstance(getContext()).inflate(R.layout.component_label_value, this);

        _labelView = view.findViewById(R.id.component_label_value_label);
        _valueView = view.findViewById(R.id.component_label_value_value);
        _buttonsContainer = view.findViewById(R.id.component_label_value_buttons_container);

        TextViewCompat.setTextAppearance(_labelView, R.style.Subhead4_clrMed2);
        // The base constructor calls this before subclass fields exist, so implementations must
        // return a constant and not read instance state.
        TextViewCompat.setTextAppearance(_valueView, getDefaultValueStyleId());
    }

    public abstract int getDefaultValueStyleId();

    public TextView getLabelView() {
        return _labelView;
    }

    public TextView getValueView() {
        return _valueView;
    }

    /**
     * Appends one button to the row and shows the row. A null listener still adds the button, only
     * hidden, and the row is shown even then.
     */
    public void addButton(@DrawableRes int imageResId, OnClickListener onClickListener) {
        ImageButton button = (ImageButton) LayoutInflaterWrapper.getInstance(getContext())
                .inflate(R.layout.component_label_value_button, _buttonsContainer, false);
        button.setImageResource(imageResId);
        button.setOnClickListener(onClickListener);
        button.setVisibility(onClickListener == null ? GONE : VISIBLE);
        _buttonsContainer.addView(button);
        _buttonsContainer.setVisibility(VISIBLE);
    }

    /**
     * Hiding the emptied row removes its space from the layout until addButton shows it again.
     */
    public void removeButtons() {
        _buttonsContainer.removeAllViews();
        _buttonsContainer.setVisibility(GONE);
    }

    /**
     * Replaces all buttons with exactly one, so calling it twice never stacks buttons.
     */
    public void setBtnClickListener(@DrawableRes int imageResId, OnClickListener onClickListener) {
        removeButtons();
        addButton(imageResId, onClickListener);
    }

    public void setEditBtnClickListener(OnClickListener onEditClickListener) {
        setBtnClickListener(R.drawable.ic_edit, onEditClickListener);
    }
}
