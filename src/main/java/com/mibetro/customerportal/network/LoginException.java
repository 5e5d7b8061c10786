/*
 * Describes a failed login: its category, the server's numeric login code mapped onto LoginCode,
 * the server's own message, and optional password-policy, reset-email and change-password-mode
 * data. There are two public constructors and both funnel into the private one. The category-only
 * constructor always gets UnknownCode. The server-result constructor is fixed to LOGIN_FAILED.
 * getErrorMessage prefers a localized resource chosen by login code and uses the server message
 * only when no resource applies. The is* predicates test the mapped code for forced logout,
 * required password change and SSO outcomes.
 */
package com.mibetro.customerportal.network;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.jcservice.LoginErrorType;
import com.mibetro.customerportal.R;

public class LoginException extends Exception {
	private final LoginErrorType _errorType;
	private final LoginCode _loginCode;
	private final String _loginMsg;
	private final PasswordPolicy _pwdPolicy;
	private final String _resetPasswordEmail;
	private final ChangePasswordMode _changePasswordMode;

	public LoginException(LoginErrorType errorType) {
		// Passes UnknownCode's own value, -1, so fromServerValue maps it back to UnknownCode;
		// message, policy, email and mode are null.
		this(errorType, LoginCode.UnknownCode.getCode(), null, null, null, null);
	}

	public LoginException(
			int loginCode,
			String loginMsg,
			PasswordPolicy pwdPolicy,
			String resetPasswordEmail,
			ChangePasswordMode changePasswordMode
	) {
		this(LoginErrorType.LOGIN_FAILED, loginCode, loginMsg, pwdPolicy, resetPasswordEmail, changePasswordMode);
	}

	private LoginException(
			LoginErrorType errorType,
			int loginCode,
			String loginMsg,
			PasswordPolicy pwdPolicy,
			String resetPasswordEmail,
			ChangePasswordMode changePasswordMode
	) {
		_errorType = errorType;
		// Unrecognized server values, for example 999, become UnknownCode and so get the generic
		// unknown-error message.
		_loginCode = LoginCode.fromServerValue(loginCode);
		_loginMsg = loginMsg;
		_pwdPolicy = pwdPolicy;
		_resetPasswordEmail = resetPasswordEmail;
		_changePasswordMode = changePasswordMode;
	}

	private LS getMessageByLoginCode(LoginCode loginCode) {
		LS result;
		// Several credential failures share one message. Codes without a case, such as Success,
		// InvalidDomain or ChangePasswordRequired, return null so the caller can fall back.
		switch (loginCode) {
			case InvalidPassword:
			case UnknownUser:
			case InsufficientDataForLogin:
			case LoginFailed:
			case SsoLoginFailed:
				result = LS.fromResId(R.string.Enum_XlrCode_InvalidCredentials);
				break;
			case InvalidCompany:
				result = LS.fromResId(R.string.Login_DlgMsg_CompanyNotFound);
				break;
			case DatabaseOffline:
				result = LS.fromResId(R.string.Enum_XlrCode_SystemOffline);
				break;
			case CustomerPortalModuleDisabled:
				result = LS.fromResId(R.string.Cmn_DlgMsg_CompanyDoesNotSupportFeatureAnyLonger);
				break;
			case TempTokenExpired:
				// The resource takes the localized app name as its format argument.
				result = LS.fromResId(R.string.Enum_XlrCode_TempTokenExpired, LS.fromResId(R.string.Cmn_Value_AppName));
				break;
			case PermTokenExpired:
				result = LS.fromResId(R.string.Login_Error_PermTokenExpired);
				break;
			case ForcedLogout:
				result = LS.fromResId(R.string.Enum_XlrCode_ForcedLogout);
				break;
			case UnknownCode:
				result = LS.fromResId(R.string.Login_Error_Unknown);
				break;
			default:
				result = null;
				break;
		}
		return result;
	}

	public ChangePasswordMode getChangePasswordMode() {
		return _changePasswordMode;
	}

	public LS getErrorMessage() {
		LS message;
		switch (_errorType) {
			case LOGIN_FAILED:
				message = getMessageByLoginCode(_loginCode);
				// Fallback for codes without a resource; _loginMsg may itself be null here, since
				// the category-only constructor never sets it.
				if (message == null) {
					message = LS.fromString(_loginMsg);
				}
				break;
			case SERVER_VERSION_IS_OUTDATED:
				message = LS.fromResId(R.string.Login_Error_ServerVersionOutdated);
				break;
			// Any other error type ignores both the login code and the server message.
			default:
				message = LS.fromResId(R.string.Login_Error_Unknown);
				break;
		}
		return message;
	}

	public PasswordPolicy getPwdPolicy() {
		return _pwdPolicy;
	}

	public String getResetPasswordEmail() {
		return _resetPasswordEmail;
	}

	public boolean isForcedLogout() {
		return LoginCode.ForcedLogout == _loginCode;
	}

	public boolean isPasswordChangeRequired() {
		// Codes 104 and 107 both mean the user must set a new password before continuing.
		return (LoginCode.ChangePasswordRequired == _loginCode) || (LoginCode.AlPasswordExpired == _loginCode);
	}

	public boolean isSsoGoToSelfRegistration() {
		return LoginCode.SsoGoToSelfRegistration == _loginCode;
	}

	public boolean isSsoLoginFailedUserNotFound() {
		return LoginCode.SsoLoginFailedUserNotFound == _loginCode;
	}

	public enum LoginCode {

		UnknownCode(-1),

		Success(0),

		InvalidPassword(1),

		UnknownUser(2),

		LoginFailed(3),

		InsufficientDataForLogin(4),

		InvalidCompany(5),

		DatabaseOffline(6),

		InvalidDomain(7),

		ErrorOccuredWhenLogin(8),

		InvalidOrExpiderLink(9),

		CustomerIsOrphaned(10),

		LoginWoNotFound(11),

		EnvironmentConfigurationIssue(12),

		TempTokenExpired(100),

		// code used to signal that customer portal module is disabled
		CustomerPortalModuleDisabled(101),

		PermTokenExpired(102),

		ClientOutdated(103),

		ChangePasswordRequired(104),

		ForcedLogout(105),

		AlPasswordExpired(107),

		SsoLoginFailed(200),

		SsoGoToSelfRegistration(201),

		SsoLoginFailedUserNotFound(202);


		private final int _code;

		LoginCode(int code) {
			_code = code;
		}

		public static LoginCode fromServerValue(int value) {
			for (LoginCode code : values()) {
				if (code.getCode() == value) {
					return code;
				}
			}

			return UnknownCode;
		}

		/**
		 * Same test as isPasswordChangeRequired, but on a raw server int before it is mapped; for
		 * example, 107 gives true.
		 */
		public static boolean isPasswordChangeRequiredCode(int code) {
			return (code == ChangePasswordRequired.getCode()) || (code == AlPasswordExpired.getCode());
		}

		public int getCode() {
			return _code;
		}
	}
}
