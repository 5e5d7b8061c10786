/*
 * Sets a one-shot alarm on the elapsed-realtime clock that wakes the device, due now when forced
 * or one interval ahead otherwise; rescheduling is the same as a non-forced schedule. From API 31,
 * when exact alarms are not permitted, it falls back to an inexact alarm.
 */
package com.mibetro.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class ExactAlarmHelper extends AlarmHelper {
    public static final String TAG = "ExactAlarmHelper";


    public ExactAlarmHelper(Context context, Intent serviceIntent, long safeInterval) {
        super(context, serviceIntent, safeInterval);
    }

    @Override
    public final void reScheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval) {
        scheduleAlarmImpl(am, pi, safeInterval, false);
    }

    @Override
    public void scheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval, boolean force) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // For example, at 1 000 000 ms of uptime with a 300 000 ms interval, the alarm is due at 1
        // 300 000 ms.
        elapsedRealtime = force ? elapsedRealtime : elapsedRealtime + safeInterval;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, pi);
        } else {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, pi);
        }
    }
}
