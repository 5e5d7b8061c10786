/*
 * Login-method handler that asks the server to email a temporary token. createPrimaryUi builds the
 * email field and send button, fillDataHolder copies the typed email into the data holder, and
 * fillValidationUi requires it. saveImpl sends a RequestTempTokenMessage with that email and the
 * company name on a background task. Success and a ServerException both end with the same
 * token-sent message, and the data holder keeps the email and company name across parcelling.
 */
package com.mibetro.customerportal.ui.login;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.LoadDataAndUpdateUIAction;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.ServerException;
import com.mibetro.customerportal.network.messages.RequestTempTokenMessage;
import com.mibetro.customerportal.ui.controls.TextInputLayout;

public class TokenLoginMethodHandler extends LoginMethodHandler<TokenLoginMethodHandler.UIDataHolder> {

    private Button _submit;
    private EditText _email;
    private TextInputLayout _emailLayout;

    public TokenLoginMethodHandler(LoginStep2Activity activity, UIDataHolder dataHolder, boolean fullScreen) {
        super(activity, dataHolder, fullScreen);
    }

    @Override
    public void fillDataHolder(UIDataHolder dataHolder) {
        // _email exists only after createPrimaryUi, so this must not run before the primary UI is
        // built.
        dataHolder.setEmail(_email.getStringValue());
    }

    @Override
    public boolean fillValidationUi(UIDataHolder dataHolder) {
       // Flags the layout with the required message when Tools.isEmpty reports the email empty; it
       // is computed before the super call, so the email field is updated even when the inherited
       // check fails.
       boolean emailValid = ValidationMessageBuilder.checkInputLayoutValid(
                _emailLayout, getActivity().getStringFromResId(R.string.Cmn_Validation_Required),
                Tools.isEmpty(dataHolder.getEmail()));

        return super.fillValidationUi(dataHolder) && emailValid;
    }

    @Override
    public void createPrimaryUi(ViewGroup uiParent) {
        ViewGroup inflatedRoot = (ViewGroup) getActivity().getLayoutInflaterWrapper().inflate(R.layout.component_login_token, uiParent);
        _emailLayout = inflatedRoot.findViewById(R.id.login_step2_token_email_layout);
        _email = inflatedRoot.findViewById(R.id.login_step2_token_email);
        _submit = inflatedRoot.findViewById(R.id.login_step2_token_submit);

        _emailLayout.setLabelAndHint(LS.fromResId(R.string.Login_Hint_Username), null);
        // Shows the email already held, so a value kept across parcelling reappears in the field.
        _email.setText(getDataHolder().getEmail());
        // Plain text without suggestions, not an email input type.
        _email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        _submit.setText(getActivity().getStringFromResId(R.string.Login_Btn_SendEasyLink));

        _submit.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                onSave();
            }
        });
    }

    @Override
    public void createSecondaryUi(ViewGroup uiParent, CompanyInfo companyInfo) {
        View secondaryView = getActivity().getLayoutInflaterWrapper()
                .inflate(R.layout.component_login_secondary_method, uiParent, false);

        Button mainActionNavigationBtn = secondaryView.findViewById(R.id.login_step2_secondary_btn);
        mainActionNavigationBtn.setText(getActivity().getStringFromResId(R.string.Login_Btn_SendEasyLink));
        mainActionNavigationBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // Hands its data holder to onSelectLoginMethod instead of sending a token, unlike
                // the SSO secondary button, which starts login at once.
                getActivity().onSelectLoginMethod(getDataHolder());
            }
        });
        uiParent.addView(secondaryView);
    }

    @Override
    public void saveImpl(final UIDataHolder dataHolder) {
        getActivity().executeTask(new SimpleAsyncTask(AsyncTaskKind.LOAD) {
            @Override
            public void makeBackgroundJobImpl() {
                // Runs in the background; the response is not read, so only an exception changes
                // the outcome.
                getContext().getHttpClient().sendMessage(
                        new RequestTempTokenMessage(dataHolder.getEmail(), dataHolder.getCompanyName()));
            }

            @Override
            public void handleException(Exception e, BaseActivity activity) {
                // A ServerException shows the same token-sent message as success, followed by
                // LoadDataAndUpdateUIAction, so a server rejection is not reported as an error;
                // other exceptions go to the default handling.
                if (e instanceof ServerException) {
                    activity.showDialog(new OkDialog(R.string.Login_DlgMsg_EmailWithTokenSent, new LoadDataAndUpdateUIAction()));
                    return;
                }
                super.handleException(e, activity);
            }

            @Override
            public void handleResult(BaseActivity activity) {
                activity.alert(R.string.Login_DlgMsg_EmailWithTokenSent);
            }
        });
    }

    public static class UIDataHolder extends LoginMethodDataHolder {

        /**
         * Set once at construction from the login context's company info; _email stays null until
         * setEmail or the parcel sets it.
         */
        private final String _companyName;
        private String _email;

        /**
         * Reads the superclass fields, then the company name, then the email, in the same order
         * writeToParcel writes them.
         */
        private UIDataHolder(ParcelReader in) {
            super(in);
            _companyName = in.readString();
            _email = in.readString();
        }

        public UIDataHolder(LoginMethod loginMethod, LoginContext loginContext) {
            super(loginMethod, loginContext);
            _companyName = loginContext.getCompanyInfo().getCompanyName();
        }

        @Override
        public LoginMethodHandler createHandler(LoginStep2Activity activity, boolean fullScreen) {
            return new TokenLoginMethodHandler(activity, this, fullScreen);
        }

        public String getCompanyName() {
            return _companyName;
        }

        public String getEmail() {
            return _email;
        }

        public void setEmail(String email) {
            _email = email;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_companyName);
            out.writeString(_email);
        }
    }
}
