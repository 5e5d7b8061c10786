/*
 * Runs the change-password screen for two cases: a signed-in user changing their password, and a
 * forced change before login, chosen by the subclass through isForced(). The flag flows from
 * createDataSource into DataSource and then into DataHolder. There createDataHolder builds the
 * field model, pre-filling the old password from the intent's login credentials in the forced
 * case. createUI binds the views and onFillUIImpl pushes the model into them. fillDataHolder reads
 * the fields back, fillValidationUi checks them, and saveImpl sends the request in the background.
 * On success it shows a dialog whose action either logs in again with the new password or logs
 * out. init must run before onFillUIImpl, because the policy it reads is dereferenced there.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.PasswordPolicy;
import com.mibetro.customerportal.network.messages.BaseChangePasswordMessage;
import com.mibetro.customerportal.network.messages.ChangePasswordMessage;
import com.mibetro.customerportal.network.messages.ForcedChangePasswordMessage;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.asynctask.LoginWithCredentialsTask;
import com.mibetro.customerportal.ui.controls.TextInputLayout;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.LoginMethod;

import java.util.LinkedHashMap;

/**
 * Change password screen where a user can update their password. <br>
 * This screen can be opened in Settings or in scope of forced change password scenario.
 * <p><i><b>Back Button behavior: Back button is Close button.</b></i>
 */
public abstract class BaseChangePasswordActivity extends
		ActivityWithDataHolder<BaseChangePasswordActivity.UIDataHolder, BaseChangePasswordActivity.DataHolder, BaseChangePasswordActivity.DataSource> {

	private EditText _oldPassword;
	private EditText _newPassword;
	private EditText _confirmPassword;
	private TextView _passwordRequirementsNote;
	private TextInputLayout _oldPasswordLayout;
	private TextInputLayout _newPasswordLayout;
	private TextInputLayout _confirmPasswordLayout;

	/**
	 * Read in init and dereferenced in onFillUIImpl to build the requirements note, so every
	 * launching intent needs it; both fillIntent overloads set it.
	 */
	private static final String PWD_POLICY_INTENT_KEY = "pwdPolicy";
	private PasswordPolicy _pwdPolicy;

	/**
	 * Holds the whole LoginContext, not just credentials; it is read twice, by init and by
	 * DataHolder.createDataHolder.
	 */
	private static final String INTENT_LOGIN_CONTEXT = "credentials";
	private LoginContext _loginContext;

	/**
	 * Puts no login context in the intent, so it only suits non-forced subclasses; for a forced
	 * subclass the assertion in init fails.
	 */
	public static void fillIntent(Intent intent, PasswordPolicy pwdPolicy) {
		intent.putExtra(PWD_POLICY_INTENT_KEY, pwdPolicy);
	}

	/**
	 * Overload for the forced flow, which needs the login context and its credentials alongside
	 * the policy.
	 */
	public static void fillIntent(Intent intent, LoginContext loginContext, PasswordPolicy pwdPolicy) {
		intent.putExtra(PWD_POLICY_INTENT_KEY, pwdPolicy);
		IntentHelper.putExtra(intent, INTENT_LOGIN_CONTEXT, loginContext);
	}

	@Override
	public DataSource createDataSource(Intent intent) {
		// The flag comes from the subclass, not the intent; DataSource keeps it in its parcel so
		// restored holders stay in the same mode.
		return new DataSource(isForced());
	}

	@Override
	public void createUI() {
		setContentView(R.layout.activity_change_password);

		_passwordRequirementsNote = findViewById(R.id.password_requirements_note);

		_oldPassword = findViewById(R.id.old_password);
		_oldPasswordLayout = findViewById(R.id.old_password_layout);
		_oldPasswordLayout.setLabelAndHint(LS.fromResId(R.string.Login_Hint_OldPassword),
				LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.Login_Hint_OldPassword)));

		_newPassword = findViewById(R.id.new_password);
		_newPasswordLayout = findViewById(R.id.new_password_layout);
		_newPasswordLayout.setLabelAndHint(LS.fromResId(R.string.Login_Hint_NewPassword),
				LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.Login_Hint_NewPassword)));

		_confirmPassword = findViewById(R.id.confirm_password);
		_confirmPasswordLayout = findViewById(R.id.confirm_password_layout);
		_confirmPasswordLayout.setLabelAndHint(LS.fromResId(R.string.Login_Hint_ConfirmPassword),
				LS.fromResId(R.string.Cmn_Hint_Required_1, LS.fromResId(R.string.Login_Hint_ConfirmPassword)));
	}

	@Override
	public void fillDataHolder(UIDataHolder aDataHolder) {
		aDataHolder.setOldPassword(_oldPassword.getStringValue());
		aDataHolder.setNewPassword(_newPassword.getStringValue());
		aDataHolder.setConfirmPassword(_confirmPassword.getStringValue());
	}

	@Override
	public boolean fillValidationUi(UIDataHolder dataHolder) {
		// Old password is required only when not forced; in the forced flow that field is hidden
		// and pre-filled. The checks are chained with non-short-circuit &= so every layout gets
		// its own error shown, not just the first failing one.
		boolean isDataValid = ValidationMessageBuilder.checkInputLayoutValid(_oldPasswordLayout,
				getStringFromResId(R.string.Cmn_Validation_Required), !isForced() && Tools.isEmpty(dataHolder.getOldPassword()));
		isDataValid &= ValidationMessageBuilder.checkInputLayoutValid(_newPasswordLayout,
				getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getNewPassword()));
		isDataValid &= ValidationMessageBuilder.checkInputLayoutValid(_confirmPasswordLayout,
				getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getConfirmPassword()));
		// The map is ordered by insertion, so the required message comes before the mismatch
		// message; each value is true when that problem applies, e.g. new "abc" and confirm "abd"
		// sets only the mismatch entry.
		isDataValid &= ValidationMessageBuilder.checkInputLayoutValid(_confirmPasswordLayout,
				new LinkedHashMap<String, Boolean>() {{
					put(getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getConfirmPassword()));
					put(getStringFromResId(R.string.Login_Validation_NewPasswordDontMatchConfirmation),
							!dataHolder.getNewPassword().equals(dataHolder.getConfirmPassword()));
				}});
		// The field checks above have already run and marked their layouts, so their errors show
		// even when the base validation fails.
		return super.fillValidationUi(dataHolder) && isDataValid;
	}

	@Override
	public BackButtonStyle getBackButtonStyle() {
		return BackButtonStyle.BACK_CLOSE;
	}

	@Override
	public TitleProvider<? super DataHolder> getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Login_ScrTitle_ChangePassword);
	}

	@Override
	public void init(Intent intent) {
		super.init(intent);

		// The policy travels as a Serializable extra, while the login context goes through
		// IntentHelper's parcelable helpers, matching how fillIntent wrote them.
		_pwdPolicy = (PasswordPolicy) intent.getSerializableExtra(PWD_POLICY_INTENT_KEY);
		_loginContext = (LoginContext) IntentHelper.getParcelableExtra(intent, INTENT_LOGIN_CONTEXT);
		// Both assertions short-circuit on !isForced(), so a non-forced screen with no login
		// context never dereferences it; forced screens need the credentials for pre-fill and for
		// the forced request.
		Tools.assertTrue("LoginContext is required for forced change password scenario", !isForced() || _loginContext != null);
		Tools.assertTrue("Credentials are required for forced change password scenario", !isForced() || _loginContext.getCredentials() != null);
	}

	public abstract boolean isForced();

	/**
	 * Final, so the pre-login status always equals the forced flag.
	 */
	@Override
	public final boolean isPreLoginActivity() {
		return isForced();
	}

	@Override
	public void onFillUIImpl(DataHolder aDataHolder, UIDataHolder dataHolder) {
		super.onFillUIImpl(aDataHolder, dataHolder);

		// Hiding the layout does not clear the value: in forced mode the old password stays
		// pre-filled from the credentials and is still sent.
		_oldPasswordLayout.setVisibility(isForced() ? View.GONE : View.VISIBLE);
		_oldPassword.setText(dataHolder.getOldPassword());
		// Each password field gets password input type here, on every fill, so its text is masked.
		_oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_oldPassword.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		_newPassword.setText(dataHolder.getNewPassword());
		_newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_newPassword.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		_confirmPassword.setText(dataHolder.getConfirmPassword());
		_confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_confirmPassword.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

		// The policy hint text varies with the forced flag.
		_passwordRequirementsNote.setText(_pwdPolicy.getPwdPolicyHint(getContext(), isForced()));

		// Warns when the company has SSO enabled but the last login used credentials;
		// isFirstFillUIPersistent() guards the alert.
		LoginContext lastSavedContext = getContext().getLastLoginContext();
		if (lastSavedContext.getCompanyInfo().isSsoLoginEnabled()
				&& LoginMethod.CREDENTIALS == lastSavedContext.getLoginMethod()
				&& isFirstFillUIPersistent()) {
			alert(R.string.Login_DlgMsg_PasswordChangeSsoWarning);
		}
	}

	@Override
	public void saveImpl(final UIDataHolder aDataHolder) {
		// The background job builds one message type, sends it through the HTTP client and returns
		// the result stored on the message; handleResult then runs with that result and the
		// current activity.
		executeTask(new MibetroAsyncTask<BaseActivity, BaseChangePasswordMessage.UpdateResult>(AsyncTaskKind.SAVE) {

			@Override
			public BaseChangePasswordMessage.UpdateResult makeBackgroundJob() {
				BaseChangePasswordMessage msg;
				if (isForced()) {
					// The forced request is built from the login context, while the regular one
					// uses the signed-in user's data.
					msg = new ForcedChangePasswordMessage(_loginContext, aDataHolder.getOldPassword(), aDataHolder.getNewPassword());
				} else {
					msg = new ChangePasswordMessage(getContext().getUserData(), aDataHolder.getOldPassword(), aDataHolder.getNewPassword());
				}
				getContext().getHttpClient().sendMessage(msg);
				return msg.getUpdateResult();
			}

			@Override
			public void handleResult(BaseChangePasswordMessage.UpdateResult result, BaseActivity activity) {
				// Any non-SUCCESS result shows its message as a validation error and leaves the
				// screen open for another try.
				if (result != BaseChangePasswordMessage.UpdateResult.SUCCESS) {
					activity.showValidationError(result.getMessage());
					return;
				}
				OkDialog dlg;
				if (isForced()) {
					// Updating the context with the credentials method and the new password lets
					// LoginAction sign in with the changed password after the dialog is confirmed.
					_loginContext.setLoginMethod(LoginMethod.CREDENTIALS);
					_loginContext.setNewPassword(aDataHolder.getNewPassword());
					dlg = new OkDialog<>(R.string.Login_DlgMsg_PasswordUpdated,
							new LoginAction(_loginContext));
				} else {
					// In the settings flow, confirming the dialog logs the user out, so they must
					// sign in again with the new password.
					dlg = new OkDialog<>(R.string.Login_DlgMsg_PasswordUpdated,
							new LogoutAction());
				}
				activity.showDialog(dlg);
			}
		});
	}

	/**
	 * Field values for the three inputs; the parcel write order must match the order read in the
	 * ParcelReader constructor.
	 */
	public static class UIDataHolder extends BaseDataHolder {

		public UIDataHolder() {
		}

		/**
		 * Used by the forced flow to pre-fill the old password from the login credentials.
		 */
		public UIDataHolder(String password){
			_oldPassword = password;
		}

		public String getConfirmPassword() {
			return _confirmPassword;
		}

		public String getNewPassword() {
			return _newPassword;
		}

		public String getOldPassword() {
			return _oldPassword;
		}

		public void setConfirmPassword(String aConfirmPassword) {
			_confirmPassword = aConfirmPassword;
		}

		public void setNewPassword(String aNewPassword) {
			_newPassword = aNewPassword;
		}

		public void setOldPassword(String aOldPassword) {
			_oldPassword = aOldPassword;
		}

		private String _oldPassword;
		private String _newPassword;
		private String _confirmPassword;

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeString(_oldPassword);
			dest.writeString(_newPassword);
			dest.writeString(_confirmPassword);
		}

		private UIDataHolder(ParcelReader source) {
			super(source);
			_oldPassword = source.readString();
			_newPassword = source.readString();
			_confirmPassword = source.readString();
		}
	}

	/**
	 * Carries the forced flag so createDataHolder knows whether to pre-fill; the copy constructor
	 * and parcel both keep it.
	 */
	public static class DataHolder extends AbstractDataHolder
			implements IEditDataHolder<UIDataHolder> {

		private final boolean _isForced;

		public DataHolder(boolean isForced) {
			_isForced = isForced;
		}

		public DataHolder(DataHolder aDataHolder) {
			super(aDataHolder);
			_isForced = aDataHolder._isForced;
		}

		@Override
		public UIDataHolder createDataHolder(MibetroContext context, Intent aIntent) {
			// In the non-forced case the context is read but not used, so it is not dereferenced
			// when absent.
			LoginContext loginCtx = (LoginContext) IntentHelper.getParcelableExtra(aIntent, INTENT_LOGIN_CONTEXT);
			return _isForced ? new UIDataHolder(loginCtx.getCredentials().getPassword()) : new UIDataHolder();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeBool(_isForced);
		}

		private DataHolder(ParcelReader source) {
			super(source);
			_isForced = source.readBool();
		}
	}

	/**
	 * Source of empty DataHolders; it keeps the forced flag so each holder it creates, including
	 * after parcel restore, gets the same mode.
	 */
	public static class DataSource extends EmptyDataSource<DataHolder> {

		private final boolean _isForced;

		public DataSource(boolean isForced) {
			_isForced = isForced;
		}

		@Override
		public DataHolder createEmptyDataHolder() {
			return new DataHolder(_isForced);
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeBool(_isForced);
		}

		public DataSource(ParcelReader source) {
			super(source);
			_isForced = source.readBool();
		}
	}

	/**
	 * Dialog action for the forced flow; it keeps the updated login context and writes it to the
	 * parcel.
	 */
	public static class LoginAction extends SimpleActivityAction<BaseActivity> {

		private final LoginContext _loginContext;

		public LoginAction(LoginContext loginContext) {
			_loginContext = loginContext;
		}

		@Override
		public void onAction(BaseActivity activity) {
			// Starts the credentials login on whichever activity receives the dialog action.
			activity.executeTask(new LoginWithCredentialsTask(_loginContext));
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeMibetroParcelable(_loginContext);
		}

		public LoginAction(ParcelReader source) {
			super(source);
			_loginContext = source.readMibetroParcelable();
		}
	}

	public static class LogoutAction extends SimpleActivityAction<BaseActivity> {

		public LogoutAction() {
		}

		@Override
		public void onAction(BaseActivity aActivity) {
			// Logout runs before navigation, so the home screen opens with the session already
			// ended.
			aActivity.getContext().logout();
			aActivity.getContext().getLifeCycleActivitiesHelper().navigateToHome(aActivity);
		}

		/**
		 * Has no fields of its own, so only the base state is read.
		 */
		public LogoutAction(ParcelReader source) {
			super(source);
		}
	}
}
