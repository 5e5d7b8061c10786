package com.mibetro.common.ui.delegatedactions;

/**
 * UI step prepared elsewhere (often by a background job) and shown later on the current
 * activity.
 */
public interface DelegatedUIAction<ActivityT> {
    void showUI(ActivityT currentActivity);
}
