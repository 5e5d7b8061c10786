/*
 * Hosts a BasePersistentAlertDialog in an AppCompat dialog fragment: getInstance stores the dialog
 * and a cancel listener, and onCreateDialog has the dialog build itself from the application's
 * MibetroContext and this fragment. Cancellation is forwarded to the stored listener.
 */
package com.mibetro.common.ui.dialogs.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.BasePersistentAlertDialog;
import com.mibetro.common.ui.dialogs.CancellableAlertDialogWrapper;
import com.mibetro.corrigonet.MibetroContext;

public class PersistentAlertDialogFragment<ActivityT extends BaseActivity> extends AppCompatDialogFragment  {

  private DialogInterface.OnCancelListener _onCancelListener;
  private BasePersistentAlertDialog<ActivityT> _persistentAlertDialog;

  public static <ActivityT extends BaseActivity> PersistentAlertDialogFragment getInstance(
      BasePersistentAlertDialog<ActivityT> persistentAlertDialog, final DialogInterface.OnCancelListener onCancelListener) {

    // initialize must run before the fragment is shown, since onCreateDialog reads the stored
    // dialog.
    PersistentAlertDialogFragment dialogFragment = new PersistentAlertDialogFragment();
    dialogFragment.initialize(persistentAlertDialog, onCancelListener);
    return dialogFragment;
  }

  public MibetroContext getMibetroContext() {
    // Expects the application object to implement MibetroContext; otherwise the cast throws.
    return ((MibetroContext)requireActivity().getApplication());
  }

  @SuppressWarnings("unchecked")
  public ActivityT getTargetActivity() {
    // Unchecked cast, valid only when the hosting activity is an ActivityT; requireActivity throws
    // if the fragment is detached.
    return (ActivityT) requireActivity();
  }

  public void initialize(
      BasePersistentAlertDialog<ActivityT> persistentAlertDialog, final DialogInterface.OnCancelListener onCancelListener) {

    _persistentAlertDialog = persistentAlertDialog;
    _onCancelListener = onCancelListener;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // The listener is optional; without one, cancelling only runs the base fragment behaviour.
    if (_onCancelListener != null) {
      _onCancelListener.onCancel(dialog);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    CancellableAlertDialogWrapper alertDialog = _persistentAlertDialog.createDialog(getMibetroContext(), this);
    // Cancellability comes from the wrapper, so back presses and outside touches follow what the
    // persistent dialog decided.
    setCancelable(alertDialog.isCancellable());
    return alertDialog.getDialog();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The dialog is not kept across pauses
    dismiss();
  }
}
