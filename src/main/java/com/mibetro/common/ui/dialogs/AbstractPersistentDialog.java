/*
 * Keeps a dialog's title and its last saved fragment state so the dialog can be written to a
 * parcel and shown again later. Subclasses supply the concrete DialogFragment through
 * createDialogFragment. showDialogFragment builds that fragment, applies any saved state, and
 * shows it under a fixed tag. writeToParcel writes the title and then the state, and the reader
 * constructor reads them back in the same order.
 */
package com.mibetro.common.ui.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Represents a dialog whose title and fragment state can be written to and restored from a parcel.
 */

public abstract class AbstractPersistentDialog<ActivityT extends BaseActivity> implements MibetroParcelable {
    private static final String DIALOG_FRAGMENT_TAG = "dialog";
    
    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getName();
    private LS _title;
    /**
     * Null until setDialogState is called or a parcel restores it; when set, it becomes the
     * initial state of the next fragment shown.
     */
    private Fragment.SavedState _dialogState;
    private OnDismissListener _onDismissListener;
    
    public AbstractPersistentDialog(int titleRes) {
        _title = LS.fromResId(titleRes);
    }

    public AbstractPersistentDialog(LS title) {
        _title = title;
    }

    /**
     * Reads the title and then the state, matching writeToParcel; the two methods must change
     * together.
     */
    public AbstractPersistentDialog(ParcelReader reader) {
        _title = (LS) reader.readSerializable();
        _dialogState = reader.readParcelable();
    }

    public static String getFragmentTag() {
        return DIALOG_FRAGMENT_TAG;
    }

    public abstract DialogFragment createDialogFragment(MibetroContext context, DialogInterface.OnCancelListener onDismissListener);

    public void dismissPersistentDialog(DialogFragment fragment) {
        fragment.dismiss();
        // The fragment is dismissed before the listener runs, so the listener must have been set
        // with setOnDismissListener beforehand.
        _onDismissListener.onDismiss(this);
    }

    public final LS getTitle() {
        return _title;
    }

    public void setDialogState(Fragment.SavedState dialogState) {
        _dialogState = dialogState;
    }
    
    public void setOnDismissListener(OnDismissListener listener) {
        _onDismissListener = listener;
    }
    
    public void showDialogFragment(ActivityT activity, DialogInterface.OnCancelListener onCancelListener) {
        DialogFragment dialogFragment = createDialogFragment(activity.getContext(), onCancelListener);
        // A dialog shown for the first time has no saved state and starts from the fragment's
        // defaults.
        if (_dialogState != null) {
            dialogFragment.setInitialSavedState(_dialogState);
        }   
        
        // Uses the shared tag from getFragmentTag, so other code can look the fragment up in the
        // activity's fragment manager.
        dialogFragment.show(activity.getSupportFragmentManager(), getFragmentTag());
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        writer.writeSerializable(_title);
        writer.writeParcelable(_dialogState, 0);
    }

    public interface OnDismissListener {
        void onDismiss(AbstractPersistentDialog dialog);
    }
}
