/*
 * Wraps an AlarmManager and a broadcast PendingIntent built once from a service intent, so
 * subclasses only decide how the alarm is set. getInstance always returns the exact, idle-allowed
 * variant. scheduleAlarm and rescheduleAlarm pass the stored manager, intent and interval to the
 * subclass hooks, and cancelAlarm removes any alarm held for that intent.
 */
package com.mibetro.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class AlarmHelper {
    private final long _safeInterval;
    private final PendingIntent _pendingServiceIntent;
    private final AlarmManager _alarmManager;

    public AlarmHelper(Context context, Intent serviceIntent, long safeInterval) {
        _alarmManager = (AlarmManager) context.getSystemService("alarm");
        // The request code is 0 and the flag is immutable; intents that are equal by filter map to
        // the same PendingIntent, so a helper built later for the same action can cancel an alarm
        // that another instance set.
        _pendingServiceIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        _safeInterval = safeInterval;
    }

    public static AlarmHelper getInstance(Context context, Intent serviceIntent, long safeInterval) {
        return new ExactIdleAlarmHelper(context, serviceIntent, safeInterval);
    }

    public void cancelAlarm() {
        _alarmManager.cancel(_pendingServiceIntent);
    }

    public abstract void reScheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval);

    public void rescheduleAlarm() {
        reScheduleAlarmImpl(_alarmManager, _pendingServiceIntent, _safeInterval);
    }

    public abstract void scheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval, boolean force);

    public void scheduleAlarm(boolean force) {
        scheduleAlarmImpl(_alarmManager, _pendingServiceIntent, _safeInterval, force);
    }

}
