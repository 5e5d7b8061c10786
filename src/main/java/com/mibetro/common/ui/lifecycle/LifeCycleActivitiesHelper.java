/*
 * Navigates to the two root screens of the app, the login and home activities given to the
 * constructor. Each public navigate method fills a LifeCycleNavigationConfig through its Builder
 * and hands it to navigateToActivity. That method builds a clear-top intent, optionally adds the
 * new-task flag and a forward action, starts it through the caller's startAppRootActivity and then
 * finishes the caller. isHomeActivity and isLoginActivity let callers test whether an activity is
 * one of these roots.
 */
package com.mibetro.common.ui.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.customerportal.ui.login.PostLoginNavHelper;

public class LifeCycleActivitiesHelper {
	private static final String TAG = "LifeCycleActivitiesClasses";
	/**
	 * Immutable set of navigation options copied from an Init builder; startNewTask defaults to
	 * false and forward navigation to null when their setters are not called.
	 */
	public static class LifeCycleNavigationConfig {
		/**
		 * The self-typed parameter lets each setter return the concrete builder type, so calls
		 * chain without casts; the private constructor limits subclasses to code inside
		 * LifeCycleActivitiesHelper, such as Builder.
		 */
		public static abstract class Init<T extends Init<T>> {
			private LifeCycleActivityLauncher _callerActivity;
			private Class<? extends BaseActivity> _targetClass;
			private boolean _startNewTask = false;
			private ParcelableDelegatedUIAction<? extends BaseActivity> _forwardNavigation = null;

			private Init () {
			}
			public LifeCycleNavigationConfig build () {
				return new LifeCycleNavigationConfig(this);
			}
			abstract public T self();
			public T setCallerActivity(LifeCycleActivityLauncher callerActivity) {
				_callerActivity = callerActivity;
				return self();
			}
			public T setForwardNavigation(ParcelableDelegatedUIAction<? extends BaseActivity> forwardNavigation) {
				_forwardNavigation = forwardNavigation;
				return self();
			}
			public T setStartNewTask (boolean _startNewTask) {
				this._startNewTask = _startNewTask; 
				return self();
			}
			public T setTargetClass (Class<? extends BaseActivity> targetClass) {
				_targetClass = targetClass;
				return self();
			}
		}
		public static class Builder extends Init<Builder> {
			@Override
			public Builder self () {
				return this;
			}
		}
		private final boolean _startNewTask;
		private final LifeCycleActivityLauncher _callerActivity;
		private final Class<? extends BaseActivity> _targetClass;
		private final ParcelableDelegatedUIAction<? extends BaseActivity> _forwardNavigation;
		/**
		 * Copies the builder's fields, so later setter calls on the same builder do not change a
		 * config already built.
		 */
		private LifeCycleNavigationConfig(Init<?> init) {
			_callerActivity = init._callerActivity;
			_targetClass = init._targetClass;
			_startNewTask = init._startNewTask;
			_forwardNavigation = init._forwardNavigation;
		}
		public LifeCycleActivityLauncher getCallerActivity () {return _callerActivity;}
		public ParcelableDelegatedUIAction<? extends BaseActivity> getForwardNavigation () {return _forwardNavigation;}
		public Class<? extends BaseActivity> getTargetClass () {
			return _targetClass;
		}
		public boolean isStartNewTask () {return _startNewTask;}
	}
	public interface ActivityClassProvider {
		Class<? extends BaseActivity> getTargetActivityClass();
	}
	/**
	 * The two root classes, fixed at construction and used both as intent targets and for the
	 * identity checks.
	 */
	private final Class<? extends BaseActivity> _homeActivity;
	private final Class<? extends BaseActivity> _loginActivity;
	public LifeCycleActivitiesHelper(Class<? extends BaseActivity> loginActivityClass, Class<? extends BaseActivity> homeActivityClass) {
		_loginActivity = loginActivityClass;
		_homeActivity = homeActivityClass;
	}
	/**
	 * Caller and target class must be set: both are dereferenced in the log line before the intent
	 * is built, so a missing one throws a NullPointerException. CLEAR_TOP finishes any activities
	 * above an existing instance of the target in the task.
	 */
	private void navigateToActivity (LifeCycleNavigationConfig config) {
		Log.d(TAG, "navigateToActivity " + config.getTargetClass().getName() + " from " + config.getCallerActivity());
		Intent intent = new Intent(config.getCallerActivity().getWrappedActivity(), config.getTargetClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (config.isStartNewTask())
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (config.getForwardNavigation() != null) {
			IntentHelper.putExtra(intent, "forwardNavigation", config.getForwardNavigation());
		}
		// The caller is finished right after starting the target, so it does not remain in the
		// back stack behind the new root.
		config.getCallerActivity().startAppRootActivity(intent);
		config.getCallerActivity().finish();
	}

	/**
	 * Compares exact classes, so a subclass of the home activity is not counted as home.
	 */
	public boolean isHomeActivity (Activity activity) {
		return activity.getClass() == _homeActivity;
	}
	public boolean isLoginActivity (Activity activity) {
		return activity.getClass() == _loginActivity;
	}

	/**
	 * A MibetroActivity is passed where a LifeCycleActivityLauncher is expected, so it must
	 * implement that interface.
	 */
	public void navigateToHome (MibetroActivity activity) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(activity).setTargetClass(_homeActivity).build());
	}
	public void navigateToHome (MibetroActivity activity, ParcelableDelegatedUIAction<? extends BaseActivity> forwardNavigation) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(activity).setTargetClass(_homeActivity).setForwardNavigation(forwardNavigation).build());
	}
	public void navigateToLogin (MibetroActivity activity) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(activity).setTargetClass(_loginActivity).build());
	}
	public void navigateToLogin (MibetroActivity activity, ParcelableDelegatedUIAction<? extends BaseActivity> action) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(activity).setTargetClass(_loginActivity).setForwardNavigation(action).build());
	}
	public void navigateToLogin (LifeCycleActivityLauncher caller, ParcelableDelegatedUIAction<? extends BaseActivity> action) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(caller).setTargetClass(_loginActivity).setForwardNavigation(action).build());
	}
	/**
	 * Unlike navigateToLogin with an action, the action is stored through PostLoginNavHelper
	 * instead of being put in the intent; a null action leaves whatever is stored untouched.
	 */
	public void navigateToLoginWithPostLoginNav(BaseActivity caller, ParcelableDelegatedUIAction<? extends BaseActivity> action) {
		if (action != null)
			PostLoginNavHelper.setAction(caller.getContext(), action);
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(caller).setTargetClass(_loginActivity).build());
	}
	/**
	 * isLoggedIn picks the root: true goes to home, false to login.
	 */
	public void navigateToStackRoot(LifeCycleActivityLauncher caller, boolean isLoggedIn) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(caller)
				.setTargetClass(isLoggedIn ? _homeActivity : _loginActivity).build());
	}
	public void navigateToStackRoot(LifeCycleActivityLauncher caller, boolean isLoggedIn, ParcelableDelegatedUIAction<? extends BaseActivity> action) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(caller)
				.setTargetClass(isLoggedIn ? _homeActivity : _loginActivity)
				.setForwardNavigation(action).build());
	}
	/**
	 * The only overload that can set the new-task flag; ExceptionActivity calls it with true, so
	 * for example wasLoggedIn false starts the login activity in a new task.
	 */
	public void navigateToStackRoot (LifeCycleActivityLauncher caller, boolean isLoggedIn, boolean startNewTask) {
		navigateToActivity(new LifeCycleNavigationConfig.Builder().setCallerActivity(caller)
				.setTargetClass(isLoggedIn ? _homeActivity : _loginActivity)
				.setStartNewTask(startNewTask).build());
	}
}
