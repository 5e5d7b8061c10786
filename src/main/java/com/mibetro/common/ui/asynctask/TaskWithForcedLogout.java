/*
 * Logs the user out in the background and then sends the target activity back to the root of its
 * stack. makeBackgroundJob logs out only if a session exists and records that, and handleResult
 * passes the recorded flag to navigateToStackRoot.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;

public class TaskWithForcedLogout extends MibetroAsyncTask<BaseActivity, Void> {

	/**
	 * Written in makeBackgroundJob and read in handleResult. It stays false when nobody was logged
	 * in.
	 */
	private boolean _wasLoggedIn;

	public TaskWithForcedLogout(int kindId) {
		super(kindId);
	}

	public TaskWithForcedLogout(AsyncTaskKind anImpl) {
		super(anImpl);
	}

	@Override
	public void handleResult(Void result, BaseActivity targetActivity) {
		MibetroContext mibetroContext = targetActivity.getContext();
		mibetroContext.getLifeCycleActivitiesHelper().navigateToStackRoot(targetActivity, _wasLoggedIn);
	}

	@Override
	public Void makeBackgroundJob() {
		MibetroContext context = this.getContext();
		if (context.isLoggedIn()) {
			_wasLoggedIn = true;
			context.logout();
		}
		return null;
	}

}
