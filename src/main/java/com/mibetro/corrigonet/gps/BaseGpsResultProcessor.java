/*
 * Receives the outcome of one GPS fix and lets another thread block until that outcome arrives.
 * onBestLocation or onFailedToGetLocation stores the result, lets a subclass process a non-null
 * location, then marks the processor finished, records the finish time and wakes every waiter on a
 * shared monitor. waitForLocation waits on that monitor up to a timeout and returns whatever
 * location was stored. A location is good enough only when GpsTools accepts both its time and its
 * accuracy.
 */
package com.mibetro.corrigonet.gps;

import android.location.Location;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.utils.GpsTools;

public class BaseGpsResultProcessor implements GpsResultProcessor {
    protected final String TAG = getClass().getSimpleName();

    private final BaseContext _context;

    public BaseGpsResultProcessor(BaseContext context) {
        _context = context;
    }

    private final Object _locationWait = new Object();
    private Location _bestLocation;
    private boolean _isFinished = false;

    /**
     * This stays Long.MIN_VALUE until the first finish. It is volatile so that getFinishTime can
     * read it without taking the lock.
     */
    private volatile long _finishTime = Long.MIN_VALUE;

    private void finishAndNotify() {
        synchronized (_locationWait) {
            _isFinished = true;
            _finishTime = CurrentTimeProvider.currentLocalTime();
            _locationWait.notifyAll();
        }
    }

    public Location getBestLocation() {
        return _bestLocation;
    }

    public BaseContext getContext() {
        return _context;
    }

    /**
     * override this to implement your processing
     * @param location found location
     */
    public void processLocation(Location location) {
    }

    public final long getFinishTime() {
        return _finishTime;
    }

    public boolean isFinished() {
        synchronized (_locationWait) {
            return _isFinished;
        }
    }

    @Override
    final public void onBestLocation(Location location) {
        Log.d(TAG, "RESULT Got the location: " + location);

        // The location is stored before finishAndNotify so that a waiter woken there reads it; a
        // null location is stored as well and skips processLocation.
        _bestLocation = location;
        if(location != null) {
            processLocation(location);
        }
        finishAndNotify();
    }

    @Override
    final public void onFailedToGetLocation() {
        finishAndNotify();
    }

    @Override
    public boolean isGoodEnough(Location location) {
        return GpsTools.hasAcceptableTime(location) && GpsTools.isAccurateFix(location);
    }

    public Location waitForLocation(long maxWaitTime) {
        synchronized (_locationWait) {
            long remaining = maxWaitTime;
            // The deadline is computed in milliseconds from the monotonic nanoTime clock, so
            // changes to the wall clock neither stretch nor cut the wait.
            long end = System.nanoTime() / 1000000L + maxWaitTime;
            while (!_isFinished) {
                try {
                    _locationWait.wait(remaining);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is restored and the loop exits, so the caller gets
                    // whatever is stored so far, which may be null.
                    Thread.currentThread().interrupt();
                    break;
                }
                // A maxWaitTime of 0 turns into wait(0), which has no timeout, so the loop then
                // ends only on finish or interrupt. Example: maxWaitTime 5000 with a spurious
                // wakeup at 2000 ms leaves remaining at about 3000 for the next wait.
                if (maxWaitTime != 0) {
                    remaining = end - System.nanoTime() / 1000000L;
                    if (remaining <= 0) {
                        break;
                    }
                }
            }
        }
        return _bestLocation;
    }
}
