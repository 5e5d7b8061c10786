/*
 * Shows an enum filter inline as a radio group under an optional label. It inflates its own layout
 * and hands the radio group to the base class through setRadioGroup. The label is hidden when its
 * resolved text is empty.
 */
package com.mibetro.common.ui.filters;

import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.RadioGroup;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.BaseDataFilterByEnum;
import com.mibetro.customerportal.R;

public class UIFilterByEnumInline<EnumT extends Enum<EnumT> & Displayable, DataHolderT extends EnumDataHolder<EnumT>>
        extends BaseUIFilterByEnumInline<EnumT, DataHolderT> {

    public UIFilterByEnumInline(BaseDataFilterByEnum<EnumT, DataHolderT, ?> dataFilter) {
        super(dataFilter);
    }

    @Override
    public View createFilterView(final BaseActivity activity, LayoutInflaterWrapper inflater) {
        View res = inflater.inflate(R.layout.component_filter_by_enum_inline, null);
        TextView textView = (TextView) res.findViewById(R.id.filter_by_pattern_with_mode_label);
        String text = activity.getString(getLabel());
        textView.setText(text);
        // GONE rather than INVISIBLE, so an empty label takes up no space in the layout.
        textView.setVisibility(Tools.isEmpty(text) ? View.GONE : View.VISIBLE);
        // This class never fills the group itself; it only passes the group to the base class.
        setRadioGroup((RadioGroup) res.findViewById(R.id.filter_by_pattern_with_mode_radio_group));
        return res;
    }
}
