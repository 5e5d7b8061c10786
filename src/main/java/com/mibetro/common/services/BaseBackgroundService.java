/*
 * Holds the start and stop state machine shared by the background services: NotWorking to Alive in
 * start, Alive to Stopping in stop, and back to NotWorking in onAfterStop. The state and the stop
 * wait event are guarded by one lock, while startImpl and stopImpl run outside it. Subclasses call
 * onAfterStop once their work has really ended, which signals any waiter.
 */
package com.mibetro.common.services;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.utils.concurrent.Waitable;
import com.mibetro.common.utils.concurrent.WaitableEvent;

public abstract class BaseBackgroundService implements BackgroundService {
    protected final String TAG = Tools.getDebugLogTag(this);
    private final Object _lifeCycleLock = new Object();
    private BackgroundService.ServiceState _aliveState = ServiceState.NotWorking;
    /**
     * Starts out signaled, so waiting on a service that never started returns at once; start
     * replaces it with a fresh unsignaled event.
     */
    private WaitableEvent _stopWaitEvent = WaitableEvent.SIGNALED;

    public void onAfterStop() {
        synchronized (_lifeCycleLock) {
            _aliveState = ServiceState.NotWorking;
            _stopWaitEvent.signalEvent();
        }
    }

    @Override
    public final boolean isAlive() {
        synchronized (_lifeCycleLock) {
            return ServiceState.Alive == _aliveState;
        }
    }

    @Override
    public final BackgroundService.ServiceState getAliveState() {
        synchronized (_lifeCycleLock) {
            return _aliveState;
        }
    }

    abstract public void startImpl(boolean fireFirstAlarmImmediate);

    @Override
    final public void start(boolean fireFirstAlarmImmediate) {
        synchronized (_lifeCycleLock) {
            // Starting from Stopping also throws, so a restart must wait until onAfterStop has
            // run.
            if (_aliveState != ServiceState.NotWorking) {
                throw new IllegalStateException("Can't start service " + this.getClass().getCanonicalName()
                        + " that is not fully stopped yet: " + _aliveState);
            }
            _aliveState = ServiceState.Alive;
            _stopWaitEvent = new WaitableEvent();
        }
        startImpl(fireFirstAlarmImmediate);
    }

    abstract public void stopImpl();

    @Override
    final public void stop() {
        Log.i(TAG, "Stopping service " + this.getClass().getCanonicalName() + " state = " + _aliveState);
        boolean needsStop;
        synchronized (_lifeCycleLock) {
            // Only an Alive service moves to Stopping and gets stopImpl; repeated stop calls do
            // nothing.
            if (ServiceState.Alive == _aliveState) {
                _aliveState = ServiceState.Stopping;
                needsStop = true;
            } else {
                needsStop = false;
            }
        }

        if (needsStop) {
            stopImpl();
        }
    }

    @Override
    public final Waitable getStopWaitEvent() {
        synchronized (_lifeCycleLock) {
            return _stopWaitEvent;
        }
    }
}
