/*
 * Shows a URL custom field in the edit screen as a label plus an underlined value. Tapping the
 * value opens a confirmation dialog for the URL derived from the stored server value.
 */
package com.mibetro.customerportal.ui.customfields;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.dialogs.UrlConfirmationDialog;
import com.mibetro.customerportal.ui.prefs.CustomFieldData;

public class UrlCustomField extends CustomField {
    public UrlCustomField(CustomFieldData dataHolder) {
        super(dataHolder);
    }

    @Override
    public final View createEditUiImpl(final EditCustomFieldsActivity context, ViewGroup parentView) {
        final View ui = context.getLayoutInflaterWrapper().inflate(R.layout.component_custom_field_url, parentView, false);
        final TextView lbl = (TextView) ui.findViewById(R.id.custom_field_url_label);
        final TextView valueLbl = (TextView) ui.findViewById(R.id.custom_field_url_value);

        // The link target comes from the server value through CfTools, while the displayed text is
        // the field's UI value, so the two are computed separately.
        final String url = CfTools.getUrlFieldValue(getDataHolder().getServerValue());

        lbl.setText(getDataHolder().getMetaData().getDisplayableName());

        valueLbl.setText(StringTools.underline(context.getString(getDataHolder().getUiValue())));
        // When the derived URL is empty, no click listener is attached, so tapping the value opens
        // nothing.
        valueLbl.setOnClickListener(Tools.isEmpty(url) ? null : new SafeClickListener() {
            @Override
            public void handle() {
                context.showDialog(new UrlConfirmationDialog(url));
            }
        });
        return ui;
    }
}
