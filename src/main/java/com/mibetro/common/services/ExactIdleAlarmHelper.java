/*
 * Keeps its parent's timing but uses the allow-while-idle variants, so the alarm can also fire
 * while the device is dozing; the exact form is used unless, from API 31, exact alarms are not
 * permitted. The inherited rescheduling calls this override, so each following alarm is
 * idle-allowed as well.
 */
package com.mibetro.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class ExactIdleAlarmHelper extends ExactAlarmHelper {
    public static final String TAG = "ExactIdleAlarmHelper";


    public ExactIdleAlarmHelper(Context context, Intent serviceIntent, long safeInterval) {
        super(context, serviceIntent, safeInterval);
    }

    @Override
    public void scheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval, boolean force) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        elapsedRealtime = force ? elapsedRealtime : elapsedRealtime + safeInterval;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, pi);
        }
    }
}
