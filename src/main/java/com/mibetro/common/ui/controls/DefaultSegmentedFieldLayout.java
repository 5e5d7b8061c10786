/*
 * Uses a SegmentedControlView as the value view of BaseDefaultEditFieldLayout, so the field offers
 * a choice among buttons instead of free text. Option sets are rebuilt by clearing all buttons and
 * adding one per entry, each keyed by an object, and getValue and setValue pass that key object
 * through to the control. Change listeners are registered on the control itself.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mibetro.common.Displayable;

import java.util.Map;

public class DefaultSegmentedFieldLayout extends BaseDefaultEditFieldLayout<SegmentedControlView> {
    public DefaultSegmentedFieldLayout(Context context) {
        this(context, null);
    }

    public DefaultSegmentedFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnChangeListener(SegmentedControlView.OnChangeListener newListener) {
        getValueView().addOnChangeListener(newListener);
    }

    @Override
    public SegmentedControlView createValueView(Context context) {
        final SegmentedControlView result = new SegmentedControlView(context);
        // Full width but only as tall as the buttons need.
        LinearLayout.LayoutParams editTextParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        result.setLayoutParams(editTextParams);
        return result;
    }

    /**
     * Returns the key object that setOptions linked to the chosen button, not its caption.
     */
    public Object getValue() {
        return getValueView().getValue();
    }

    public void removeOnChangeListener(SegmentedControlView.OnChangeListener listenerToRemove) {
        getValueView().removeOnChangeListener(listenerToRemove);
    }

    /**
     * Buttons follow the map's iteration order, so an ordered map such as LinkedHashMap is needed
     * for a fixed sequence.
     */
    public void setOptions(Map<Object, String> newOptionsMap) {
        getValueView().removeAllButtons();
        for (Map.Entry<Object, String> entryUnit : newOptionsMap.entrySet()) {
            getValueView().addButton(entryUnit.getKey(), entryUnit.getValue());
        }
    }

    /**
     * Enum constants are added in array order, each one serving as its own key and labelled by
     * getDisplayableName.
     */
    public <T extends Enum & Displayable> void setOptions(T[] optionsList) {
        getValueView().removeAllButtons();
        for (T element : optionsList) {
            getValueView().addButton(element, element.getDisplayableName());
        }
    }

    /**
     * The argument should be one of the keys passed to setOptions, since those keys identify the
     * buttons.
     */
    public void setValue(Object elem) {
        getValueView().setValue(elem);
    }

    @Override
    public void setValueGravity(int gravity) {
        getValueView().setGravity(gravity);
    }
}
