package com.mibetro.customerportal.testing;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.corrigonet.persistence.PersistenceHelper;
import com.mibetro.corrigonet.preferences.PrefManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric host hook (found through META-INF/services): each test stands for a new app process,
 * but Robolectric keeps the app's static fields between tests. Before the Application is created,
 * the process-wide holders the app keeps in statics are emptied as a new process has them: the
 * preferences and database singletons (which still point at the last test's files), the
 * preferences' cached locale ids and the launcher's dispatch-in-progress flag. Background work the last test left running (the app's
 * AsyncTasks run one at a time) is let finish first, and its results, which would land on this
 * test's main thread, are dropped: they belonged to the ended process.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        try {
            if (!idle.await(30, TimeUnit.SECONDS)) {
                ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor",
                        ReflectionHelpers.ClassParameter.from(Executor.class,
                                ReflectionHelpers.callConstructor(Class.forName("android.os.AsyncTask$SerialExecutor"))));
            }
        } catch (InterruptedException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (Looper.getMainLooper() != null) {
            Handler results = ReflectionHelpers.callStaticMethod(AsyncTask.class, "getMainHandler");
            results.removeCallbacksAndMessages(null);
        }
        PersistenceHelper.releaseHelper();
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
        ReflectionHelpers.setStaticField(PrefManager.class, "_instance", null);
        for (String localeId : new String[] {"Format", "Language"}) {
            ReflectionHelpers.setField(ReflectionHelpers.getStaticField(cachedLocaleId(), localeId), "_localeId", 0);
        }
        ReflectionHelpers.setStaticField(RootDispatchActivity.class, "_dispatching", false);
    }

    /** The preferences' in-memory locale ids (package-private), read again from the files in a new process. */
    private static Class<?> cachedLocaleId() {
        try {
            return Class.forName("com.mibetro.corrigonet.preferences.CachedLocaleId");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
