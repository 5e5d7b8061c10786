/*
 * Runs periodic housekeeping: it clears the work zone settings cache, deletes compressed log
 * archives whose name timestamp is more than a minute old, and records the run time.
 * isCleanUpReady gates callers on the time since that record, using the emulated session timeout
 * as the interval.
 */
package com.mibetro.customerportal;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.utils.tools.DateTools;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CleanupHelper {
    private static final String TAG = CleanupHelper.class.getSimpleName();
    private static final String CLEAN_UP_ACTION_NAME = "DbCleanUp";

    private void cleanWorkZoneSettingsCache(BaseContext ctx) {
        Log.d(TAG, "Cleaning work zone settings cache");
        ctx.getWorkZoneSettingsManager().clean();
    }

    private void cleanCompressedLogs(final BaseContext ctx) {
        File logDir = new File(ctx.getAndroidContext().getFilesDir(), "Logs");
        // Group 1 captures the timestamp part of names such as logs_<n>_<yyyyMMdd_HHmmss>.zip.
        final Pattern pattern = Pattern.compile("logs_[0-9]+_([0-9_]+)\\.zip");
        File[] zipLogFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                Matcher matcher = pattern.matcher(filename);
                if (!matcher.matches()) {
                    return false;
                }
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                // A name that fails to parse leaves datePart at 0, which the return check rejects,
                // so the file is kept.
                long datePart = 0;
                try {
                    datePart = dateFormat.parse(matcher.group(1)).getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Unexpected file name", e);
                }
                // For example, a stamp ending _120000 (12:00:00) qualifies once local time passes
                // 12:01:00.
                return (datePart > 0) && (CurrentTimeProvider.currentLocalTime() >
                        DateTools.addMinutesToDate(datePart, 1));
            }
        });
        // listFiles returns null when the Logs directory is missing or cannot be read.
        if (zipLogFiles == null) {
            return;
        }
        Log.d(TAG, "Cleaning compressed log files: " + zipLogFiles.length);
        for (File file : zipLogFiles) {
            if (!file.exists()) {
                continue;
            }
            boolean result = file.delete();
            Log.d(TAG, "Deleted compressed log file: " + file.toString() + ", result: " +
                    result);
        }
    }

    public void cleanUp(BaseContext ctx) {
        cleanWorkZoneSettingsCache(ctx);
        cleanCompressedLogs(ctx);
        // The time is recorded after both cleanings, so if either one throws it is not updated and
        // the next isCleanUpReady check still sees the previous run time.
        ctx.getUserSettingsManager().updateLastActionTime(CLEAN_UP_ACTION_NAME);
    }

    public boolean isCleanUpReady(BaseContext ctx) {
        return ctx.getUserSettingsManager().isEnoughTimeSinceLastAction(CLEAN_UP_ACTION_NAME,
                ctx.getPrefManager().getEmulatedSessionTimeout());
    }
}
