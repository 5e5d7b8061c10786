/*
 * Username and password login method for the second login step. As the primary method it inflates
 * the credentials form, seeds it from its data holder and calls the base class's onSave on submit.
 * As a secondary method it adds one button that asks the activity to switch to this method.
 * fillDataHolder copies the fields into the holder, and fillValidationUi marks empty fields as
 * required. saveImpl stores the method and the credentials in the shared LoginContext and starts
 * LoginWithCredentialsTask. The nested UIDataHolder keeps username and password across parcelling,
 * with the username prefilled from credentials already in the login context.
 */
package com.mibetro.customerportal.ui.login;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.asynctask.LoginWithCredentialsTask;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

public class CredentialsLoginMethodHandler extends LoginMethodHandler<CredentialsLoginMethodHandler.UIDataHolder> {
    private TextInputLayout _usernameLayout;
    private EditText _username;
    private TextInputLayout _passwordLayout;
    private EditText _password;
    private Button _submit;

    public CredentialsLoginMethodHandler(LoginStep2Activity activityContext, UIDataHolder dataHolder, boolean isPrimary) {
        super(activityContext, dataHolder, isPrimary);
    }

    @Override
    public void createPrimaryUi(ViewGroup parent) {
        // parent is reassigned to the inflated result, and every findViewById below searches that
        // view.
        parent = (ViewGroup) getActivity().getLayoutInflaterWrapper().inflate(R.layout.component_login_credentials, parent);
        _usernameLayout = (TextInputLayout) parent.findViewById(R.id.login_step2_credentials_username_layout);
        _username = (EditText) parent.findViewById(R.id.login_step2_credentials_username);
        _passwordLayout = (TextInputLayout) parent.findViewById(R.id.login_step2_credentials_password_layout);
        _password = (EditText) parent.findViewById(R.id.login_step2_credentials_password);
        _submit = (Button) parent.findViewById(R.id.login_step2_credentials_submit);
        // Both fields are seeded from the data holder, so values typed before the UI is rebuilt
        // from a parcelled holder reappear.
        _username.setText(getDataHolder().getUsername());
        // The no-suggestions flag keeps the keyboard from offering completions for the username.
        _username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        _usernameLayout.setLabelAndHint(LS.fromResId(R.string.Login_CellTitle_Username), null);

        _password.setText(getDataHolder().getPassword());
        // The password variation masks the typed characters.
        _password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _password.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        _passwordLayout.setLabelAndHint(LS.fromResId(R.string.Login_CellTitle_Password), null);

        _submit.setText(getActivity().getStringFromResId(R.string.Login_Btn_Login));
        _submit.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                onSave();
            }
        });
    }

    @Override
    public void createSecondaryUi(ViewGroup parent, CompanyInfo companyInfo) {
        // Inflated with attachToRoot false and added once, explicitly, at the end of the method.
        View secondaryMethodView = getActivity().getLayoutInflaterWrapper().inflate(R.layout.component_login_secondary_method, parent, false);
        Button btn = (Button) secondaryMethodView.findViewById(R.id.login_step2_secondary_btn);

        // Uses the local user ID/password label when SSO is enabled for the company, and the plain
        // user ID/password label otherwise.
        final String btnText = getActivity().getStringFromResId(companyInfo.isSsoLoginEnabled()
                ? R.string.Login_Btn_LocalUserIDPassword
                : R.string.Login_Btn_UserIDPassword);
        btn.setText(btnText);

        btn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // Passes this method's data holder to the activity, which handles the switch to
                // this login method.
                getActivity().onSelectLoginMethod(getDataHolder());
            }
        });
        parent.addView(secondaryMethodView);
    }

    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder.setUsername(_username.getStringValue());
        dataHolder.setPassword(_password.getStringValue());
    }

    @Override
    public boolean fillValidationUi(UIDataHolder dataHolder) {
        // Uses &= rather than && so both checks run and both fields show their required error even
        // when the first fails. The base class check is then combined with the result.
        boolean result = true;
        result &= ValidationMessageBuilder.checkInputLayoutValid(_usernameLayout, getActivity().getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getUsername()));
        result &= ValidationMessageBuilder.checkInputLayoutValid(_passwordLayout, getActivity().getStringFromResId(R.string.Cmn_Validation_Required), Tools.isEmpty(dataHolder.getPassword()));

        return super.fillValidationUi(dataHolder) && result;
    }

    @Override
    public void saveImpl(final UIDataHolder dataHolder) {
        // The method and the credentials are written into the LoginContext held by this handler's
        // data holder before the task starts, so the task receives them with the context.
        final LoginContext loginContext = getDataHolder().getLoginContext();
        loginContext.setLoginMethod(LoginMethod.CREDENTIALS);
        loginContext.setCredentials(new Credentials(dataHolder.getUsername(), dataHolder.getPassword()));

        getActivity().executeTask(new LoginWithCredentialsTask(loginContext));
    }

    public static class UIDataHolder extends LoginMethodDataHolder {
        private String _username;
        private String _password;

        public String getPassword() {
            return _password;
        }

        public String getUsername() {
            return _username;
        }

        public UIDataHolder(LoginMethod loginMethod, LoginContext loginContext) {
            super(loginMethod, loginContext);
            // Prefills the username from earlier credentials in the context when there are any;
            // the password is never prefilled and starts null.
            _username = loginContext.getCredentials() == null ? null : loginContext.getCredentials().getUsername();
        }

        public void setPassword(String password) {
            _password = password;
        }

        public void setUsername(String username) {
            _username = username;
        }

        @Override
        public LoginMethodHandler createHandler(final LoginStep2Activity activityContext, boolean isPrimary) {
            return new CredentialsLoginMethodHandler(activityContext, this, isPrimary);
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_username);
            out.writeString(_password);
        }

        /**
         * Base fields are read first, then username and password, matching writeToParcel; changing
         * the order breaks restoring.
         */
        private UIDataHolder(ParcelReader in) {
            super(in);
            _username = in.readString();
            _password = in.readString();
        }
    }

}
