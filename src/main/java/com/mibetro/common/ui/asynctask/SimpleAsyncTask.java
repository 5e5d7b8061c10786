/*
 * Narrows MibetroAsyncTask to tasks that produce no result. The final makeBackgroundJob runs
 * makeBackgroundJobImpl and returns null. The final handleResult drops that null and passes only
 * the target activity on, so subclasses implement just the two abstract hooks.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.ui.core.BaseActivity;

public abstract class SimpleAsyncTask extends MibetroAsyncTask<BaseActivity, Void> {

	public SimpleAsyncTask(int kindId) {
		super(kindId);
	}

	public SimpleAsyncTask(AsyncTaskKind taskKind) {
		super(taskKind);
	}

	@Override
	public final void handleResult(Void result, BaseActivity targetActivity) {
		this.handleResult(targetActivity);
	}

	@Override
	public final Void makeBackgroundJob() {
		this.makeBackgroundJobImpl();
		return null;
	}

	public abstract void handleResult(BaseActivity targetActivity);

	public abstract void makeBackgroundJobImpl();

}
