/*
 * Shows an enum-valued filter as inline radio buttons, one for each value the data filter reports
 * as available. fillUI passes the filter's own data holder to fillRadioGroupUi. That method is
 * generic, so subclasses can also fill other groups bound to other holders. Checking a button
 * writes its enum into the bound holder and triggers validateFiltersAndReloadList. setRadioGroup
 * must run before fillUI, or _radioGroup is null.
 */
package com.mibetro.common.ui.filters;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mibetro.common.Displayable;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByEnum;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUIFilterByEnumInline<EnumT extends Enum<EnumT> & Displayable, DataHolderT extends EnumDataHolder<EnumT>> extends SimpleUIFilterWithNonText<DataHolderT> {
    private RadioGroup _radioGroup;
    private final BaseDataFilterByEnum<EnumT, DataHolderT, ?> _dataFilter;

    public BaseUIFilterByEnumInline(BaseDataFilterByEnum<EnumT, DataHolderT, ?> dataFilter) {
        super(dataFilter);
        _dataFilter = dataFilter;
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _radioGroup = null;
    }

    /**
     * Rebuilds the group from scratch on each call: it inflates a button per available value,
     * replaces the group's children, then checks the button matching the holder's value.
     */
    public final <LocalEnumT extends Enum<LocalEnumT> & Displayable, LocalDataHolderT extends EnumDataHolder<LocalEnumT>>
    void fillRadioGroupUi(BaseActivity activity, RadioGroup radioGroup, List<LocalEnumT> availableValues, final LocalDataHolderT localDataHolder) {
        final List<RadioButton> radioButtons = new ArrayList<>(availableValues.size());
        for (LocalEnumT v : availableValues) {
            final RadioButton radioButton = (RadioButton) activity.getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
            radioButton.setText(activity.getString(v.getDisplayableName()));
            // The tag carries the enum value, so the shared listener code reads the selected value
            // from whichever button fired.
            radioButton.setTag(v);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                    // Only the newly checked button acts; a button being unchecked reports false
                    // and is ignored, so one selection gives one reload.
                    if (isChecked) {
                        localDataHolder.setValue((LocalEnumT) btn.getTag());
                        validateFiltersAndReloadList();
                    }
                }
            });
            radioButtons.add(radioButton);
        }

        // Removes the old buttons so that repeated fills do not stack duplicates.
        radioGroup.removeAllViews();
        for (RadioButton radioButton : radioButtons) {
            radioGroup.addRadioButton(radioButton);
        }

        // Example: available values are [A, B, C] and the holder holds B, so the index is 1 and
        // the second button's id is checked. A null or unavailable value gives -1, and check(-1)
        // is passed so that no button is checked.
        final int checkedIndex = availableValues.indexOf(localDataHolder.getValue());
        if (checkedIndex == -1) {
            radioGroup.check(-1);
        } else {
            radioGroup.check(radioButtons.get(checkedIndex).getId());
        }
    }

    @Override
    public void fillUI(BaseActivity activity, DataHolderT dataHolder) {
        List<EnumT> availableValues = _dataFilter.getAvailableValues();

        fillRadioGroupUi(activity, _radioGroup, availableValues, dataHolder);
    }

    public final void setRadioGroup(RadioGroup radioGroup) {
        _radioGroup = radioGroup;
    }

    @Override
    public boolean isEnoughForRequest() {
        return _dataFilter.isEnoughForRequest();
    }
}
