/*
 * Wraps the package's EditText as the value view of BaseDefaultEditFieldLayout, and most public
 * methods here simply forward to that view through getValueView(). XML parsing extends the base
 * pass: an android:maxLength attribute becomes a single newline-aware length filter, and
 * android:inputType is copied onto the editor. Instance state saves the editor's string in a
 * SavedState, stacked on the parent's state, and restores it through setValue.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.customerportal.R;

import java.math.BigDecimal;

public class DefaultEditFieldLayout extends BaseDefaultEditFieldLayout<EditText> {

    public DefaultEditFieldLayout(Context context) {
        this(context, null);
    }

    public DefaultEditFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        getValueView().addTextChangedListener(watcher);
    }

    @Override
    public EditText createValueView(Context context) {
        EditText result = new EditText(context);
        // Matches the parent in both directions, so the editor fills whatever space the base
        // layout gives the value view.
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        result.setLayoutParams(editTextParams);
        result.setSingleLine(true);
        return result;
    }

    /**
     * The conversion is done by the package's EditText, so parsing and empty-text handling are set
     * there.
     */
    public BigDecimal getBigDecimalValue() {
        return getValueView().getBigDecimalValue();
    }

    public int getIntValue() {
        return getValueView().getIntValue();
    }

    public String getValue() {
        return getValueView().getStringValue();
    }

    /**
     * Five lines is the most the editor shows, while the multi-line input flag keeps the
     * keyboard's return key inserting line breaks.
     */
    public void makeMultiline() {
        getValueView().setMaxLines(5);
        getValueView().setInputType(
                InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Comes after setInputType so the editor ends up in multi-line mode.
        getValueView().setSingleLine(false);
        // Top-left gravity starts the text in the upper corner instead of centring it vertically
        // in the taller box.
        getValueView().setGravity(Gravity.LEFT | Gravity.TOP);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast throws ClassCastException for any state not produced by onSaveInstanceState
        // below.
        SavedState savedState = (SavedState) state;
        // The parent's state is restored first, and then the saved text is written back on top of
        // it.
        super.onRestoreInstanceState(savedState.getSuperState());
        setValue(savedState._stringValue);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState._stringValue = getValueView().getStringValue();
        return savedState;
    }

    @Override
    public void parseXmlAttributes(AttributeSet attrs) {
        super.parseXmlAttributes(attrs);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DefaultEditFieldLayout);
        final int indexCount = a.getIndexCount();
        // getIndex only yields the attributes actually present, so the 1024 and TYPE_NULL defaults
        // below are fallbacks that are not normally reached.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.DefaultEditFieldLayout_android_maxLength) {
                // Replaces the whole filter array, so any filter set earlier on the editor is
                // dropped and only the length limit remains.
                setFilters(new InputFilter[] { new NewLineAwareLengthInputFilter(a.getInteger(attr, 1024)) });
            } else if (attr == R.styleable.DefaultEditFieldLayout_android_inputType) {
                setInputType(a.getInt(attr, InputType.TYPE_NULL));
            }
        }
        // Returns the TypedArray to the system pool, and it must not be read after this call.
        a.recycle();
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        getValueView().removeTextChangedListener(watcher);
    }

    public void setDecimalInputFilter(DecimalInputFilter decimalFilter, InputFilter... otherFilters) {
        getValueView().setDecimalInputFilter(decimalFilter, otherFilters);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the layout and the inner editor are toggled, so a disabled field also stops taking
        // input.
        super.setEnabled(enabled);
        getValueView().setEnabled(enabled);
    }

    /**
     * Replaces, not appends: callers wanting several filters must pass them all in one array.
     */
    public void setFilters(InputFilter[] filters) {
        getValueView().setFilters(filters);
    }

    public void setHint(String hint) {
        getValueView().setHint(hint);
    }

    public void setInputType(int inputType) {
        getValueView().setInputType(inputType);
    }

    public void setKeyListener(KeyListener keyListener) {
        getValueView().setKeyListener(keyListener);
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        getValueView().setSelectAllOnFocus(selectAllOnFocus);
    }

    public void setValue(String value) {
        // Any value Tools.isEmpty flags is written as an empty string, so the editor is cleared
        // rather than given that value.
        getValueView().setText(Tools.isEmpty(value) ? "" : value);
    }

    @Override
    public void setValueGravity(int gravity) {
        getValueView().setGravity(gravity);
    }

    /**
     * Adds the field's text to the view state that BaseSavedState carries for the parent.
     */
    public static class SavedState extends BaseSavedState {
        String _stringValue;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Fields must be read in the same order writeToParcel writes them: first the parent's,
         * then the string.
         */
        private SavedState(Parcel in) {
            super(in);
            this._stringValue = in.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this._stringValue);
        }
    }
}
