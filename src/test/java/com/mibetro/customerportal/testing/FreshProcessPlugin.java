package com.mibetro.customerportal.testing;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.corrigonet.persistence.PersistenceHelper;
import com.mibetro.corrigonet.preferences.PrefManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host hook (found through META-INF/services): each test stands for a new app process,
 * but Robolectric keeps the app's static fields between tests. Before the Application is created,
 * the process-wide holders the app keeps in statics are emptied as a new process has them: the
 * preferences and database singletons (which still point at the last test's files) and the
 * launcher's dispatch-in-progress flag.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        PersistenceHelper.releaseHelper();
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
        ReflectionHelpers.setStaticField(PrefManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(RootDispatchActivity.class, "_dispatching", false);
    }
}
