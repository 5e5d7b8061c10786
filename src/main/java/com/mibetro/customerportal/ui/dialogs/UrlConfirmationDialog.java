/*
 * Asks the user to confirm before opening a URL. The message shows the form that CfTools makes
 * displayable, while the Open button starts an ACTION_VIEW intent with the full URL. The URL is
 * the only field written to the parcel, after the superclass state.
 */
package com.mibetro.customerportal.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.customfields.CfTools;

import java.util.List;

public class UrlConfirmationDialog extends PersistentAlertDialog<BaseActivity> {
    private final String _url;

    private UrlConfirmationDialog(ParcelReader reader) {
        super(reader);
        _url = reader.readString();
    }

    public UrlConfirmationDialog(String url) {
        // The displayable value is used only for the message text. The intent is built from the
        // unchanged url.
        super(LS.fromResId(R.string.Cmn_DlgMsg_ConfirmOpenUrl_1, CfTools.getUrlFieldDisplayableValue(url)));
        _url = url;
    }

    @Override
    public void createDialogButtons(List<DialogButton<? super BaseActivity>> result) {
        result.add(new DialogButton<>(R.string.Cmn_Btn_Open, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
            @Override
            public void onClick(BaseActivity activity) {
                // If no installed activity can handle the intent, the exception is caught and the
                // click has no further effect.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                } catch (ActivityNotFoundException e) {
                    // no application can open the URL; ignore
                }
            }
        }));
        result.add(DialogButton.DISMISS_CANCEL);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        // The URL is written after the superclass state, matching the read order in the private
        // constructor.
        dest.writeString(_url);
    }

}
