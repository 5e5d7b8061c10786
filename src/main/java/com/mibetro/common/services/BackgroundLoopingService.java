package com.mibetro.common.services;

/**
 * A service whose looping thread calls sendSingleMessage, repeating after getSleepInterval while
 * the queue is not empty.
 */
public interface BackgroundLoopingService extends BackgroundService {
    void wakeUp();

    void sendSingleMessage();

    boolean isEmpty();

    long getSleepInterval();
}
