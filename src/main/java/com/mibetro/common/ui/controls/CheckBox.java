/*
 * Wraps a native checkbox built by FieldFactory and forwards state and appearance calls to it
 * through _delegate. createView installs a single native change listener that passes each check
 * change on to every listener registered through addOnCheckedChangeListener, in the order they
 * were added.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;

public class CheckBox extends WrapperView<android.widget.CheckBox> {

    private OnCheckedChangeListener _changeListener;
    /**
     * Created in createView rather than at its declaration. Adding or removing a listener before
     * createView has run throws NullPointerException.
     */
    private ArrayList<OnCheckedChangeListener> _listeners;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnCheckedChangeListener(OnCheckedChangeListener listener) {
        _listeners.add(listener);
    }

    @Override
    public android.widget.CheckBox createView(Context context, AttributeSet attrs) {
        android.widget.CheckBox checkbox = FieldFactory.getNativeCheckBox(context, attrs);
        _listeners = new ArrayList<>();
        checkbox.setOnCheckedChangeListener(_changeListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Iterating over a copy lets a listener add or remove listeners during dispatch
                // without a ConcurrentModificationException. Such changes take effect from the
                // next change onward.
                ArrayList<OnCheckedChangeListener> copyListeners = new ArrayList<>(_listeners);
                for (int i = 0, size = copyListeners.size(); i < size; i++) {
                    copyListeners.get(i).onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        return checkbox;
    }

    public boolean isChecked() {
        return _delegate.isChecked();
    }

    public void removeOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Removes only the first occurrence. The same listener can be added twice, and each add
        // then needs its own remove.
        int index = _listeners.indexOf(listener);
        if (index >= 0) {
            _listeners.remove(index);
        }
    }

    public void setChecked(boolean checked) {
        _delegate.setChecked(checked);
    }

    /**
     * These overrides act on the native checkbox only, not on the wrapper view itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        _delegate.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean enabled) {
        _delegate.setFocusable(enabled);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        _delegate.setFocusableInTouchMode(focusableInTouchMode);
    }

    public void setGravity(int gravity) {
        _delegate.setGravity(gravity);
    }

    @Override
    public void setTag(Object tag) {
        _delegate.setTag(tag);
    }

    public void setText(CharSequence text) {
        _delegate.setText(text);
    }

    public void setTextAppearance(int style) {
        TextViewCompat.setTextAppearance(_delegate, style);
    }
}
