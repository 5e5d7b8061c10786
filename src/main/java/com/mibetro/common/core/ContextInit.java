package com.mibetro.common.core;

import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;

/**
 * Implemented by the Application: activities that start the app cast getApplication() to it.
 */
public interface ContextInit {
    /**
     * Initializes the application context once; later calls return at once.
     */
    void initContext();

    LifeCycleActivitiesHelper getLifeCycleActivitiesHelper();

    boolean isLoggedIn();
}
