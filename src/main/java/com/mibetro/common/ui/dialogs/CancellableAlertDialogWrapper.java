/*
 * Pairs an AlertDialog with a cancellable flag that is fixed at construction, so both can be
 * passed around as one object.
 */
package com.mibetro.common.ui.dialogs;

import androidx.appcompat.app.AlertDialog;

/**
 * Wrapper of AlertDialog that remembers whether the dialog is cancellable.
 */

public class CancellableAlertDialogWrapper {

    private final AlertDialog _dialog;
    
    private final boolean _cancellable;
    
    public CancellableAlertDialogWrapper(AlertDialog dialog, boolean cancellable) {
        _dialog = dialog;
        _cancellable = cancellable;
    }

    public AlertDialog getDialog() {
        return _dialog;
    }
    
    public boolean isCancellable() {
        return _cancellable;
    }
}
