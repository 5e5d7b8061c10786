/*
 * Applies the language locale stored in PrefManager to Android contexts in two ways.
 * createConfigurationContextWithLocale leaves the given context untouched and returns a new one
 * built from a copied Configuration with the locale set. The overrideLocale overloads instead
 * change resources in place: they set the JVM default Locale, then update the Application and its
 * base context, then the Activity and its base context, through Resources.updateConfiguration. For
 * an Activity in the app's main process, each in-place update is first preceded by creating and
 * destroying a WebView on the UI thread.
 */
package com.mibetro.corrigonet.locale;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.preferences.PrefManager;

import java.util.List;
import java.util.Locale;

public class OverrideLocaleHelper {

	private static final String TAG = "OverrideLocaleHelper";

	public static Context createConfigurationContextWithLocale(Context context) {

		// The id is read from preferences at each call, so a changed language takes effect the
		// next time a context is built.
		int localeId = PrefManager.getInstance(context).getLanguageLocaleId();
		Locale currentLocale = getCurrentLocale(localeId);

		return overrideLocale(context, currentLocale);

	}

	private static Locale getCurrentLocale(int localeId) {
		return Tools.getLanguageLocale(localeId);
	}


	/**
	 * Returns if current process is main.
	 */
	private static boolean isOnMainProcess(Context context) {

		// Returns false when the activity service or the process list is missing or empty.
		// Otherwise it returns true only if an entry has this process's pid and a name equal to
		// the package name.
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			Log.w(TAG, "Failed to get Context.ACTIVITY_SERVICE");
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		if (processInfos == null || processInfos.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo processInfo: processInfos) {
			if (processInfo.pid == android.os.Process.myPid() && context.getPackageName().equals(processInfo.processName)) {
				return true;
			}
		}
		return false;
	}

	private static void overrideApplicationLocale(Application application, int localeId) {
		Locale currentLocale = getCurrentLocale(localeId);
		// Changes the process-wide default, so code that uses Locale.getDefault follows the chosen
		// language as well.
		Locale.setDefault(currentLocale);

		overrideLocaleInContext(application, localeId, null);

		if (application.getBaseContext() != null){
			overrideLocaleInContext(application.getBaseContext(), localeId, null);
		}
	}

	private static Context overrideLocale(Context context, Locale locale) {
        // The configuration is copied, so the original context's resources keep their locale and
        // only the returned context uses the new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());

		Log.d(TAG, "Overriding locale in " + context + ", current locale: " + configuration.locale + ", new locale: " + locale);

		configuration.setLocale(locale);

		Context newContext = context.createConfigurationContext(configuration);

		Log.d(TAG, "Created new context " + context + ", locale: " + newContext.getResources().getConfiguration().locale);

		return newContext;
	}
	
	public static void overrideLocale(Activity activity, PrefManager prefManager) {
		int localeId = prefManager.getLanguageLocaleId();

		// The application is updated first, with no activity, so the WebView step is skipped for
		// these two calls.
		overrideApplicationLocale(activity.getApplication(), localeId);

		overrideLocaleInContext(activity, localeId, activity);
		if (activity.getBaseContext() != null) {
			overrideLocaleInContext(activity.getBaseContext(), localeId, activity);
		}
	}

	public static void overrideLocale(Application app) {
		// The application must implement MibetroContext, or this cast throws ClassCastException.
		overrideApplicationLocale(app, ((MibetroContext)app).getPrefManager().getLanguageLocaleId());
	}

	public static void overrideLocale(BaseActivity activity) {
		overrideLocale(activity, activity.getContext().getPrefManager());
	}

	private static void overrideLocaleInContext(Context context, int localeId, final Activity activity) {
		// runOnUiThread runs the task immediately on the UI thread and otherwise posts it, so off
		// the UI thread the WebView step may run after the update below. One
		// overrideLocale(Activity) call passes here twice, for the activity and its base context.
		if (activity != null && isOnMainProcess(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Running override locale fix for WebView");
					new WebView(activity).destroy();
				}
			});
		}

        overrideLocaleLegacy(context, getCurrentLocale(localeId));
	}

    /**
     * Updates the locale of the context's resources in place.
     */
    private static Context overrideLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();

        // A copy is edited and then applied with updateConfiguration, which changes this Resources
        // object itself. The same context is returned.
        Configuration configuration = new Configuration(resources.getConfiguration());
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        Log.d(TAG, "Overriding locale (legacy) in " + context + ", current locale: " + configuration.locale + ", new locale: " + locale);

        configuration.locale = locale;

        resources.updateConfiguration(configuration, displayMetrics);

        return context;
    }
}
