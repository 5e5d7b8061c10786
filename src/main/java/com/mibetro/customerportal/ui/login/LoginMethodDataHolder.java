/*
 * Base for the per-method login data that travels in parcels, pairing one method with the shared
 * LoginContext. getInstance picks the subclass for a method, and createHandler builds the matching
 * UI handler.
 */
package com.mibetro.customerportal.ui.login;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

abstract public class LoginMethodDataHolder implements MibetroParcelable {

    private final LoginContext _loginContext;
    private final LoginMethod _loginMethod;

    /**
     * Reads the method first and then the context, mirroring writeToParcel.
     */
    public LoginMethodDataHolder(ParcelReader parcel) {
        _loginMethod = (LoginMethod) parcel.readSerializable();
        _loginContext = parcel.readMibetroParcelable();
    }

    public LoginMethodDataHolder(LoginMethod loginMethod, LoginContext loginContext) {
        _loginMethod = loginMethod;
        _loginContext = loginContext;
    }

    /**
     * Maps CREDENTIALS, TOKEN and SSO to their handler's UIDataHolder. UNKNOWN reaches the
     * IllegalStateException, and a null method throws NullPointerException from the enum switch.
     */
    public static LoginMethodDataHolder getInstance(LoginMethod loginMethod, LoginContext loginContext) {
        switch (loginMethod) {
            case CREDENTIALS:
                return new CredentialsLoginMethodHandler.UIDataHolder(loginMethod, loginContext);

            case TOKEN:
                return new TokenLoginMethodHandler.UIDataHolder(loginMethod, loginContext);

            case SSO:
                return new SsoLoginMethodHandler.UIDataHolder(loginMethod, loginContext);
        }

        throw new IllegalStateException("Unexpected login method " + loginMethod);
    }

    public LoginContext getLoginContext() {
        return _loginContext;
    }

    public LoginMethod getLoginMethod() {
        return _loginMethod;
    }

    /**
     * The primary flag passed here decides whether the handler builds its primary or its secondary
     * UI and whether it copies input into this holder.
     */
    abstract public LoginMethodHandler createHandler(LoginStep2Activity login, boolean primary);

    @Override
    public void writeToParcel(ParcelWriter parcel) {
        parcel.writeSerializable(_loginMethod);
        parcel.writeMibetroParcelable(_loginContext);
    }
}
