/*
 * Alert-style persistent dialog whose fragment is a PersistentAlertDialogFragment built around
 * this object and the cancel listener. Subclasses create the AlertDialog in createDialogInstance.
 * createDialog wraps that call and sets the title on the dialog when one exists.
 */
package com.mibetro.common.ui.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.fragments.PersistentAlertDialogFragment;
import com.mibetro.corrigonet.MibetroContext;

public abstract class BasePersistentAlertDialog<ActivityT extends BaseActivity> extends AbstractPersistentDialog<ActivityT> {

    public BasePersistentAlertDialog(int titleRes) {
        super(titleRes);
    }

    public BasePersistentAlertDialog(LS title) {
        super(title);
    }

    public BasePersistentAlertDialog(ParcelReader reader) {
        super(reader);
    }

    public CancellableAlertDialogWrapper createDialog(MibetroContext context, PersistentAlertDialogFragment<ActivityT> fragment) {
        CancellableAlertDialogWrapper dialogWrapper = createDialogInstance(context, fragment);
        // The title is optional; when it is null, the dialog keeps whatever title
        // createDialogInstance gave it.
        if (getTitle() != null) {
            dialogWrapper.getDialog().setTitle(context.getString(getTitle()));
        }
        return dialogWrapper;
    }

    @Override
    public DialogFragment createDialogFragment(MibetroContext context, DialogInterface.OnCancelListener onDismissListener) {
        // The listener called onDismissListener here is the cancel listener passed in by
        // showDialogFragment.
        return PersistentAlertDialogFragment.getInstance(this, onDismissListener);
    }

    public abstract CancellableAlertDialogWrapper createDialogInstance(MibetroContext context, PersistentAlertDialogFragment<ActivityT> fragment);

}
