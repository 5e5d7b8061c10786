package com.mibetro.common.services;

import com.mibetro.common.utils.concurrent.Waitable;

/**
 * A service the application starts after login and stops on logout.
 */
public interface BackgroundService {
    enum ServiceState {
        NotWorking,
        Alive,
        Stopping
    }

    boolean isAlive();

    ServiceState getAliveState();

    void start(boolean fireFirstAlarmImmediate);

    void stop();

    /**
     * Signaled once the service has fully stopped.
     */
    Waitable getStopWaitEvent();
}
