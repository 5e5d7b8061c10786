/*
 * One-shot event built on a latch with a count of one. signalEvent releases all current and future
 * waiters, and nothing can reset it. SIGNALED is a shared instance that is already released, so
 * waiting on it never blocks.
 */
package com.mibetro.common.utils.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WaitableEvent implements Waitable {
    public static final WaitableEvent SIGNALED = createSignaled();
    private final CountDownLatch _countDownLatch = new CountDownLatch(1);

    @Override
    public void await()
        throws InterruptedException {
        _countDownLatch.await();
    }

    @Override
    public boolean await(long timeoutMillis)
        throws InterruptedException {       
        // Returns false if the timeout passes before the event is signaled.
        return _countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean isSignaled() {
        synchronized (_countDownLatch) {
            return _countDownLatch.getCount() == 0;
        }
    }

    public void signalEvent() {
        synchronized (_countDownLatch) {
            // Checking the count under the lock makes repeated signals harmless.
            if (_countDownLatch.getCount() > 0) {
                _countDownLatch.countDown();
            }
        }
    }

    private static WaitableEvent createSignaled() {
        WaitableEvent result = new WaitableEvent();
        result.signalEvent();
        return result;
    }
}
