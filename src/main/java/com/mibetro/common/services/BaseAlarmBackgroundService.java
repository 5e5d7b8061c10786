/*
 * Runs a periodic background job by pairing an alarm with a WakefulIntentService subclass.
 * startImpl registers a receiver for the service intent's action and schedules the first alarm.
 * Each alarm broadcast reschedules the next one and skips the run if that intent service is still
 * active or the last run was too recent; otherwise it takes a shared partial wake lock and starts
 * the intent service. The intent service calls the static before and after hooks, which track
 * active classes under one static lock and finish a pending stop once the work ends.
 */
package com.mibetro.common.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseAlarmBackgroundService extends BaseBackgroundService {
    private static final String LOCK_NAME_STATIC = "com.mibetro.common.services:WakefulIntentService";
    private static final String STATIC_TAG = BaseAlarmBackgroundService.class.getSimpleName() + "_static";
    /**
     * Intent service classes that currently hold a wake lock reference; membership decides whether
     * a new run may start and whether stop must wait.
     */
    private static final Set<Class<?>> _currentlyActiveServices = new HashSet<>();
    /**
     * Maps each intent service class to the background service that last started for it, so a
     * finishing intent service can find the owner waiting to stop.
     */
    private static final Map<Class<?>, BaseAlarmBackgroundService> _aliveServices = new HashMap<>();
    /**
     * One wake lock for the whole process, created lazily; because it is reference counted, each
     * acquire needs a matching release before the device may sleep.
     */
    private static PowerManager.WakeLock _powerLock = null;
    private static final Object _alarmLifeCycleStaticLock = new Object();
    /**
     * Boolean extra read in onAlarm; when true, the spacing check is skipped and the last run time
     * is left unchanged.
     */
    private static final String INTENT_SERVICE_WAKE_UP = "INTENT_SERVICE_WAKE_UP";

    /**
     * Extra put on intents started from the alarm path; WakefulIntentService reads it to skip its
     * own start hook, because onAlarm has already taken the lock and marked the class active.
     */
    static final String INTENT_START_FROM_ALARM = "INTENT_START_FROM_ALARM";
    private String _dbgStartStackTrace;

    private final BroadcastReceiver _alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            onAlarm(receiverContext, intent);
        }
    };
    private final Class<? extends WakefulIntentService> _intentServiceClazz;
    private final MibetroContext _mibetroContext;
    private final Context _context;
    /**
     * Elapsed realtime of the last run that was not a wake-up; 0 lets the first alarm pass unless
     * the device booted less than the minimum gap ago.
     */
    private long _lastRunRealTime = 0;

    private static PowerManager.WakeLock getPowerLock(Context context) {
        synchronized (_alarmLifeCycleStaticLock) {
            if (_powerLock == null) {
                _powerLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
                _powerLock.setReferenceCounted(true);
            }
            Log.d("LOCK", _powerLock.toString());
            return _powerLock;
        }
    }

    private AlarmHelper getAlarmScheduler() {
        return AlarmHelper.getInstance(_context, getServiceIntent(), getSafeInterval(_mibetroContext));
    }

    /**
     * Floors the subclass interval at one minute; for example, 30 000 ms becomes 60 000 ms and 300
     * 000 ms stays 300 000 ms.
     */
    private long getSafeInterval(MibetroContext context) {
        long minInterval = 60_000;
        return Math.max(minInterval, getInterval(context));
    }

    public abstract long getInterval(MibetroContext mibetroContext);

    public BaseAlarmBackgroundService(Class<? extends WakefulIntentService> intentServiceType, Context context, MibetroContext mibetroContext) {
        super();
        _intentServiceClazz = intentServiceType;
        _context = context;
        _mibetroContext = mibetroContext;
    }


    /**
     * Removes the registry entry only if it still points at this instance, so an older instance
     * finishing does not drop a newer service started for the same class.
     */
    @Override
    public void onAfterStop() {
        synchronized (_alarmLifeCycleStaticLock) {
            if (_aliveServices.get(_intentServiceClazz) == this) {
                _aliveServices.remove(_intentServiceClazz);
            }
        }
        super.onAfterStop();
    }

    /**
     * Acquires the wake lock and marks the class active only when the class is not already active,
     * so each class holds at most one lock reference; the two log checks only report a mismatch
     * with isFromAlarm and change nothing.
     */
    private static void onBeforeIntentServiceStarted(Context context, Class<? extends WakefulIntentService> clazz, boolean isFromAlarm) {
        synchronized (_alarmLifeCycleStaticLock) {
            if (!isFromAlarm && _currentlyActiveServices.contains(clazz)) {
                Log.e(STATIC_TAG, "Unexpectedly service " + clazz.getSimpleName() + " is still running.");
            }
            if (isFromAlarm && !_currentlyActiveServices.contains(clazz)) {
                String message = "Unexpectedly service " + clazz.getSimpleName() + " is not running. " + Tools.getCurrentStackTrace();
                Log.e(STATIC_TAG, message);
            }
            if (!_currentlyActiveServices.contains(clazz)) {
                getPowerLock(context).acquire();
                _currentlyActiveServices.add(clazz);
            }
        }
    }

    /**
     * Entry point for an intent service started explicitly; the service itself serves as the
     * Context used to create the wake lock.
     */
    public static void onBeforeIntentServiceStarted(WakefulIntentService intentService, boolean isFromAlarm) {
        onBeforeIntentServiceStarted(intentService, intentService.getClass(), isFromAlarm);
    }


    /**
     * Clears the active mark, completes a pending stop of the owning background service, then
     * drops one wake lock reference; a run from the alarm path with no registered owner throws
     * IllegalStateException.
     */
    public static void onAfterIntentServiceFinished(WakefulIntentService intentService, boolean isFromAlarm) {
        synchronized (_alarmLifeCycleStaticLock) {
            Class<? extends WakefulIntentService> clazz = intentService.getClass();
            _currentlyActiveServices.remove(clazz);
            if (_aliveServices.containsKey(clazz)) {
                BaseAlarmBackgroundService service = _aliveServices.get(clazz);
                // Stopping means stopImpl found this class active and deferred; onAfterStop here
                // sets NotWorking and signals the stop event.
                if (ServiceState.Stopping == service.getAliveState()) {
                    Log.i(WakefulIntentService.class.getSimpleName(), "IntentService " + clazz.getSimpleName() + " has finished. Fire stop wait event.");
                    service.onAfterStop();
                }
            } else if (isFromAlarm) {
                throw new IllegalStateException("IntentService " + clazz.getSimpleName() + " has finished but there is no alive background service.");
            }
            PowerManager.WakeLock powerLock = getPowerLock(intentService);
            // Releasing a reference-counted wake lock whose count is already zero makes Android
            // throw, so release happens only while it is held.
            if (powerLock.isHeld()) {
                powerLock.release();
            }
        }
    }

    private void onAlarm(Context context, Intent intent) {

        final boolean wakeupIntent = intent.getBooleanExtra(INTENT_SERVICE_WAKE_UP, false);
        Log.i(TAG, "onAlarm: run alarm service " + _intentServiceClazz.getSimpleName() + (wakeupIntent ? " for wake up" : "") +
                " intent = " + Tools.getExtrasInfoForLog(intent));

        // Расписываем следубющий вызов.
        getAlarmScheduler().rescheduleAlarm();

        // The active check, the spacing check and the start hook share one lock, so two alarms
        // cannot both pass and start the same class twice.
        synchronized (_alarmLifeCycleStaticLock) {
            if (_currentlyActiveServices.contains(_intentServiceClazz)) {
                Log.e(TAG, "Skip service " + _intentServiceClazz.getSimpleName() + " because WIS is currently running: " + wakeupIntent);
                return;
            }

            if (!wakeupIntent) {
                long now = SystemClock.elapsedRealtime();
                long diff = now - _lastRunRealTime;
                long interval = getSafeInterval(_mibetroContext);
                // The minimum gap is the smaller of 80% of the interval and the interval less one
                // minute; for 60 000 ms that is min(48 000, 0) = 0, so nothing is skipped, while
                // for 600 000 ms it is min(480 000, 540 000) = 480 000.
                long allowedDiff = Math.min(interval * 4 / 5, interval - 60000);
                if (diff < allowedDiff) {
                    Log.i(TAG, "Skip too quick service run: "
                            + "diff = " + DateTools.formatTimeIntervalDbg(diff)
                            + " interval = " + DateTools.formatTimeIntervalDbg(interval)
                            + " minAllowed = " + DateTools.formatTimeIntervalDbg(allowedDiff));
                    return;
                }

                _lastRunRealTime = now;
            }

            // Marks the class active and takes the wake lock before startService, so the device
            // stays awake until onAfterIntentServiceFinished releases it.
            onBeforeIntentServiceStarted(context, _intentServiceClazz, false);
        }

        // Carries extras only; runSingleTask copies them onto an explicit intent for the intent
        // service class.
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra(INTENT_START_FROM_ALARM, true);

        runSingleTask(serviceIntent);
    }

    /**
     * Starts the intent service with the given extras; without INTENT_START_FROM_ALARM the service
     * runs its own start hook and registers an explicit-run event.
     */
    public void runSingleTask(Intent serviceIntent) {
        Intent intent = new Intent(_context, _intentServiceClazz);
        intent.putExtras(serviceIntent);

        _context.startService(intent);
    }

    /**
     * The action is the class's canonical name, used both for the receiver filter and for the
     * alarm PendingIntent, which ties each alarm to its own receiver; a class without a canonical
     * name gives a null action, and startImpl then throws.
     */
    private Intent getServiceIntent() {
        return new Intent(_intentServiceClazz.getCanonicalName());
    }

    @Override
    public void startImpl(boolean fireFirstAlarmImmediate) {
        long safeInterval = getSafeInterval(_mibetroContext);
        Log.i(TAG, "Starting service " + _intentServiceClazz.getSimpleName() + " interval = " + DateTools.formatTimeIntervalDbg(getInterval(_mibetroContext)) + " safeInterval = " + DateTools.formatTimeIntervalDbg(safeInterval));
        _dbgStartStackTrace = Tools.getCurrentStackTrace();

        synchronized (_alarmLifeCycleStaticLock) {
            // A previous instance still registered for the class is only logged, then replaced.
            BaseAlarmBackgroundService oldAlive = _aliveServices.get(_intentServiceClazz);
            if (oldAlive != null) {
                String message = "Starting service " + this + " while old service " + oldAlive + " still exists. " +
                        "Old alive =" + oldAlive.isAlive() + "\r\nnew stack "
                        + Tools.getCurrentStackTrace() + "\r\nold stack" + oldAlive._dbgStartStackTrace;
                Log.w(TAG, message);
            }
            _aliveServices.put(_intentServiceClazz, this);

            String intentAction = getServiceIntent().getAction();
            if (intentAction == null) {
                throw new IllegalStateException("action in getServiceIntent() is null");
            }
            IntentFilter filter = new IntentFilter(intentAction);
            // From API 34, a receiver registered at runtime must declare its export state;
            // NOT_EXPORTED keeps other apps from sending to it.
            if (Build.VERSION.SDK_INT >= 34) {
                _context.registerReceiver(_alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                _context.registerReceiver(_alarmReceiver, filter);
            }
            // Passing the flag through makes the first alarm fire at once instead of one interval
            // from now.
            getAlarmScheduler().scheduleAlarm(fireFirstAlarmImmediate);
        }
    }


    /**
     * Unregisters the receiver and cancels the alarm so no new run can start; if the intent
     * service is mid-run, the stop completes later in onAfterIntentServiceFinished, otherwise
     * right here.
     */
    @Override
    public void stopImpl() {
        Log.i(TAG, "Stopping  service " + _intentServiceClazz.getSimpleName());
        synchronized (_alarmLifeCycleStaticLock) {
            _context.unregisterReceiver(_alarmReceiver);
            getAlarmScheduler().cancelAlarm();
            if (!_currentlyActiveServices.contains(_intentServiceClazz)) {
                Log.i(TAG, "There is no active IntentService now. " + _intentServiceClazz.getSimpleName());
                onAfterStop();
            } else {
                Log.i(TAG, "Wait for IntentService. " + _intentServiceClazz.getSimpleName());
            }
        }
    }
}
