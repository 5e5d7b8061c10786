/*
 * Shows a horizontal row of radio buttons, each tied to a caller value, and lets the caller read
 * and set the selection by that value. addButton gives each new button a generated id, records
 * value to id in _values, puts the value in the button's tag, adds it to the inherited _delegate
 * and restyles all buttons by position. getValue reads the tag of the checked button, while
 * setValue looks the id up in _values and checks it. Caller listeners are wrapped in
 * checked-change adapters kept in _listeners so the same caller object can later be detached.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.utils.UniqueIdGenerator;
import com.mibetro.customerportal.R;

import java.util.HashMap;
import java.util.Map;

public class SegmentedControlView extends RadioGroup {

    private Drawable backgroundFirstButton;
    private Drawable backgroundMiddleButton;
    private Drawable backgroundLastButton;
    private Drawable backgroundUniqueButton;
    /**
     * Maps each caller listener to the adapter registered for it; removeOnChangeListener looks the
     * adapter up here.
     */
    private final Map<OnChangeListener, OnCheckedChangeListener> _listeners;

    public interface OnChangeListener {
        void onChange(Object value);
    }

    /**
     * Keyed by equals and hashCode of the values; a second button with an equal value replaces the
     * entry, so setValue then checks the newer button.
     */
    private Map<Object, Integer> _values;

    public SegmentedControlView(Context context) {
        super(context);
        _listeners = new HashMap<>();
        _values = new HashMap<>();

        initAttributes();
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _listeners = new HashMap<>();
        _values = new HashMap<>();
        
        initAttributes();
    }

    /**
     * Picks backgrounds by position and skips any null drawable. With four buttons, index 0 gets
     * first, 2 and 1 middle and 3 last; with two the middle loop does not run; a single button
     * gets the unique one; no buttons changes nothing.
     */
    private void changeButtonsImages() {
        int countRadioButtons = _delegate.getChildCount();
        if (countRadioButtons > 1) {
            if (backgroundFirstButton != null) {
                _delegate.getChildAt(0).setBackgroundDrawable(backgroundFirstButton);
            }
            if (backgroundMiddleButton != null) {
                for (int i = countRadioButtons - 2; i > 0; i--) {
                    _delegate.getChildAt(i).setBackgroundDrawable(backgroundMiddleButton);
                }
            }
            if (backgroundLastButton != null) {
                _delegate.getChildAt(countRadioButtons - 1).setBackgroundDrawable(backgroundLastButton);
            }
        } else if (countRadioButtons == 1 && backgroundUniqueButton != null) {
            _delegate.getChildAt(0).setBackgroundDrawable(backgroundUniqueButton);
        }
    }

    /**
     * Only stores the drawables; they reach the buttons when changeButtonsImages runs from
     * addButton or onFinishInflate.
     */
    private void initAttributes() {
        setOrientation(android.widget.LinearLayout.HORIZONTAL);
        setBackgroundFirstButton(ContextCompat.getDrawable(getContext(), R.drawable.segmented_button_background_first));
        setBackgroundLastButton(ContextCompat.getDrawable(getContext(), R.drawable.segmented_button_background_last));
        setBackgroundMiddleButton(ContextCompat.getDrawable(getContext(), R.drawable.segmented_button_background_middle));
        setBackgroundUniqueButton(ContextCompat.getDrawable(getContext(), R.drawable.segmented_button_background_unique));
    }

    public RadioButton addButton(Object value, LS title) {
        return addButton(value, title.toString(getContext()));
    }

    public RadioButton addButton(Object value, String title) {
        // The generated id links the button to its value in _values and is the checkedId that
        // listeners later receive.
        int id = UniqueIdGenerator.generateNextGlobalId();

        _values.put(value, id);
        // Inflated without attaching so it gets its id, text and tag before addRadioButton adds
        // it.
        RadioButton btn = (RadioButton)LayoutInflaterWrapper.getInstance(getContext()).inflate(R.layout.segemented_control_button, _delegate, false);
        btn.setId(id);
        btn.setText(title);
        btn.setTag(value);
        addRadioButton(btn);
        // Restyles every button, so the one that was last before this call now gets the middle
        // background.
        changeButtonsImages();
        return btn;
    }

    public void addOnChangeListener(final OnChangeListener listener) {
        OnCheckedChangeListener l = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
                // After the selection is cleared checkedId is -1, findViewById returns null and no
                // change is reported; otherwise the tag holds the value given to addButton.
                RadioButton selected = (RadioButton) group.findViewById(checkedId);
                if (listener != null && selected != null) {
                    listener.onChange(selected.getTag());
                }
            }
        };
        _listeners.put(listener, l);
        addOnCheckedChangeListener(l);
    }

    public Object getValue() {
        // Null when no button is checked.
        RadioButton selected = (RadioButton) findViewById(getCheckedRadioButtonId());
        return selected != null
                        ? selected.getTag()
                        : null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Buttons declared in XML are styled by position once inflation has finished.
        changeButtonsImages();
    }

    /**
     * Clears values and buttons; registered listeners stay attached.
     */
    public void removeAllButtons() {
        _values.clear();
        _delegate.removeAllViews();
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        removeOnCheckedChangeListener(_listeners.get(listener));
    }

    public void setBackgroundFirstButton(Drawable d) {
        backgroundFirstButton = d;
    }

    public void setBackgroundLastButton(Drawable d) {
        backgroundLastButton = d;
    }

    public void setBackgroundMiddleButton(Drawable d) {
        backgroundMiddleButton = d;
    }

    public void setBackgroundUniqueButton(Drawable d) {
        backgroundUniqueButton = d;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // Applies the flag to each button present now; buttons added later keep their own setting.
        for (int i = 0; i < _delegate.getChildCount(); i++)
            _delegate.getChildAt(i).setClickable(clickable);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);

        for (int i = 0; i < _delegate.getChildCount(); i++) {
            _delegate.getChildAt(i).setFocusable(focusable);
        }
    }

    public void setValue(Object value) {
        Integer id = _values.get(value);
        check(id);
    }
}
