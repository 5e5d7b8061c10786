package com.mibetro.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;

import com.mibetro.corrigonet.MibetroContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Android-Log-like logging. Every line goes to android.util.Log; while logging is enabled (it is
 * off under enhanced security) it is also appended to log files in the app's files dir, which
 * "send log" collects through getAllLogFiles. Passwords and tokens are replaced with hashes.
 */
public final class Log {
    /**
     * Directory under the app's files dir that holds the log files (ErrorReporter keeps its file
     * there too).
     */
    static final String LOG_DIR_NAME = "log";
    private static final String LOG_FILE_NAME = "log.txt";
    private static final String OLD_LOG_FILE_NAME = "log_old.txt";
    /**
     * When the current file grows past this size it replaces the old one and a new file starts.
     */
    private static final long MAX_LOG_FILE_SIZE = 1024 * 1024;

    private static final Object _lock = new Object();
    private static File _logDir;
    private static boolean _isLoggingEnabled;
    private static PrintWriter _writer;
    private static File _currentFile;

    private Log() {
    }

    /**
     * May be called again (e.g. by ExceptionActivity after close); it reopens the log.
     */
    public static void init(MibetroContext context) {
        File logDir = new File(context.getAndroidContext().getFilesDir(), LOG_DIR_NAME);
        boolean isEnabled = context.isLoggingEnabled();
        synchronized (_lock) {
            closeWriter();
            _logDir = logDir;
            _isLoggingEnabled = isEnabled;
        }
    }

    /**
     * Re-reads whether logging is enabled; a disabled log is closed at once.
     */
    public static void updateIsLoggingEnabled(MibetroContext context) {
        boolean isEnabled = context.isLoggingEnabled();
        synchronized (_lock) {
            _isLoggingEnabled = isEnabled;
            if (!isEnabled) {
                closeWriter();
            }
        }
    }

    /**
     * Flushes and closes the current log file; later lines reopen it.
     */
    public static void close() {
        synchronized (_lock) {
            closeWriter();
        }
    }

    /**
     * Deletes all log files.
     */
    public static void clear() {
        synchronized (_lock) {
            closeWriter();
            for (File file : listLogDir()) {
                file.delete();
            }
        }
    }

    /**
     * The files to attach to "send log". The current file is flushed first.
     */
    public static List<File> getAllLogFiles() {
        synchronized (_lock) {
            if (_writer != null) {
                _writer.flush();
            }
            List<File> result = new ArrayList<File>();
            for (File file : listLogDir()) {
                if (file.isFile()) {
                    result.add(file);
                }
            }
            return result;
        }
    }

    static boolean isLoggingEnabled() {
        synchronized (_lock) {
            return _isLoggingEnabled && _logDir != null;
        }
    }

    static File getLogDir(Context context) {
        return new File(context.getFilesDir(), LOG_DIR_NAME);
    }

    public static void d(String tag, String msg) {
        msg = Tools.replaceSensitiveData(msg);
        android.util.Log.d(tag, msg);
        writeLine("D", tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        msg = Tools.replaceSensitiveData(msg);
        android.util.Log.d(tag, msg, tr);
        writeLine("D", tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        msg = Tools.replaceSensitiveData(msg);
        android.util.Log.i(tag, msg);
        writeLine("I", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        msg = Tools.replaceSensitiveData(msg);
        android.util.Log.w(tag, msg);
        writeLine("W", tag, msg, null);
    }

    public static void e(String tag, String msg) {
        msg = Tools.replaceSensitiveData(msg);
        android.util.Log.e(tag, msg);
        writeLine("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        msg = Tools.replaceSensitiveData(msg);
        android.util.Log.e(tag, msg, tr);
        writeLine("E", tag, msg, tr);
    }

    /**
     * Logs heap use of the process.
     */
    public static void logMemory(String tag, String msg) {
        Runtime runtime = Runtime.getRuntime();
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        long maxKb = runtime.maxMemory() / 1024;
        long nativeKb = Debug.getNativeHeapAllocatedSize() / 1024;
        d(tag, msg + ": memory used " + usedKb + " KB of " + maxKb + " KB, native " + nativeKb + " KB");
    }

    /**
     * Logs the battery level and charging state from the sticky battery broadcast.
     */
    public static void logBattery(String tag, Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            d(tag, "Battery: unknown");
            return;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        String levelText = (level >= 0 && scale > 0) ? (level * 100 / scale) + "%" : "unknown";
        d(tag, "Battery: " + levelText + (plugged != 0 ? ", charging" : ""));
    }

    private static void writeLine(String level, String tag, String msg, Throwable tr) {
        synchronized (_lock) {
            if (!_isLoggingEnabled || _logDir == null) {
                return;
            }
            PrintWriter writer = getWriter();
            if (writer == null) {
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
            writer.println(format.format(new Date()) + " " + level + "/" + tag
                    + " [" + Thread.currentThread().getName() + "]: " + msg);
            if (tr != null) {
                writer.println(Tools.replaceSensitiveData(Tools.getStackTrace(tr)));
            }
            // Flushed per line so a crash loses nothing.
            writer.flush();
            if (_currentFile.length() > MAX_LOG_FILE_SIZE) {
                rotate();
            }
        }
    }

    /**
     * Opens the current log file for appending. Returns null (and stays file-less) if it can't.
     */
    private static PrintWriter getWriter() {
        if (_writer == null) {
            if (!_logDir.isDirectory() && !_logDir.mkdirs()) {
                android.util.Log.e("Log", "Can't create log directory " + _logDir);
                return null;
            }
            _currentFile = new File(_logDir, LOG_FILE_NAME);
            try {
                _writer = new PrintWriter(new FileWriter(_currentFile, true));
            } catch (IOException e) {
                android.util.Log.e("Log", "Can't open log file " + _currentFile, e);
                return null;
            }
        }
        return _writer;
    }

    private static void rotate() {
        closeWriter();
        File oldFile = new File(_logDir, OLD_LOG_FILE_NAME);
        oldFile.delete();
        new File(_logDir, LOG_FILE_NAME).renameTo(oldFile);
    }

    private static void closeWriter() {
        if (_writer != null) {
            _writer.close();
            _writer = null;
        }
    }

    private static File[] listLogDir() {
        File[] files = (_logDir != null) ? _logDir.listFiles() : null;
        return (files != null) ? files : new File[0];
    }
}
