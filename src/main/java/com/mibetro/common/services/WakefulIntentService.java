/*
 * Base for intent services whose work runs under the shared wake lock and only for a logged-in
 * user. onHandleIntent checks the from-alarm extra to decide whether it must run the start hook
 * itself, then calls doWakefulWork and always runs the finish hook. Explicit runs also register an
 * event per class in a static map, so getAllExplicitTasksWaitable can return a waitable that
 * completes when every explicit run in progress has finished.
 */
package com.mibetro.common.services;

import android.app.IntentService;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.utils.concurrent.JoinedWaitable;
import com.mibetro.common.utils.concurrent.Waitable;
import com.mibetro.common.utils.concurrent.WaitableEvent;
import com.mibetro.corrigonet.MibetroContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class WakefulIntentService extends IntentService {
    /**
     * The map is its own lock; an entry exists only while an explicit run of that class is in
     * progress.
     */
    private static final Map<Class<? extends WakefulIntentService>, WaitableEvent> _explicitRunWaitEvents = new HashMap<>();
    protected final String TAG = getClass().getSimpleName();

    /**
     * Copies the current events so that later changes to the map do not alter the returned
     * waitable; with none pending, it returns an already signaled event.
     */
    public static Waitable getAllExplicitTasksWaitable() {
        synchronized (_explicitRunWaitEvents) {
            if (_explicitRunWaitEvents.isEmpty()) {
                return WaitableEvent.SIGNALED;
            }
            Log.i(WakefulIntentService.class.getSimpleName(), "Wait for explicit tasks: " + _explicitRunWaitEvents);
            return new JoinedWaitable(new ArrayList<>(_explicitRunWaitEvents.values()));
        }
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    public final MibetroContext getContext() {
        // Requires the application object to be a MibetroContext.
        return (MibetroContext) getApplicationContext();
    }

    public abstract void doWakefulWork(Intent intent);

    @Override
    final public void onHandleIntent(Intent intent) {
        boolean isFromAlarm = intent.getBooleanExtra(BaseAlarmBackgroundService.INTENT_START_FROM_ALARM, false);
        if (!isFromAlarm) {
            Log.i(TAG, "Service " + getClass().getSimpleName() + " started from intent " + Tools.getExtrasInfoForLog(intent));
            // onAlarm marked alarm runs active before startService, so only explicit starts take
            // the wake lock here.
            BaseAlarmBackgroundService.onBeforeIntentServiceStarted(this, isFromAlarm);
            synchronized (_explicitRunWaitEvents) {
                _explicitRunWaitEvents.put(getClass(), new WaitableEvent());
            }
        }
        Log.logMemory(TAG, "onHandleIntent");
        Log.logBattery(TAG, getApplicationContext());
        try {
            MibetroContext context = getContext();
            if (context.isLoggedIn()) {
                doWakefulWork(intent);
            } else {
                Log.i(TAG, "Skip work because not logged in.");
            }
        } finally {
            // In finally, so the explicit event is signaled and removed and the wake lock
            // reference is dropped even when doWakefulWork throws.
            if (!isFromAlarm) {
                synchronized (_explicitRunWaitEvents) {
                    _explicitRunWaitEvents.get(getClass()).signalEvent();
                    _explicitRunWaitEvents.remove(getClass());
                }
            }
            BaseAlarmBackgroundService.onAfterIntentServiceFinished(this, isFromAlarm);
        }
    }


}
