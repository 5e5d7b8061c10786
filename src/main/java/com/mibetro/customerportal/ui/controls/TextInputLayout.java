/*
 * Extends the Material text input layout so that its hint, hint colour, error text style, bottom
 * padding and underline tint follow the state of the custom EditText placed inside it. When an
 * EditText child is added, setEditText attaches a focus listener and a text watcher to it. Focus
 * changes, text edits, drawable state changes and setError calls all lead to updateStyles, which
 * recomputes every style from scratch each time. Typing clears any error before the field is
 * restyled. The label shows while the field is active and the hint shows otherwise; both come from
 * setLabelAndHint or from the EditText's own XML hint.
 */
package com.mibetro.customerportal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.DrawableUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

public class TextInputLayout extends com.google.android.material.textfield.TextInputLayout {

    /**
     * Error icon placed at the end of the EditText while an error is set; init loads and tints it
     * once, so every error shows the same attention colour.
     */
    private Drawable           _attentionDrawable;
    /**
     * The last EditText child that was added; it stays null until then, and updateStyles checks
     * for that.
     */
    private EditText           _editText;
    /**
     * Text shown while the field is inactive, while _label is shown when it is active; both start
     * from the EditText's XML hint unless setLabelAndHint replaces them.
     */
    private LS                 _hint;
    private TextWatcher        _textWatcher;
    private LS                 _label;

    public TextInputLayout(final Context context) {
        super(context);
        init();
    }

    public TextInputLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextInputLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This checks the different states for the EditText immediately inside this TextInputLayout.
     *
     * @return the tint colour to use for the EditText's background
     */
    private int getEditTextBackgroundTintColor() {
        final int color;

        // Focus decides first: a focused field always gets the active colour. An unfocused field
        // gets the attention colour with an error and the inactive colour without one. For
        // example, an unfocused field with the error "Required" gets clrAttention, and the same
        // field gets tabActive once focused.
        if (hasError()) {
            color = !_editText.isFocused() ?
                    R.color.clrAttention :
                    R.color.tabActive;
        } else {
            color = !_editText.isFocused() ?
                    R.color.tabInactive :
                    R.color.tabActive;
        }

        return ContextCompat.getColor(getContext(), color);
    }

    private boolean hasError() {
        // An error counts as present whenever Tools.isEmpty reports the error text as not empty,
        // so both setError(null) and empty text end the error state.
        return !Tools.isEmpty(getError());
    }

    private void init() {
        _attentionDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_pref_error_small);
        _attentionDrawable.setTint(ContextCompat.getColor(getContext(), R.color.clrAttention));

        // A single watcher instance is created here, so setEditText can remove and re-add it
        // without registering duplicates.
        _textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
            @Override
            public void afterTextChanged(final Editable editable) {
                // Any edit clears the error, so a shown message and its icon disappear as soon as
                // the user types.
                setError(null);
                updateStyles();
            }
        };

        // Error display is switched on here, so later setError calls have an error view to show
        // their text in.
        setErrorEnabled(true);
    }

    private void setEditText(final EditText editText) {
        _editText = editText;
        // Restyling on focus changes makes the underline tint and the switch between label and
        // hint follow focus.
        _editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                updateStyles();
            }
        });
        // Removing the watcher first means that adding the same EditText again leaves only one
        // watcher registered.
        _editText.removeTextChangedListener(_textWatcher);
        _editText.addTextChangedListener(_textWatcher);
        TextViewCompat.setTextAppearance(_editText, R.style.H3_clrStandard);

        // Only a non-empty XML hint seeds both texts; otherwise _label and _hint keep whatever
        // values they already had.
        if (!Tools.isEmpty(_editText.getHint())) {
            _label = _hint = LS.fromString(_editText.getHint().toString());
        }
    }

    @SuppressLint("RestrictedApi")
    private void updateStyles() {
        final Context context = getContext();
        final MibetroContext appContext = (MibetroContext)context.getApplicationContext();
        // The field is active when it has focus, holds text or shows an error. For example, an
        // unfocused field containing "42" stays active, so the label keeps showing above the
        // value.
        final boolean active = _editText != null &&
            (_editText.hasFocus() || !Tools.isEmpty(_editText.getStringValue()) || hasError());

        setHint(active ? appContext.getString(Tools.nvl(_label)) : appContext.getString(Tools.nvl(_hint)));
        setHintTextAppearance(R.style.Subhead2_clrMed2);
        setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, active ? R.color.clrMed2 : R.color.clrHint)));
        setErrorTextAppearance(R.style.Subhead4_clrAttention);
        // Bottom padding is set again on every pass from the fixed dimension, whether or not an
        // error is shown.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), context.getResources().getDimensionPixelSize(R.dimen.edit_text_bottom_padding_with_error));

        if (_editText != null) {
            final Drawable background = _editText.getBackground();

            // mutate() gives this field its own copy of the drawable before the colour filter is
            // applied, so other views sharing that drawable keep their colour; when DrawableUtils
            // rejects mutation, the colour goes through a background tint list instead.
            if (DrawableUtils.canSafelyMutateDrawable(background)) {
                background.mutate().setColorFilter(getEditTextBackgroundTintColor(), PorterDuff.Mode.SRC_IN);
            } else {
                ViewCompat.setBackgroundTintList(_editText, ColorStateList.valueOf(getEditTextBackgroundTintColor()));
            }

            // While an error is set, the end drawable is replaced by the attention icon; without
            // an error, the EditText decides its own clear button through
            // updateClearButtonVisibility.
            if (hasError()) {
                _editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, _attentionDrawable, null);
            } else {
                _editText.updateClearButtonVisibility();
            }
        }
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Only the custom EditText type gets the focus and text hooks; other children are added
        // without styling.
        if (child instanceof EditText) {
            setEditText((EditText)child);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // This can run before any child is attached; updateStyles then skips the EditText-specific
        // steps because _editText is still null.
        updateStyles();
    }

    @Override
    public void setError(final CharSequence error) {
        super.setError(error);
        // Every error change restyles the field, so setting or clearing an error switches the
        // underline tint and the end icon immediately.
        updateStyles();
    }

    public void setLabelAndHint(final LS label, final LS hint) {
        _label = label;
        // A null hint falls back to the label, so the same text shows in both the active and the
        // inactive state.
        _hint = hint != null ? hint : label;
        updateStyles();
    }
}
