package com.mibetro.common.utils.concurrent;

/**
 * Something a thread can wait on until it is signaled.
 */
public interface Waitable {
    void await() throws InterruptedException;

    /**
     * @return true if signaled within the timeout (milliseconds)
     */
    boolean await(long timeoutMillis) throws InterruptedException;

    boolean isSignaled();
}
