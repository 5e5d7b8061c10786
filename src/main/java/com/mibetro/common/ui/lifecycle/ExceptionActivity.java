/*
 * Shows a fallback screen, started in its own task, from which the user can send logs (only when
 * the context allows it) or restart the app. Each resume reopens the log, empties both global task
 * queues, then sets the layout and wires the two buttons, and pause closes the log again. Restart
 * reads the login flag given to show() and returns to the home or login root in a new task.
 */
package com.mibetro.common.ui.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Log;
import com.mibetro.common.core.ContextInit;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

public class ExceptionActivity extends BaseActivity {
	private static final String INTENT_WAS_LOGGED_IN = "wasLoggedIn";
	public ExceptionActivity() {
		super(true);
	}
	/**
	 * NEW_TASK lets this be started from a non-activity context, and MULTIPLE_TASK opens it as a
	 * separate task; wasLoggedIn later picks home or login on restart.
	 */
	public static void show (Context context, boolean wasLoggedIn) {
		Intent intent = new Intent(context, ExceptionActivity.class);
		intent.putExtra(INTENT_WAS_LOGGED_IN, wasLoggedIn);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public BackButtonStyle getBackButtonStyle() {return BackButtonStyle.BACK_NONE;}

	@Override
	public boolean isPreLoginActivity() {return true;}

	@Override
	public boolean isRootStackActivity() {return true;}

	@Override
	public void onPauseUnsafe() {
		super.onPauseUnsafe();
		Log.close();
	}

	@Override
	public void onResumeImpl() {
		// The log is reopened here because onPauseUnsafe closes it; both queues are cleared before
		// super.onResumeImpl so no earlier queued task is left to run on this screen.
		Log.init(getContext());
		AsyncTasksQueue.getGlobalQueue().clearQueue();
		BackgroundTasksQueue.getGlobalQueue().clearQueue();
		super.onResumeImpl();
		setTitle(R.string.App_ScrTitle_Exception);
		setContentView(R.layout.exception);

		Button logButton = (Button)findViewById(R.id.send_log_button);
		logButton.setVisibility(getContext().isSendLogAllowed() 
				? View.VISIBLE : View.GONE);
		logButton.setText(getStringFromResId(R.string.Preferences_Title_SendLog));
		logButton.setOnClickListener(new SafeClickListener() {
		    @Override
			public void handle() {
				SendLogHelper.sendLog(ExceptionActivity.this);
		    }});

		Button restartButton = (Button)findViewById(R.id.restart_button);
		restartButton.setText(getStringFromResId(R.string.Cmn_Value_RestartApplication));
		restartButton.setOnClickListener(new SafeClickListener() {
		    @Override
			public void handle() {
				Log.close();
				// A missing extra defaults to false, so restart then goes to the login screen.
				boolean wasLoggedIn = getIntent().getBooleanExtra(INTENT_WAS_LOGGED_IN, false);
				ContextInit contextInit = (ContextInit)getApplication();
				contextInit.getLifeCycleActivitiesHelper().navigateToStackRoot(ExceptionActivity.this, wasLoggedIn, true); 
		    }});
	}

}
