/*
 * Sets a single repeating wake-up alarm whose period is the interval, first due now when forced or
 * one interval ahead otherwise. Rescheduling does nothing because the system repeats the alarm by
 * itself.
 */
package com.mibetro.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class RepeatingAlarmHelper extends AlarmHelper {
    public RepeatingAlarmHelper(Context context, Intent serviceIntent, long safeInterval) {
        super(context, serviceIntent, safeInterval);
    }

    @Override
    public void reScheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval) {
        //android sets immediately
    }

    @Override
    public void scheduleAlarmImpl(AlarmManager am, PendingIntent pi, long safeInterval, boolean force) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        elapsedRealtime = force ? elapsedRealtime : elapsedRealtime + safeInterval;
        // Since API 19, delivery of repeating alarms is inexact, so runs may drift from the exact
        // period.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, safeInterval, pi);
    }
}
