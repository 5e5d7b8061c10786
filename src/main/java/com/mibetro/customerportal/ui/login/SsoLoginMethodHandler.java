/*
 * Login-method handler for SSO that shows a single button, in either the primary or the secondary
 * layout. A tap runs onSave, whose saveImpl passes the data holder's login context to
 * SsoHelper.startSsoLogin. There are no input fields, so fillDataHolder copies nothing and
 * UIDataHolder adds no state beyond LoginMethodDataHolder.
 */
package com.mibetro.customerportal.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.customerportal.R;

public class SsoLoginMethodHandler extends LoginMethodHandler<SsoLoginMethodHandler.UIDataHolder> {

  private Button _submit;

  public SsoLoginMethodHandler(LoginStep2Activity activity, UIDataHolder dataHolder, boolean fullScreen) {
    super(activity, dataHolder, fullScreen);
  }

  @Override
  public void fillDataHolder(UIDataHolder dataHolder) {
  }

  @Override
  public void createPrimaryUi(ViewGroup uiParent) {
    ViewGroup inflatedRoot = (ViewGroup) getActivity().getLayoutInflaterWrapper().inflate(R.layout.component_login_sso, uiParent);
    // _submit is assigned only here, so it stays null unless createPrimaryUi has run.
    _submit = inflatedRoot.findViewById(R.id.login_step2_sso_btn);
    _submit.setText(getActivity().getStringFromResId(R.string.Login_Btn_SSOLogin));

    _submit.setOnClickListener(new SafeClickListener() {
      @Override
      public void handle() {
        onSave();
      }
    });
  }

  @Override
  public void createSecondaryUi(ViewGroup uiParent, CompanyInfo companyInfo) {
    // Inflated with false for attaching, then added to uiParent explicitly at the end of the
    // method.
    View secondaryView = getActivity().getLayoutInflaterWrapper()
            .inflate(R.layout.component_login_secondary_method, uiParent, false);

    Button mainActionNavigationBtn = secondaryView.findViewById(R.id.login_step2_secondary_btn);
    mainActionNavigationBtn.setText(getActivity().getStringFromResId(R.string.Login_Btn_SSOLogin));
    mainActionNavigationBtn.setOnClickListener(new SafeClickListener() {
      @Override
      public void handle() {
        // Unlike the token handler's secondary button, this one starts SSO login directly instead
        // of selecting the method.
        onSave();
      }
    });
    uiParent.addView(secondaryView);
  }

  @Override
  public void saveImpl(final UIDataHolder dataHolder) {
    SsoHelper.startSsoLogin(getActivity(), dataHolder.getLoginContext());
  }

  public static class UIDataHolder extends LoginMethodDataHolder {

    /**
     * Reads only what LoginMethodDataHolder wrote, since this holder does not override
     * writeToParcel.
     */
    private UIDataHolder(ParcelReader in) {
      super(in);
    }

    public UIDataHolder(LoginMethod loginMethod, LoginContext loginContext) {
      super(loginMethod, loginContext);
    }

    @Override
    public LoginMethodHandler createHandler(LoginStep2Activity activity, boolean fullScreen) {
      return new SsoLoginMethodHandler(activity, this, fullScreen);
    }
  }
}
