/*
 * Base for activity progress indicators: subclasses show or update a message and hide it; TAG
 * joins the activity's class name with " ProgressHelper".
 */
package com.mibetro.common.ui.core;

public abstract class ProgressHelper {

    protected final BaseActivity _activity;
    protected final String TAG;

    public ProgressHelper(BaseActivity activity) {
        TAG = activity.getClass().getSimpleName() + " ProgressHelper";
        _activity = activity;
    }

    public abstract void showOrUpdate(String message);

    public abstract void hide();
}
