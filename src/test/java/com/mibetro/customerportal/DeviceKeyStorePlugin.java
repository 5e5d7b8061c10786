package com.mibetro.customerportal;

import com.mibetro.stubs.keystore.AndroidKeyStoreProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric host hook (found through META-INF/services): installs the key store stand-in before
 * the Application is created, as the platform installs its AndroidKeyStore provider into every app
 * process.
 */
public class DeviceKeyStorePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
    }
}
