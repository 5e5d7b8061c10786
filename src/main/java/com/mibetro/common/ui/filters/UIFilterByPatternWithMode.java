/*
 * Text pattern filter with a radio group that picks the search mode from an enum.
 * createFilterViewImpl inflates the layout, sets the label (hidden when empty), keeps the radio
 * group and configures the edit text. fillUI lets the base class fill the text first. It then
 * rebuilds one radio button per available enum value and checks the one that matches the holder's
 * mode. Checking a button writes its enum constant into the holder's enum part. The radio group
 * reference lives from createFilterViewImpl until detachUI.
 */
package com.mibetro.common.ui.filters;

import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternWithModeDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByPatternAndMode;
import com.mibetro.customerportal.R;

import java.util.ArrayList;
import java.util.List;

public class UIFilterByPatternWithMode<EnumT extends Enum<EnumT> & Displayable>
        extends BaseUIFilterByPattern<SearchPatternWithModeDataHolder<EnumT>> {
    private final BaseDataFilterByPatternAndMode<EnumT, ?> _dataFilter;
    private RadioGroup _radioGroup;

    public UIFilterByPatternWithMode(BaseDataFilterByPatternAndMode<EnumT, ?> dataFilter, LS hint) {
        super(dataFilter, hint);
        _dataFilter = dataFilter;
    }

    @Override
    public TextFilterViewInfo createFilterViewImpl(final BaseActivity activity, LayoutInflaterWrapper inflater) {
        View res = inflater.inflate(R.layout.component_filter_by_pattern_with_mode, null);
        TextView textView = (TextView) res.findViewById(R.id.filter_by_pattern_with_mode_label);
        String text = activity.getString(getLabel());
        textView.setText(text);
        textView.setVisibility(Tools.isEmpty(text) ? View.GONE : View.VISIBLE);
        _radioGroup = (RadioGroup) res.findViewById(R.id.filter_by_pattern_with_mode_radio_group);
        EditText editText = (EditText) res.findViewById(R.id.filter_by_pattern_with_mode_edit_text);
        // A plain text field with keyboard suggestions turned off.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        return new TextFilterViewInfo(res, editText);
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _radioGroup = null;
    }

    @Override
    public void fillUI(final BaseActivity activity, final SearchPatternWithModeDataHolder<EnumT> dataHolder) {
        super.fillUI(activity, dataHolder);
        List<EnumT> availableValues = _dataFilter.getAvailableValues();

        // All buttons are built before the group is cleared, and the list keeps the same order as
        // availableValues. The selection lookup below relies on that matching order.
        List<RadioButton> radioButtons = new ArrayList<>(availableValues.size());
        for (EnumT value : availableValues) {
            RadioButton radioButton = (RadioButton) activity.getLayoutInflaterWrapper().inflate(R.layout.component_radio_button, null);
            radioButton.setText(activity.getString(value.getDisplayableName()));
            // The tag lets the listener recover the enum constant straight from the button,
            // without an index.
            radioButton.setTag(value);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Only the checked event writes to the holder. The event fired with false for
                    // the previously checked button is ignored.
                    if (checked) {
                        dataHolder.getEnumDataHolder().setValue((EnumT) button.getTag());
                    }
                }
            });
            radioButtons.add(radioButton);
        }
        // Clearing first means repeated fillUI calls replace the buttons instead of appending
        // duplicates.
        _radioGroup.removeAllViews();
        for (RadioButton radioButton : radioButtons) {
            _radioGroup.addRadioButton(radioButton);
        }

        // For example, with values [A, B, C] and B in the holder, the index is 1 and the second
        // button is checked. If the holder's value is null or missing from the list, the index is
        // -1 and the check is cleared with NO_ID.
        int selectedIndex = availableValues.indexOf(dataHolder.getEnumDataHolder().getValue());
        if (selectedIndex == -1) {
            _radioGroup.check(RadioGroup.NO_ID);
        } else {
            _radioGroup.check(radioButtons.get(selectedIndex).getId());
        }
    }

    @Override
    public boolean isActive() {
        // Reports active at all times, like the plain pattern filter.
        return true;
    }
}
