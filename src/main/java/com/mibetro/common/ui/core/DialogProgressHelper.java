/*
 * Shows an indeterminate progress dialog over the activity that the user can't cancel, updates its
 * message while it is open, and dismisses it on hide. The dialog is created only while the
 * activity is resumed, so a call made while paused shows nothing until a later call. A key
 * listener on the dialog swallows the search key and the long-pressed menu key, so neither starts
 * a search while progress is shown.
 */
package com.mibetro.common.ui.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.mibetro.common.Log;

public class DialogProgressHelper extends ProgressHelper {

  /**
   * Null whenever no dialog is open; hide() resets it so the next showOrUpdate builds a new
   * dialog.
   */
  private ProgressDialog _progressDialog = null;

  public DialogProgressHelper(BaseActivity activity) {
    super(activity);
  }

  public void hide() {
    if (_progressDialog == null) {
      Log.i(TAG, "Skip hiding progress dialog because is was never shown in activity " + _activity);
    }
    else {
      _progressDialog.dismiss();
      _progressDialog = null;
    }
  }

  public void showOrUpdate(String msg) {
    if (_progressDialog == null) {
      // A dialog can't be attached to a paused activity, so creation is skipped here rather than
      // deferred.
      if (_activity.isActivityResumed()) {
        // TODO: init style
        _progressDialog = ProgressDialog.show(_activity, null, msg, true, false);
        _progressDialog.setOnKeyListener(new IgnoreSearchKeyListener(TAG + " ProgressDialog"));
        Log.i(TAG, "Creating progress dialog: " + msg + " " + _activity);
      }
      else {
        Log.i(TAG, "Skip creating progress dialog because activity " + _activity + " is not resumed");
      }
    }
    else {
      _progressDialog.setMessage(msg);
    }
  }

  /**
   * Some implementations of Android treats Menu like Search.
   */
  public static class IgnoreSearchKeyListener implements DialogInterface.OnKeyListener {
    private final String TAG;

    private IgnoreSearchKeyListener(String TAG) {
      this.TAG = TAG;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      Log.d(TAG, "Dialog received key: " + event);
      if (KeyEvent.KEYCODE_SEARCH == keyCode || (
          KeyEvent.KEYCODE_MENU == keyCode && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)) {
        Log.d(TAG, "Dialog blocks search request " + keyCode);
        // Returning true consumes the key, so the dialog does no further handling of it.
        return true;
      }
      return false;
    }
  }
}
