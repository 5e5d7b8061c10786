package com.mibetro.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;

import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.corrigonet.MibetroApplication;

/**
 * Handles an uncaught exception: logs it, marks the next start as "restoring after uncaught
 * exception" (until the login screen resets it, every other screen sends the user to login),
 * opens ExceptionActivity in a new task and kills the process.
 */
public class MibetroExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MibetroExceptionHandler";
    private static final String PREFS_NAME = "exception_handler";
    private static final String KEY_RESTORING_AFTER_UNCAUGHT_EXCEPTION = "restoringAfterUncaughtException";

    private final MibetroApplication _application;
    private final Handler _mainThreadHandler;
    private final long _mainThreadId;

    /**
     * @param mainThreadHandler handler of the main thread
     * @param mainThreadId id of the main thread
     */
    public MibetroExceptionHandler(MibetroApplication application, Handler mainThreadHandler, long mainThreadId) {
        _application = application;
        _mainThreadHandler = mainThreadHandler;
        _mainThreadId = mainThreadId;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in thread '" + thread.getName() + "'", ex);
        if (thread.getId() == _mainThreadId) {
            showExceptionActivityAndExit();
        } else {
            // The exception screen is started and the process killed from the main thread.
            _mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showExceptionActivityAndExit();
                }
            });
        }
    }

    private void showExceptionActivityAndExit() {
        try {
            setRestoringAfterUncaughtException(_application, true);
            boolean wasLoggedIn = _application.isLoggedIn();
            ExceptionActivity.show(_application, wasLoggedIn);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to show the exception screen", t);
        } finally {
            Log.close();
            Process.killProcess(Process.myPid());
        }
    }

    public static boolean isRestoringAfterUncaughtException(Activity activity) {
        return getPrefs(activity).getBoolean(KEY_RESTORING_AFTER_UNCAUGHT_EXCEPTION, false);
    }

    public static void setRestoringAfterUncaughtException(Activity activity, boolean value) {
        setRestoringAfterUncaughtException((Context) activity, value);
    }

    private static void setRestoringAfterUncaughtException(Context context, boolean value) {
        // Committed synchronously: the process may be killed right after.
        getPrefs(context).edit().putBoolean(KEY_RESTORING_AFTER_UNCAUGHT_EXCEPTION, value).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
