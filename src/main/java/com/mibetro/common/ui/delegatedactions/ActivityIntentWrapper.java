/*
 * Carries an Intent, an optional target activity class and a request code, and starts that
 * activity from a given BaseActivity. It is written to and read from a parcel in the order intent,
 * class, request code. wrapperWithMergedData builds a new wrapper around a copy of the intent,
 * with the extras and data of a result intent merged in.
 */
package com.mibetro.common.ui.delegatedactions;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public class ActivityIntentWrapper implements ParcelableDelegatedUIAction<BaseActivity> {

  /**
   * Log tag taken from the runtime class, so subclasses log under their own name.
   */
  private final String TAG = getClass().getSimpleName();

  private Intent _intent;
  /**
   * When null, showUI starts the intent as given; otherwise the intent is pointed at this class
   * first.
   */
  private Class<? extends Activity> _clazz;
  private int _requestCode;

  public ActivityIntentWrapper(Intent intent) {
    this(intent, BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE);
  }

  /**
   * @param requestCode may be BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE
   */
  public ActivityIntentWrapper(Intent intent, int requestCode) {
    _intent = intent;
    _requestCode = requestCode;
  }

  public ActivityIntentWrapper(Intent intent, Class<? extends Activity> clazz) {
    this(intent, clazz, BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE);
  }

  /**
   * @param requestCode may be BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE
   */
  public ActivityIntentWrapper(Intent intent, Class<? extends Activity> clazz, int requestCode) {
    _intent = intent;
    _clazz = clazz;
    _requestCode = requestCode;
  }

  /**
   * Reads the fields in the same order writeToParcel writes them.
   */
  public ActivityIntentWrapper(ParcelReader in) {
    _intent = in.readParcelable();
    _clazz = (Class<? extends Activity>)in.readSerializable();
    _requestCode = in.readInt();
  }

  public Intent getIntent() {
    return _intent;
  }

  public int getRequestCode() {
    return _requestCode;
  }

  public boolean isEmptyRequestCode() {
    // True only for a request code of exactly -1.
    return _requestCode == -1;
  }

  @Override
  public void showUI(BaseActivity startingActivity) {
    if (_clazz != null) {
      // setClass changes the stored intent itself, so the component stays set afterwards,
      // including in later parcels.
      _intent.setClass(startingActivity, _clazz);
    }
    startingActivity.startActivityForResult(_intent, _requestCode);
  }

  @Override
  public String toString() {
    return "ActivityIntentWrapper{" +
      "_intent=" + _intent +
      "_clazz=" + (_clazz != null ? _clazz.getSimpleName() : null) +
      ", _requestCode=" + _requestCode +
      '}';
  }

  public ActivityIntentWrapper wrapperWithMergedData(Intent resultIntent) {
    // The copy keeps the stored intent unchanged by the merge.
    Intent intent = new Intent(_intent);
    if (resultIntent != null) {
      Log.i(TAG, "Result extras " + Tools.getExtrasInfoForLog(resultIntent));

      if (resultIntent.getExtras() != null) {
        // putExtras overwrites keys already present in the copy, so values from the result intent
        // win on duplicate keys.
        intent.putExtras(resultIntent.getExtras());
        Log.d(TAG, "Merged extras: " + Tools.getExtrasInfoForLog(intent));
      } else
        Log.d(TAG, "Merged extras: resultIntent extras is empty");
      if (resultIntent.getData() != null) {
        // Data is not merged: if both intents carry data it throws; if only the result has data,
        // that data is copied over.
        if (_intent.getData() != null) {
          throw new IllegalStateException("Failed to merge intents: both resultIntent and _intent has non-empty data");
        }
        else {
          intent.setData(resultIntent.getData());
        }
      }
    }
    // The new wrapper keeps this wrapper's class and request code.
    return _clazz == null
      ? new ActivityIntentWrapper(intent, _requestCode)
      : new ActivityIntentWrapper(intent, _clazz, _requestCode);
  }

  /* *****
   * MibetroParcelable
   * **** */

  @Override
  public void writeToParcel(ParcelWriter out) {
    out.writeParcelable(_intent, 0);
    out.writeSerializable(_clazz);
    out.writeInt(_requestCode);
  }
}
