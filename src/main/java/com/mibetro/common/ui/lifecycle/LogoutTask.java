/*
 * Logs the user out and returns to the login screen. LogoutTask calls logoutFromUI in the
 * background and navigates to login on success or on any failure except two: an offline failure
 * shows LogoutOfflineDialog, and a ServerException goes to the base task handling without
 * navigating here. Proceeding in that dialog runs UnsafeLogoutTask, which calls logout and ends on
 * the login screen whether it succeeds or fails.
 */
package com.mibetro.common.ui.lifecycle;

import com.mibetro.common.Log;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.ServerException;

import java.util.List;

public class LogoutTask extends SimpleAsyncTask {
	public static class LogoutOfflineDialog extends PersistentAlertDialog<BaseActivity> {
		public LogoutOfflineDialog (MibetroContext context, OfflineException ex) {
			// getMessage is static because it runs as a super() argument, before the instance
			// exists.
			super(R.string.Cmn_DlgTitle_NoConnection, getMessage(ex));
		}
		public LogoutOfflineDialog (ParcelReader reader) {
			super(reader);
		}
		@Override
		public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
			buttons.add(new DialogButton<BaseActivity>(DialogButton.PROCEED_LABEL, 
					new DialogButton.OnDialogButtonClickListener<BaseActivity>() {
						public void onClick(BaseActivity activity) {
							activity.executeTask(new UnsafeLogoutTask());
						}
					}));
			buttons.add(DialogButton.DISMISS_CANCEL);
		}
		
		private static LS getMessage(OfflineException ex) {
			return ex.getGuiMessage(LS.fromResId(R.string.Error_Msg_OfflineOnLogout));
		}
	}
	/**
	 * Second attempt, run after the user confirms logout while offline; it uses logout instead of
	 * logoutFromUI.
	 */
	public static class UnsafeLogoutTask extends SimpleAsyncTask {
		public UnsafeLogoutTask() {
			super(R.string.Cmn_DlgTitle_LoggingOut);
		}
		@Override
		public void makeBackgroundJobImpl() {
			MibetroContext context = getContext();
			context.logout();
		}
		/**
		 * Any exception is only logged and still leads to login, so this task never brings the
		 * offline dialog back.
		 */
		@Override
		public void handleException(Exception exception, BaseActivity activity) {
			Log.e(TAG, "Unsafe logout Exception happened", exception);
			navigateToLogin(activity);
		}
		@Override
		public void handleResult(BaseActivity activity) {
			navigateToLogin(activity);
		}
	}
	public LogoutTask() {
		super(R.string.Cmn_DlgTitle_LoggingOut);
	}
	/**
	 * Shared by both tasks; it goes through the helper's navigateToLogin, which finishes the
	 * current activity.
	 */
	private static void navigateToLogin(MibetroActivity activity) {
		activity.getContext().getLifeCycleActivitiesHelper().navigateToLogin(activity);
	}
	
	@Override
	public void handleException(Exception exception, BaseActivity activity) {
		Log.e(TAG, "Logout Exception happened", exception);
		if (exception instanceof OfflineException) {
			OfflineException ex = (OfflineException)exception;
			activity.showDialog(new LogoutOfflineDialog(getContext(), ex));
		}
		else if (exception instanceof ServerException) {
			super.handleException(exception, activity);
		}
		else {
			navigateToLogin(activity);
		}
	}
	
	@Override
	public void handleResult(BaseActivity activity) {
		navigateToLogin(activity);
	}
	@Override
	public void makeBackgroundJobImpl() {
		MibetroContext context = getContext();
		context.logoutFromUI();
	}
}
