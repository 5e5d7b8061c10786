/*
 * Stand-in for the SQLCipher flavour of ORMLite-Android's com.j256.ormlite.android.apptools.
 * OpenHelperManager, which no registry serves. It keeps one process-wide helper, built through the
 * helper class's (Context, String password) constructor, and counts getHelper/releaseHelper
 * pairs; the last release closes it.
 */
package com.j256.ormlite.android.apptools;

import android.content.Context;

import java.lang.reflect.Constructor;

public class OpenHelperManager {
    private static OrmLiteSqliteOpenHelper helper;
    private static int instanceCount;

    public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context,
            Class<T> openHelperClass, String password) {
        if (helper == null) {
            helper = constructHelper(context.getApplicationContext(), openHelperClass, password);
            instanceCount = 0;
        }
        instanceCount++;
        @SuppressWarnings("unchecked")
        T castHelper = (T) helper;
        return castHelper;
    }

    public static synchronized void releaseHelper() {
        instanceCount--;
        if (instanceCount <= 0) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            instanceCount = 0;
        }
    }

    private static <T extends OrmLiteSqliteOpenHelper> T constructHelper(Context context, Class<T> openHelperClass,
            String password) {
        try {
            Constructor<T> constructor = openHelperClass.getConstructor(Context.class, String.class);
            return constructor.newInstance(context, password);
        } catch (Exception e) {
            throw new IllegalStateException("Could not construct instance of helper class " + openHelperClass, e);
        }
    }
}
