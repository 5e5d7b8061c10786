/*
 * Wraps a SwitchCompat obtained from FieldFactory and fans its single checked-change callback out
 * to any number of listeners, called in the order they were added. createView runs inside the
 * WrapperView constructor, so the delegate and the listener list exist before the Switch
 * constructors finish; the other methods forward to the delegate.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

public class Switch extends WrapperView<SwitchCompat> {
    private CompoundButton.OnCheckedChangeListener _changeListener;
    private ArrayList<CompoundButton.OnCheckedChangeListener> _listeners;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Duplicates are accepted, so a listener added twice is called twice per change.
        _listeners.add(listener);
    }

    @Override
    public SwitchCompat createView(Context context, AttributeSet attrs) {
        SwitchCompat nativeSwitch = FieldFactory.getNativeSwitch(context, attrs);
        // Created here because createView runs during the superclass constructor; the field has no
        // initializer, so this assignment is kept afterwards.
        _listeners = new ArrayList<CompoundButton.OnCheckedChangeListener>();
        nativeSwitch.setOnCheckedChangeListener(_changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ArrayList<CompoundButton.OnCheckedChangeListener> items = _listeners;
                // The size is read once per dispatch, so a listener added during a callback is
                // first called on the next change.
                for (int i = 0, k = items.size(); i < k; i++) {
                    CompoundButton.OnCheckedChangeListener listener = items.get(i);
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        return nativeSwitch;
    }

    public boolean isChecked() {
        return _delegate.isChecked();
    }

    /**
     * Removes only the first occurrence of a listener that was added more than once.
     */
    public void removeOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        int idx = _listeners.indexOf(listener);
        if (idx >= 0) {
            _listeners.remove(idx);
        }
    }

    /**
     * The SwitchCompat calls the listeners only when the checked state actually changes.
     */
    public void setChecked(boolean checked) {
        _delegate.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        _delegate.setEnabled(enabled);
    }

    public void setGravity(int gravity) {
        _delegate.setGravity(gravity);
    }
}
