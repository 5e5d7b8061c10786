package com.mibetro.common.ui.core;

/**
 * Something to run on an activity, e.g. when a menu item or button is clicked. The activity is
 * passed in at run time, so the action itself holds no reference to it.
 */
public interface ActivityAction<ActivityT> {
    void onAction(ActivityT activity);
}
