package com.mibetro.common.core;

/**
 * Common access to application core, with UI state tracking.
 */
public interface BackgroundContext extends BaseContext {

    /**
     * Receivers match on these exact action and permission strings, so changing any of them breaks
     * senders and listeners that use the old value.
     */
    String BROADCAST_PERMISSION_UI_STATE = "com.mibetro.customerportal.permission.UI_STATE";
    String BROADCAST_UI_ACTIVE = "com.mibetro.com.mibetro.common.ui.active.broadcast";
    String BROADCAST_UI_INACTIVE = "com.mibetro.com.mibetro.common.ui.inactive.broadcast";

    /**
     * Notify that app is in active state (e.g. some activity is started)
     */
    void onActivityResumed();

    /**
     * Notify that app is in background (e.g. no one activity is started)
     */
    void onActivityPaused();

    boolean isUIStateActive();
}
