package com.mibetro.common.utils.concurrent;

import com.mibetro.common.Log;

import java.util.List;

/** Represents a Waitable created from attaching several other Waitables
 * so it waits until all Waitable children are signaled
 */
public class JoinedWaitable implements Waitable {

    private static final String TAG = JoinedWaitable.class.getSimpleName();
    private final Waitable[] _waitables;

    /**
     * Copies the list into an array, so later list changes do not affect this instance.
     */
    public JoinedWaitable(List<? extends Waitable> waitables) {
        this(waitables.toArray(new Waitable[waitables.size()]));
    }

    public JoinedWaitable(Waitable... waitables) {
        _waitables = waitables;
    }

    @Override
    public void await() throws InterruptedException {
        for (Waitable waitable : _waitables) {
            waitable.await();
        }
    }

    /**
     * Every child shares one budget in milliseconds: elapsed nanoseconds, divided by 1000000, are
     * subtracted before the next child waits.
     */
    @Override
    public boolean await(long timeoutMillis)
        throws InterruptedException {
        long startTime = System.nanoTime();
        long adjTimeout = timeoutMillis;
        for (Waitable waitable : _waitables) {
            if (waitable.await(adjTimeout)) {
                long curTime = System.nanoTime();
                // A clock reading earlier than the start time is treated as failure instead of
                // producing a larger budget.
                if (curTime < startTime) {
                    Log.e(TAG, "Cur time " + curTime + " is less than start time " + startTime);
                    return false;
                }
                //Exclude time spent on waiting
                adjTimeout = timeoutMillis - (curTime - startTime) / 1000000;
                // Once the budget is used up, the remaining children are not waited on; only their
                // current state decides.
                if (adjTimeout <= 0) {
                    boolean signaled = isSignaled();
                    Log.i(TAG, "Timeout is out " + timeoutMillis + ". Check if already signaled: " + signaled);
                    return signaled;
                }
            } else {
                // A child that times out ends the wait; later children are not waited on.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSignaled() {
        for (Waitable waitContext : _waitables) {
            if (!waitContext.isSignaled()) {
                return false;
            }
        }
        return true;
    }
}
