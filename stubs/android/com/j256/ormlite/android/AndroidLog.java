/*
 * Stand-in for ORMLite-Android's com.j256.ormlite.android.AndroidLog (ormlite-android is not on the
 * class path). ORMLite core 4.48's LoggerFactory loads this class by name when android.util.Log
 * exists; without it ORMLite falls back to printing every statement to System.out. It sends
 * ORMLite's log lines to android.util.Log.
 */
package com.j256.ormlite.android;

import com.j256.ormlite.logger.Log;

public class AndroidLog implements Log {
    private static final int MAX_TAG_LENGTH = 23;

    private final String tag;

    public AndroidLog(String className) {
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        tag = simpleName.length() > MAX_TAG_LENGTH ? simpleName.substring(0, MAX_TAG_LENGTH) : simpleName;
    }

    @Override
    public boolean isLevelEnabled(Level level) {
        return android.util.Log.isLoggable(tag, toAndroidLevel(level));
    }

    @Override
    public void log(Level level, String message) {
        android.util.Log.println(toAndroidLevel(level), tag, message);
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        android.util.Log.println(toAndroidLevel(level), tag, message + '\n' + android.util.Log.getStackTraceString(throwable));
    }

    private static int toAndroidLevel(Level level) {
        switch (level) {
            case TRACE:
                return android.util.Log.VERBOSE;
            case DEBUG:
                return android.util.Log.DEBUG;
            case INFO:
                return android.util.Log.INFO;
            case WARNING:
                return android.util.Log.WARN;
            default:
                return android.util.Log.ERROR;
        }
    }
}
