/*
 * Shows a gradient progress screen, asks for the notification permission on Android 13 and later,
 * and then sends the user either to an automatic re-login or to the root of the activity stack.
 * Context initialization runs on a worker thread, and the navigation is posted back to the main
 * thread through uiThreadHandler. A lock-guarded companion flag lets only one dispatch run at a
 * time: startDispatch sets it, and the posted navigation block clears it.
 */
package com.mibetro.common.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.mibetro.common.Log
import com.mibetro.common.core.ContextInit
import com.mibetro.common.ui.lifecycle.LifeCycleActivityLauncher
import com.mibetro.corrigonet.MibetroContext
import com.mibetro.corrigonet.locale.OverrideLocaleHelper
import com.mibetro.corrigonet.preferences.PrefManager
import com.mibetro.corrigonet.ui.RequestCodes
import com.mibetro.customerportal.R
import com.mibetro.customerportal.ui.DashboardActivity
import com.mibetro.customerportal.ui.controls.InfoWindowGradientDrawable
import com.mibetro.customerportal.ui.login.PostLoginNavHelper
import com.mibetro.customerportal.ui.login.ReLoginDelegatedUIAction

class RootDispatchActivity : AppCompatActivity() {
    /**
     * The getter casts on each read, so the application context has to implement MibetroContext or
     * the cast throws ClassCastException.
     */
    private val mibetroContext: MibetroContext
        get() = applicationContext as MibetroContext

    /**
     * Bound to the main looper so that the worker thread started by startDispatch can post the
     * navigation back to the UI thread.
     */
    private lateinit var uiThreadHandler: Handler

    /**
     * Runs on the worker thread, which keeps the blocking initContext call off the UI thread; only
     * the navigation after it is posted to handler.
     */
    private fun doDispatch(handler: Handler) {
        val contextInit = application as ContextInit
        Log.d(TAG, "Before init context")
        contextInit.initContext()
        Log.d(TAG, "Post init context")
        val activity = this@RootDispatchActivity
        handler.post {
            PostLoginNavHelper.resetAction(activity.mibetroContext)
            val activityLauncher: LifeCycleActivityLauncher =
                object : LifeCycleActivityLauncher {
                    override fun getWrappedActivity(): AppCompatActivity = activity

                    override fun finish() {
                        activity.finish()
                    }

                    override fun startAppRootActivity(intent: Intent) {
                        activity.startActivityForResult(intent, Activity.RESULT_OK)
                    }
                }
            val activitiesHelper = contextInit.lifeCycleActivitiesHelper

            val loginContext = activity.mibetroContext.lastLoginContext
            // Re-login is chosen only when all three hold: saved re-login data, no current login
            // and an upgraded database. Any other combination goes to the stack root with the
            // current login state.
            if (loginContext.hasDataForReLogin() &&
                !contextInit.isLoggedIn &&
                activity.mibetroContext.dbHelper.isUpgraded
            ) {
                Log.d(TAG, "Starting automatic re-login: " + loginContext.loginMethod)
                activitiesHelper.navigateToLogin(activityLauncher,
                    ReLoginDelegatedUIAction(loginContext, 0L))
            } else {
                // The greeting action is passed only when a greeting is required; otherwise the
                // stack root gets null.
                val delegatedUIAction: DashboardActivity.ShowGreetingAction? =
                    if (activity.mibetroContext.isGreetingRequired)
                        DashboardActivity.ShowGreetingAction() else null
                activitiesHelper.navigateToStackRoot(activityLauncher,
                    contextInit.isLoggedIn, delegatedUIAction)
            }
            // Cleared only after the navigation calls return, so a startDispatch that arrives
            // during initialization or before this block runs is skipped.
            synchronized(_lock) { _dispatching = false }
        }
    }

    /**
     * Check-and-set under the lock, so a second call while a dispatch is pending only logs. It is
     * reached from onCreate below Android 13 and from the permission result on later versions.
     */
    private fun startDispatch() {
        Log.d(TAG, "Before synchronized")
        synchronized(_lock) {
            if (_dispatching) {
                Log.d(TAG, "Skip duplicated dispatch")
            } else {
                _dispatching = true
                Thread { doDispatch(uiThreadHandler) }.start()
            }
        }
        Log.d(TAG, "After synchronized")
    }

    /**
     * Replaces the base context with one that carries the overridden locale before any resources
     * are loaded.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(OverrideLocaleHelper.createConfigurationContextWithLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        super.onCreate(savedInstanceState)
        uiThreadHandler = Handler(mainLooper)
        // When this activity is not the root of its task, it closes without showing the screen or
        // dispatching.
        if (!isTaskRoot) {
            finish()
            return
        }
        OverrideLocaleHelper.overrideLocale(this, PrefManager.getInstance(this))

        setContentView(R.layout.root_dispatch)

        val progressBar = findViewById<ProgressBar>(R.id.root_dispatch_progress)
        progressBar.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(progressBar.context, R.color.white))
        TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.root_dispatch_progress_text), R.style.Text2_clrLinksWhite)
        val container = findViewById<View>(R.id.root_dispatch_container)
        container.background = InfoWindowGradientDrawable(intArrayOf(
            ContextCompat.getColor(container.context, R.color.greetingGradientCenter),
            ContextCompat.getColor(container.context, R.color.greetingGradientCenter),
            ContextCompat.getColor(container.context, R.color.greetingGradientTwoThirds),
            ContextCompat.getColor(container.context, R.color.greetingGradientEdge)
        ))

        // On Android 13 and later, dispatch waits for onRequestPermissionsResult instead of
        // starting here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), RequestCodes.NOTFICATIONS_PERMISSION)
        else
            startDispatch()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results of the notification permission request trigger dispatch, even when cancelled
        // with empty arrays; the grant results are just logged.
        if (requestCode == RequestCodes.NOTFICATIONS_PERMISSION ||
            permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
            Log.d(TAG, "notification permissions request completed, grantResults=${grantResults.toList()}")
            startDispatch()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    companion object {
        /**
         * Kept in the companion so the flag is shared by every instance in the process and
         * survives activity recreation. It is read and written only under _lock.
         */
        private var _dispatching = false
        private val TAG = RootDispatchActivity::class.java.simpleName

        private val _lock = Any()
    }
}
