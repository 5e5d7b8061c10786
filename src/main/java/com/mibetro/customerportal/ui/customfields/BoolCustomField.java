/*
 * Shows a yes/no custom field as a three-option radio group. Yes sends "1", no sends "0", and not
 * applicable sends a null server value, which also matches a field with no stored value.
 */
package com.mibetro.customerportal.ui.customfields;

import android.widget.RadioButton;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

import java.util.Arrays;
import java.util.List;

public class BoolCustomField extends BaseRadioGroupCustomField {
    public BoolCustomField(CustomFieldData dataHolder) {
        // 0 is the orientation value Android's LinearLayout uses for horizontal.
        super(dataHolder, 0);
    }

    @Override
    public List<Value> getValues() {
        return Arrays.asList(
                new Value(LS.fromResId(R.string.Cmn_Value_Yes), "1"),
                new Value(LS.fromResId(R.string.Cmn_Value_No), "0"),
                new Value(LS.fromResId(R.string.Cmn_Value_NotApplicable), null)
        );
    }

    @Override
    public RadioButton createRadioButtonView(BaseActivity activity, boolean isLast) {
        final RadioButton rb = super.createRadioButtonView(activity, isLast);
        final int startPadding = rb.getPaddingStart();
        final int topPadding = rb.getPaddingTop();
        // Adds 38dp of end padding after each option except the last, which spaces the buttons
        // apart while the last keeps its layout padding.
        final int endPadding = isLast ? rb.getPaddingEnd() : Tools.dp2px(activity,38);
        final int bottomPadding = rb.getPaddingBottom();
        rb.setPaddingRelative(startPadding, topPadding, endPadding, bottomPadding);
        return rb;
    }
}
