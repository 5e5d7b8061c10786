/*
 * Drives a progress panel inside the activity's own layout instead of a dialog: showOrUpdate sets
 * its text and makes it visible, and hide sets it to GONE. If the layout lacks the progress views,
 * the calls do nothing.
 */
package com.mibetro.common.ui.core;

import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.customerportal.R;

public class EmbeddedProgressHelper extends ProgressHelper {

  private final View _progress;
  private final TextView _progressText;

  public EmbeddedProgressHelper(BaseActivity activity) {
    super(activity);

    _progress = activity.findViewById(R.id.main_progress_container);
    _progressText = activity.findViewById(R.id.main_progress_text);
  }

  public void hide(){
    if (_progress != null && !_activity.isFinishing()){
      _progress.setVisibility(View.GONE);
    }
  }

  public void showOrUpdate(String msg){
    if (_progress != null && _progressText != null){
      Log.i(TAG, "Showing embedded progress UI: " + msg + " " + _activity);
      // While paused the panel is kept hidden, but the text is still updated for later.
      _progress.setVisibility(_activity.isActivityResumed() ? View.VISIBLE : View.GONE);
      _progressText.setText(msg);
    }
  }
}
