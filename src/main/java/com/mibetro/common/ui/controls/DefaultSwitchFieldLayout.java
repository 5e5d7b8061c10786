/*
 * A labelled row whose value is a switch. Its checked state, listeners and gravity are all
 * forwarded to the view returned by getValueView().
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Row with a label and an on/off switch as its value.
 */
public class DefaultSwitchFieldLayout extends BaseDefaultEditFieldLayout<Switch> {
    public DefaultSwitchFieldLayout(Context context) {
        // With null attributes, the code-built row takes the same construction path as one
        // inflated from XML.
        this(context, null);
    }

    public DefaultSwitchFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnChangeListener(CompoundButton.OnCheckedChangeListener newListener) {
        getValueView().addOnCheckedChangeListener(newListener);
    }

    @Override
    public Switch createValueView(Context context) {
        final Switch result = new Switch(context);
        // Wrap content keeps the switch at its own size inside the row's LinearLayout instead of
        // stretching it.
        result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return result;
    }

    public boolean isChecked() {
        return getValueView().isChecked();
    }

    public void removeOnChangeListener(CompoundButton.OnCheckedChangeListener listenerToRemove) {
        // Removes a listener from the same value view that addOnChangeListener registered it on.
        getValueView().removeOnCheckedChangeListener(listenerToRemove);
    }

    public void setChecked(boolean checked) {
        getValueView().setChecked(checked);
    }

    @Override
    public void setValueGravity(int gravity) {
        getValueView().setGravity(gravity);
    }
}
