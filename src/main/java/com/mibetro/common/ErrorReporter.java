/*
 * Appends a timestamped title and a scrubbed stack trace for each async-task failure to one report
 * file in the log directory, and sends the same exception to Log first. Writes and clearState
 * share one static lock, so several ErrorReporter instances never interleave on the file. The
 * report is written only once Log has been initialized with logging enabled.
 */
package com.mibetro.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps reports of unexpected errors in a file next to the log files, so "send log" carries them.
 * Like the log, nothing is kept while logging is disabled.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final String REPORT_FILE_NAME = "error_reports.txt";
    /**
     * A report file past this size is started anew.
     */
    private static final long MAX_REPORT_FILE_SIZE = 256 * 1024;
    /**
     * Static rather than per instance: every ErrorReporter builds the same file path, so all of
     * them must serialize on one lock.
     */
    private static final Object _lock = new Object();

    private final File _reportFile;

    public ErrorReporter(Context context) {
        // Same directory that Log.init derives from the files dir, so Log.getAllLogFiles lists
        // this file along with the logs.
        _reportFile = new File(Log.getLogDir(context), REPORT_FILE_NAME);
    }

    /**
     * Deletes the saved reports.
     */
    public void clearState() {
        synchronized (_lock) {
            _reportFile.delete();
        }
    }

    public void saveAsyncTaskException(Exception e) {
        Log.e(TAG, "Async task failed", e);
        saveReport("Async task exception in thread '" + Thread.currentThread().getName() + "'", e);
    }

    private void saveReport(String title, Throwable e) {
        // Checked before taking the lock; Log.isLoggingEnabled is also false before Log.init has
        // set a directory, so early failures leave no report.
        if (!Log.isLoggingEnabled()) {
            return;
        }
        synchronized (_lock) {
            File dir = _reportFile.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.e(TAG, "Can't create directory " + dir);
                return;
            }
            // The size is checked before the append, so the file can grow one report past 256 KB;
            // the next report then starts a fresh file.
            if (_reportFile.length() > MAX_REPORT_FILE_SIZE) {
                _reportFile.delete();
            }
            PrintWriter writer = null;
            try {
                // Append mode keeps earlier reports, and FileWriter creates the file again if it
                // was deleted just above.
                writer = new PrintWriter(new FileWriter(_reportFile, true));
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
                writer.println(time + " " + title);
                writer.println(Tools.replaceSensitiveData(Tools.getStackTrace(e)));
            } catch (IOException ex) {
                Log.e(TAG, "Can't write error report", ex);
            } finally {
                // The writer is not kept between reports, so closing it here is what gets each
                // report onto disk.
                Tools.closeSafe(writer);
            }
        }
    }
}
